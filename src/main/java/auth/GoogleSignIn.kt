/*
 * Runs Google sign-in through Credential Manager and turns the outcome into an AuthResult.
 * requestCredential sends a Sign in with Google request. It then builds an Account from the
 * returned ID-token credential, mixing the credential's fields with the token's decoded claims.
 * Cancellation and credential errors are returned as result values rather than thrown.
 */
package auth

import android.app.Application
import android.content.Context
import android.util.Base64

import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object GoogleSignIn {

    suspend fun requestCredential(
        context: Context,
    ): AuthResult {
        val clientId = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com"
        if (clientId.isBlank()) return NotConfigured

        val option = GetSignInWithGoogleOption.Builder(clientId).build()
        val request = GetCredentialRequest(listOf(option))

        return try {
            val response = CredentialManager.create(context).getCredential(context, request)
            val credential = response.credential
            if (credential is CustomCredential
                && credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
            ) {
                val google = GoogleIdTokenCredential.createFrom(credential.data)
                // Claims come back empty if the token cannot be decoded, so every field below
                // keeps a fallback.
                val claims = decodeJwtClaims(google.idToken)
                // Sub and email take the claims first, while name and photo take the credential
                // first; without an email claim, for example, email becomes google.id.
                Ok(
                    Account(
                        sub = claims["sub"] ?: google.id,
                        email = claims["email"] ?: google.id,
                        name = google.displayName ?: claims["name"] ?: google.id,
                        photoUrl = google.profilePictureUri?.toString() ?: claims["picture"],
                        idToken = google.idToken,
                    )
                )
            } else {
                Error("unexpected credential")
            }
        } catch (e: GetCredentialCancellationException) {
            // The specific subclasses are caught before GetCredentialException so they keep their
            // own outcomes.
            Cancelled
        } catch (e: NoCredentialException) {
            Error("no Google account on this phone")
        } catch (e: GetCredentialException) {
            Error(e.message ?: e.type)
        }
    }

    /**
     * runCatching turns any thrown error into a failed Result instead of propagating it.
     */
    suspend fun clearCredentials(application: Application): Result<Unit> = runCatching {
        CredentialManager.create(application).clearCredentialState(ClearCredentialStateRequest())
    }

    /**
     * Decodes the middle dot-separated segment as unpadded base64url JSON and keeps each value's
     * primitive text. Too few segments, bad encoding, or any non-primitive value such as an array
     * yields an empty map.
     */
    private fun decodeJwtClaims(jwt: String): Map<String, String> = runCatching {
        val payload = jwt.split('.')[1]
        val json = String(Base64.decode(payload, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP))
        Json.parseToJsonElement(json).jsonObject
            .mapValues { it.value.jsonPrimitive.content }
    }.getOrElse { emptyMap() }
}
