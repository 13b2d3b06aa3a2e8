// Stand-in for the Play services credential provider of androidx.credentials
// (androidx.credentials:credentials-play-services-auth and the Google service behind it, not
// served here). androidx.credentials' CredentialProviderFactory finds it by the service meta-data
// "androidx.credentials.CREDENTIAL_PROVIDER_KEY" in the manifest and builds it with a Context.
// It answers a Google ID option with a GoogleIdTokenCredential for the stand-in account on this
// "phone"; the ID token is `header.payload.stand-in` with base64url JSON claims (sub, email, name,
// picture, aud), which the API stand-in reads. A test picks the answer through [account] and
// [cancelNext].
package androidx.credentials.playservices

import android.content.Context
import android.net.Uri
import android.os.CancellationSignal
import android.util.Base64
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executor
import org.json.JSONObject

class CredentialProviderPlayServicesImpl(private val context: Context) : CredentialProvider {

    /** A Google account on the stand-in phone. */
    data class StandInAccount(val sub: String, val email: String, val name: String, val picture: String? = null)

    companion object {
        /** The account the picker offers; null means the phone has no Google account. */
        @Volatile @JvmStatic var account: StandInAccount? = StandInAccount("stand-in-1", "asha@example.com", "Asha Patel")

        /** When set, the user dismisses the next picker (it resets after that request). */
        @Volatile @JvmStatic var cancelNext: Boolean = false
    }

    /**
     * Always true here, where the library's provider reports whether Play services is usable on
     * the device.
     */
    override fun isAvailableOnDevice(): Boolean = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        // The client id the app asked with becomes the token's audience.
        val clientId = request.credentialOptions.firstNotNullOfOrNull {
            when (it) {
                is GetSignInWithGoogleOption -> it.serverClientId
                is GetGoogleIdOption -> it.serverClientId
                else -> null
            }
        }
        val cancel = cancelNext.also { cancelNext = false }
        val chosen = account
        executor.execute {
            when {
                cancel -> callback.onError(GetCredentialCancellationException("the user closed the account picker"))
                clientId == null || chosen == null -> callback.onError(NoCredentialException("no credentials available"))
                else -> callback.onResult(GetCredentialResponse(credentialOf(chosen, clientId)))
            }
        }
    }

    private fun credentialOf(a: StandInAccount, clientId: String): GoogleIdTokenCredential {
        val claims = JSONObject().put("sub", a.sub).put("email", a.email).put("name", a.name).put("aud", clientId)
        a.picture?.let { claims.put("picture", it) }
        val token = part("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + part(claims.toString()) + ".stand-in"
        return GoogleIdTokenCredential.Builder()
            .setId(a.email)
            .setIdToken(token)
            .setDisplayName(a.name)
            .setProfilePictureUri(a.picture?.let(Uri::parse))
            .build()
    }

    private fun part(json: String): String =
        Base64.encodeToString(json.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) {
        // Every create request fails here, where the library's provider can save passwords and
        // passkeys.
        executor.execute { callback.onError(CreateCredentialUnsupportedException("not offered by the stand-in")) }
    }

    /** Sign-out: the stand-in keeps no chosen-account state, so clearing always succeeds. */
    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) {
        executor.execute { callback.onResult(null) }
    }
}
