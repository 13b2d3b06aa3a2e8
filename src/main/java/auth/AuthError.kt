/*
 * Failure outcome of type AuthResult, carrying a readable message.
 */
package auth

data class Error(val message: String) : AuthResult
