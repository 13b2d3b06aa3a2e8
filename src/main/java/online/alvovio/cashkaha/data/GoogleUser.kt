package online.alvovio.cashkaha.data

import kotlinx.serialization.Serializable

/** A signed-in Google account. All fields are optional. */
@Serializable
data class GoogleUser(
    val google_sub: String? = null,
    val email: String? = null,
    val name: String? = null,
    val photo: String? = null,
)
