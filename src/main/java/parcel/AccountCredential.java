/*
 * Parcelable credential that pairs a required AccountId with an optional scope string and an int
 * version. Equality uses all three values, while the hash uses only the account and the scope.
 * writeToParcel writes them as safe-parcel fields 1 to 3 inside one object header.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.b0_2;

import java.util.Arrays;

import common.Preconditions;
import safeparcel.AbstractSafeParcelable;
import serial.SafeParcelWriter;

public final class AccountCredential extends AbstractSafeParcelable {

    public static final Parcelable.Creator<AccountCredential> CREATOR = new b0_2(12);
    public final AccountId account;
    public final String scope;
    public final int version;

    /**
     * Only the account is checked for null. Scope may be null, and version accepts any int,
     * including negative values.
     */
    public AccountCredential(AccountId accountId, String scope, int version) {
        Preconditions.checkNotNull(accountId);
        this.account = accountId;
        this.scope = scope;
        this.version = version;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof AccountCredential)) {
            return false;
        }
        AccountCredential accountCredential = (AccountCredential) obj;
        return Preconditions.equal(this.account, accountCredential.account) && Preconditions.equal(this.scope, accountCredential.scope) && this.version == accountCredential.version;
    }

    @Override
    public final int hashCode() {
        // Version is left out of the hash, so credentials that differ only by version share a hash
        // code. Equal objects still always hash alike.
        return Arrays.hashCode(new Object[]{this.account, this.scope});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int iBeginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel, 20293);
        SafeParcelWriter.writeParcelable(parcel, 1, this.account, flags);
        SafeParcelWriter.writeString(parcel, 2, this.scope);
        // An int has no helper call here, so field 3's header is written by hand with a 4-byte
        // length, and the raw int follows it directly.
        SafeParcelWriter.writeFieldHeader(parcel, 3, 4);
        parcel.writeInt(this.version);
        SafeParcelWriter.finishObjectHeader(parcel, iBeginObjectHeader);
    }
}
