package online.alvovio.cashkaha.data

import kotlinx.serialization.Serializable

/** Request body for Google sign-in. */
@Serializable
data class GoogleAuthRequest(
    val id_token: String,
    val client: String = "android",
)
