/*
 * Parcelable account key made of a trimmed, non-empty name and a non-empty type. Two keys are
 * equal, and share a hash, when both strings match. They are written to a parcel as string fields
 * 1 and 2.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.b0_2;

import java.util.Arrays;

import common.Preconditions;
import safeparcel.AbstractSafeParcelable;
import serial.SafeParcelWriter;

public final class AccountId extends AbstractSafeParcelable {

    public static final Parcelable.Creator<AccountId> CREATOR = new b0_2(15);
    public final String accountName;
    public final String accountType;

    public AccountId(String accountName, String accountType) {
        // The null check must come before trim, which would otherwise throw without this message.
        Preconditions.checkNotNull(accountName, "Account identifier cannot be null");
        // The name is trimmed before the emptiness check, so " abc " is stored as "abc", and a
        // name made only of spaces is rejected as empty.
        String strTrim = accountName.trim();
        Preconditions.checkNotEmpty(strTrim, "Account identifier cannot be empty");
        this.accountName = strTrim;
        // The type is stored untrimmed, so " x" and "x" count as different types in equals.
        Preconditions.checkNotEmpty(accountType);
        this.accountType = accountType;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof AccountId)) {
            return false;
        }
        AccountId accountId = (AccountId) obj;
        return Preconditions.equal(this.accountName, accountId.accountName) && Preconditions.equal(this.accountType, accountId.accountType);
    }

    @Override
    public final int hashCode() {
        // Hashes the same two strings equals compares, so equal keys always produce the same hash.
        return Arrays.hashCode(new Object[]{this.accountName, this.accountType});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int iBeginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel, 20293);
        // Writes the name after trimming, which means an object rebuilt from the parcel already
        // holds the trimmed value.
        SafeParcelWriter.writeString(parcel, 1, this.accountName);
        SafeParcelWriter.writeString(parcel, 2, this.accountType);
        SafeParcelWriter.finishObjectHeader(parcel, iBeginObjectHeader);
    }
}
