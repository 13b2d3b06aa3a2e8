/*
 * Static setup constructs a LocaleList from an empty Locale array; equals returns false for
 * objects of any other type.
 */
package compat;

import android.os.LocaleList;

import java.util.Locale;

public final class EmptyLocaleList {

    static {
        Locale[] empty = new Locale[0];
        new LocaleList(empty);
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof EmptyLocaleList) {
            throw null;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        throw null;
    }

    @Override
    public final String toString() {
        throw null;
    }
}
