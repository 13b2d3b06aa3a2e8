/*
 * Parcelable profile record. It holds a required user id, optional name parts, a photo Uri, an id
 * token, a server auth code, a client id and extras. Equality and the hash cover all nine values,
 * and writeToParcel stores them as safe-parcel fields 1 to 9, following the constructor's argument
 * order.
 */
package parcel;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.b0_2;

import java.util.Arrays;

import common.Preconditions;
import profile.ProfileExtras;
import safeparcel.AbstractSafeParcelable;
import serial.SafeParcelWriter;

public final class ProfileData extends AbstractSafeParcelable {

    public static final Parcelable.Creator<ProfileData> CREATOR = new b0_2(14);

    public final String clientId;

    public final String displayName;

    public final ProfileExtras extras;

    public final String familyName;

    public final String givenName;

    public final String idToken;

    public final Uri photoUri;

    public final String serverAuthCode;
    public final String userId;

    /**
     * Only userId is checked for null. Every other argument, extras included, may be null and is
     * stored as given.
     */
    public ProfileData(String userId, String displayName, String givenName, String familyName, Uri photoUri, String idToken, String serverAuthCode, String clientId, ProfileExtras profileExtras) {
        Preconditions.checkNotNull(userId);
        this.userId = userId;
        this.displayName = displayName;
        this.givenName = givenName;
        this.familyName = familyName;
        this.photoUri = photoUri;
        this.idToken = idToken;
        this.serverAuthCode = serverAuthCode;
        this.clientId = clientId;
        this.extras = profileExtras;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof ProfileData)) {
            return false;
        }
        ProfileData profileData = (ProfileData) obj;
        // Compares every field, so two profiles that share a user id are still unequal if any
        // name, token, Uri, client id or extras value differs.
        return Preconditions.equal(this.userId, profileData.userId) && Preconditions.equal(this.displayName, profileData.displayName) && Preconditions.equal(this.givenName, profileData.givenName) && Preconditions.equal(this.familyName, profileData.familyName) && Preconditions.equal(this.photoUri, profileData.photoUri) && Preconditions.equal(this.idToken, profileData.idToken) && Preconditions.equal(this.serverAuthCode, profileData.serverAuthCode) && Preconditions.equal(this.clientId, profileData.clientId) && Preconditions.equal(this.extras, profileData.extras);
    }

    @Override
    public final int hashCode() {
        // Hashes the same nine values equals compares, in constructor order, so equal profiles
        // always hash alike.
        return Arrays.hashCode(new Object[]{this.userId, this.displayName, this.givenName, this.familyName, this.photoUri, this.idToken, this.serverAuthCode, this.clientId, this.extras});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The safe-parcel field numbers follow constructor order. userId is 1, photoUri is 5 and
        // extras is 9, with the Uri and extras written as parcelables and the rest as strings.
        int iBeginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel, 20293);
        SafeParcelWriter.writeString(parcel, 1, this.userId);
        SafeParcelWriter.writeString(parcel, 2, this.displayName);
        SafeParcelWriter.writeString(parcel, 3, this.givenName);
        SafeParcelWriter.writeString(parcel, 4, this.familyName);
        // The Uri is written with the caller's flags, which keeps its parcelling consistent with
        // the extras at field 9.
        SafeParcelWriter.writeParcelable(parcel, 5, this.photoUri, flags);
        SafeParcelWriter.writeString(parcel, 6, this.idToken);
        SafeParcelWriter.writeString(parcel, 7, this.serverAuthCode);
        SafeParcelWriter.writeString(parcel, 8, this.clientId);
        SafeParcelWriter.writeParcelable(parcel, 9, this.extras, flags);
        SafeParcelWriter.finishObjectHeader(parcel, iBeginObjectHeader);
    }
}
