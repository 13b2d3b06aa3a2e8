/*
 * Static helpers that call API level 33 Android methods directly. They read a BundleKey parcelable
 * from a Bundle with the typed getParcelable, and read a node's unique id and text-selectable
 * flag.
 */
package compat;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

import extras.BundleKey;

public abstract class AccessibilityCompat {

    public static Object getParcelableCompat(String key, Bundle bundle) {
        return bundle.getParcelable(key, BundleKey.class);
    }

    public static String getNodeUniqueId(AccessibilityNodeInfo node) {
        return node.getUniqueId();
    }

    public static boolean isNodeTextSelectable(AccessibilityNodeInfo node) {
        return node.isTextSelectable();
    }
}
