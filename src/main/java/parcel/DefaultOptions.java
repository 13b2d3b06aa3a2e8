/*
 * Option marker with no fields. Every DefaultOptions instance equals every other, and all of them
 * share one hash code.
 */
package parcel;

import java.util.Arrays;

import api.ApiOptions;

public final class DefaultOptions implements ApiOptions {
    @Override
    public final boolean equals(Object obj) {
        return obj instanceof DefaultOptions;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{DefaultOptions.class});
    }
}
