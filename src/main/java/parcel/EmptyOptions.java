/*
 * Option marker with no fields. Every EmptyOptions instance equals every other, and all of them
 * share one hash code.
 */
package parcel;

import java.util.Arrays;

import api.ApiOptions;

public final class EmptyOptions implements ApiOptions {
    @Override
    public final boolean equals(Object obj) {
        return obj instanceof EmptyOptions;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{EmptyOptions.class});
    }
}
