/*
 * Success outcome of type AuthResult, wrapping the signed-in Account.
 */
package auth

data class Ok(val account: Account) : AuthResult
