/*
 * Holds a signed-in user's profile fields together with the raw ID token.
 */
package auth

data class Account(
    val sub: String,
    val email: String,
    val name: String,
    val photoUrl: String?,
    val idToken: String,
)
