package online.alvovio.cashkaha.data

import kotlinx.serialization.Serializable

/** Response to Google sign-in. */
@Serializable
data class GoogleAuthResponse(
    val ok: Boolean = false,
    val session_token: String? = null,
    val user: GoogleUser? = null,
    val error: String? = null,
)
