package auth

/**
 * Outcome of [GoogleSignIn.requestCredential]: [Ok], [Error], [Cancelled] or [NotConfigured].
 */
sealed interface AuthResult

/** The user dismissed the account picker. */
object Cancelled : AuthResult

/** No web client id is set, so no request can be built. */
object NotConfigured : AuthResult
