/*
 * Parcelable wrapper around one required PendingIntent. Equality and the hash both depend only on
 * that intent, and the intent is written as safe-parcel field 1 inside a single object header.
 */
package parcel;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.b0_2;

import java.util.Arrays;

import common.Preconditions;
import safeparcel.AbstractSafeParcelable;
import serial.SafeParcelWriter;

public final class PendingIntentParcel extends AbstractSafeParcelable {

    public static final Parcelable.Creator<PendingIntentParcel> CREATOR = new b0_2(13);
    public final PendingIntent pendingIntent;

    public PendingIntentParcel(PendingIntent pendingIntent) {
        // A null intent is rejected here, so equals, hashCode and writeToParcel can always rely on
        // having a wrapped value.
        Preconditions.checkNotNull(pendingIntent);
        this.pendingIntent = pendingIntent;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof PendingIntentParcel)) {
            return false;
        }
        // Two wrappers are equal exactly when their intents compare equal. The wrappers themselves
        // are never compared by identity.
        return Preconditions.equal(this.pendingIntent, ((PendingIntentParcel) obj).pendingIntent);
    }

    @Override
    public final int hashCode() {
        // Hashes the single intent inside an array, which matches the field equals uses.
        return Arrays.hashCode(new Object[]{this.pendingIntent});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int iBeginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel, 20293);
        // The flags are passed on to the intent's own parcelling unchanged.
        SafeParcelWriter.writeParcelable(parcel, 1, this.pendingIntent, flags);
        SafeParcelWriter.finishObjectHeader(parcel, iBeginObjectHeader);
    }
}
