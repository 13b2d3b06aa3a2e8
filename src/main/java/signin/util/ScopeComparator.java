/*
 * Comparator that orders Scope objects by comparing their f members with compareTo. The shared
 * INSTANCE uses kind 0, and every kind orders the same way.
 */
package signin.util;

import com.google.android.gms.common.api.Scope;

import java.util.Comparator;

public final class ScopeComparator implements Comparator {

    public static final ScopeComparator INSTANCE = new ScopeComparator(0);

    public final int kind;

    public ScopeComparator(int index) {
        this.kind = index;
    }

    @Override
    public final int compare(Object left, Object right) {
        switch (kind) {
            case 0:
                // Arguments that are not Scope throw ClassCastException.
                return ((Scope) left).f.compareTo(((Scope) right).f);
            default:
                return ((Scope) left).f.compareTo(((Scope) right).f);
        }
    }
}
