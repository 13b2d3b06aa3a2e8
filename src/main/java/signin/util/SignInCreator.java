/*
 * Parcelable creator that rebuilds one of three sign-in types from a Parcel, chosen by kind: 0
 * gives GoogleSignInAccount, 1 gives GoogleSignInOptions, and any other value gives SignInAccount.
 * newArray follows the same mapping. Each branch reads a header that yields an end position, loops
 * over tagged fields until that position, stores each known field in a local and skips unknown
 * ones. It then calls finishHeader with the end position before calling the constructor, and
 * fields absent from the parcel keep their starting defaults.
 */
package signin.util;

import android.accounts.Account;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.SignInAccount;
import com.google.android.gms.common.api.Scope;

import parcel.ParcelReader;
import extension.ScopeItem;

import java.util.ArrayList;

public final class SignInCreator implements Parcelable.Creator {

    /**
     * Set once at construction, so a creator always produces one type, and a parcel must be read
     * with the creator that matches what was written.
     */
    public final int kind;

    public SignInCreator(int i) {
        this.kind = i;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (this.kind) {
            case 0: {
                // end marks where this object's data stops, so reading halts there even if more
                // data follows in the parcel.
                int end = ParcelReader.readHeader(parcel);
                int version = 0;
                String last = null;
                String text = null;
                String dt = null;
                String est = null;
                Uri test5 = null;
                String token = null;
                String value2 = null;
                ArrayList array = null;
                String key = null;
                String scope = null;
                long longValue = 0;
                while (parcel.dataPosition() < end) {
                    // The full int read here is passed on to each reader, while only its low 16
                    // bits, kept by the char cast, pick the case: 65543 selects case 7.
                    int field = parcel.readInt();
                    // If a field id repeats, the later value overwrites the earlier one, since
                    // each case only assigns its local.
                    switch ((char) field) {
                        case 1:
                            version = ParcelReader.readIntField(parcel, field);
                            break;
                        case 2:
                            last = ParcelReader.readStringField(parcel, field);
                            break;
                        case 3:
                            text = ParcelReader.readStringField(parcel, field);
                            break;
                        case 4:
                            dt = ParcelReader.readStringField(parcel, field);
                            break;
                        case 5:
                            est = ParcelReader.readStringField(parcel, field);
                            break;
                        case 6:
                            // The Uri is read with Uri.CREATOR and stays null when field 6 is
                            // absent.
                            test5 = (Uri) ParcelReader.readParcelableField(parcel, field, Uri.CREATOR);
                            break;
                        case 7:
                            token = ParcelReader.readStringField(parcel, field);
                            break;
                        case 8:
                            // longValue stays 0 if field 8 is missing.
                            longValue = ParcelReader.readLongField(parcel, field);
                            break;
                        case 9:
                            value2 = ParcelReader.readStringField(parcel, field);
                            break;
                        case 10:
                            array = ParcelReader.readTypedListField(parcel, field, Scope.CREATOR);
                            break;
                        case 11:
                            key = ParcelReader.readStringField(parcel, field);
                            break;
                        case 12:
                            scope = ParcelReader.readStringField(parcel, field);
                            break;
                        default:
                            // Ids outside 1 to 12 go to skipUnknownField instead of ending the
                            // loop.
                            ParcelReader.skipUnknownField(parcel, field);
                            break;
                    }
                }
                ParcelReader.finishHeader(parcel, end);
                // Constructor arguments follow field-id order 1 through 12, so a new field needs
                // both a new case and a matching argument position.
                return new GoogleSignInAccount(version, last, text, dt, est, test5, token, longValue, value2, array, key, scope);
            }
            case 1: {
                // Uses the same header and loop scheme as case 0 with ten known ids; the three
                // booleans default to false, and the lists and account default to null.
                int end = ParcelReader.readHeader(parcel);
                ArrayList btn = null;
                ArrayList data = null;
                Account account = null;
                String test4 = null;
                String key = null;
                String test3 = null;
                boolean next = false;
                boolean test = false;
                boolean action = false;
                int version = 0;

                while (parcel.dataPosition() < end) {
                    int field = parcel.readInt();
                    switch ((char) field) {
                        case 1:
                            version = ParcelReader.readIntField(parcel, field);
                            break;
                        case 2:
                            // Field 2 holds Scope entries, while field 9 below uses ScopeItem
                            // entries.
                            data = ParcelReader.readTypedListField(parcel, field, Scope.CREATOR);
                            break;
                        case 3:
                            account = (Account) ParcelReader.readParcelableField(parcel, field, Account.CREATOR);
                            break;
                        case 4:
                            next = ParcelReader.readBooleanField(parcel, field);
                            break;
                        case 5:
                            test = ParcelReader.readBooleanField(parcel, field);
                            break;
                        case 6:
                            action = ParcelReader.readBooleanField(parcel, field);
                            break;
                        case 7:
                            test4 = ParcelReader.readStringField(parcel, field);
                            break;
                        case 8:
                            key = ParcelReader.readStringField(parcel, field);
                            break;
                        case 9:
                            btn = ParcelReader.readTypedListField(parcel, field, ScopeItem.CREATOR);
                            break;
                        case 10:
                            test3 = ParcelReader.readStringField(parcel, field);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, field);
                            break;
                    }
                }
                ParcelReader.finishHeader(parcel, end);
                // Arguments again follow field-id order 1 through 10, except that the list read
                // from field 9 passes through GoogleSignInOptions.c before it reaches the
                // constructor.
                return new GoogleSignInOptions(version, data, account, next, test, action, test4, key, GoogleSignInOptions.c(btn), test3);
            }
            default: {
                int end = ParcelReader.readHeader(parcel);
                // text and timestamp start as the same empty string, so if id 4 or 8 is absent,
                // SignInAccount gets that value rather than null; key stays null without id 7.
                String text = "";
                GoogleSignInAccount key = null;
                String timestamp = text;
                while (parcel.dataPosition() < end) {
                    int field = parcel.readInt();
                    char c = (char) field;
                    // The nested ifs act as a switch on ids 4, 7 and 8, and every other id is
                    // skipped.
                    if (c != 4) {
                        if (c != 7) {
                            if (c != 8) {
                                ParcelReader.skipUnknownField(parcel, field);
                            }
                            else {
                                timestamp = ParcelReader.readStringField(parcel, field);
                            }
                        } else {
                            key = (GoogleSignInAccount) ParcelReader.readParcelableField(parcel, field, GoogleSignInAccount.CREATOR);
                        }
                    } else {
                        text = ParcelReader.readStringField(parcel, field);
                    }

                }
                ParcelReader.finishHeader(parcel, end);
                return new SignInAccount(text, key, timestamp);
            }
        }
    }

    @Override
    public final Object[] newArray(int size) {
        // Arrays use the same kind mapping as createFromParcel, so each creator returns arrays of
        // the type it parses.
        switch (this.kind) {
            case 0:
                return new GoogleSignInAccount[size];
            case 1:
                return new GoogleSignInOptions[size];
            default:
                return new SignInAccount[size];
        }
    }
}
