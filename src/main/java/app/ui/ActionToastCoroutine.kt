package app.ui

import android.content.Context
import android.content.res.Resources
import android.widget.Toast
import app.atm.AtmMapViewModel
import auth.AuthCancelled
import auth.AuthError
import auth.AuthNoCredential
import auth.AuthOk
import auth.GoogleSignIn

private suspend fun actionToastCoroutine(
    context: Context,
    resources: Resources,
    onDone: (() -> Unit),
    repository: AtmMapViewModel,
) {
    val outcome = GoogleSignIn.requestCredential(context)
    when (outcome) {
        // Cancel shows a toast and still calls onDone, so the caller closes its flow.
        AuthCancelled -> {
            Toast.makeText(context, resources.getString(R.string.sign_in_cancelled), Toast.LENGTH_LONG).show()
            onDone()
        }
        // No credential gives no toast and skips onDone, leaving the caller's state as it was.
        AuthNoCredential -> Unit
        is AuthError -> Toast.makeText(
            context,
            "${resources.getString(R.string.sign_in_failed)} (${outcome.message})",
            Toast.LENGTH_LONG,
        ).show()
        is AuthOk -> {
            // onDone runs only after signIn returns; an AuthError never calls onDone.
            repository.signIn(outcome.account)
            onDone()
        }
    }
}
