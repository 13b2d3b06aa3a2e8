package app.ui

import android.content.Context
import android.content.res.Resources
import android.widget.Toast
import app.atm.AtmMapViewModel
import auth.Cancelled
import auth.Error
import auth.GoogleSignIn
import auth.NotConfigured
import auth.Ok
import online.alvovio.cashkaha.R

/** The sign-in button's work: Google sign-in, then the outcome's toast or [AtmMapViewModel.signIn]. */
internal suspend fun signInWithGoogle(
    context: Context,
    resources: Resources,
    onDone: (() -> Unit),
    viewModel: AtmMapViewModel,
) {
    // Suspends until the account picker ends. The when below is exhaustive over the sealed
    // AuthResult, so adding an outcome type stops this compiling until it is handled.
    val outcome = GoogleSignIn.requestCredential(context)
    when (outcome) {
        // Cancel shows a toast and still calls onDone, so the caller closes its flow.
        Cancelled -> {
            Toast.makeText(context, resources.getString(R.string.sign_in_cancelled), Toast.LENGTH_LONG).show()
            onDone()
        }
        // Without a client id there is no toast and no onDone, leaving the caller's state as it was.
        NotConfigured -> Unit
        is Error -> Toast.makeText(
            context,
            "${resources.getString(R.string.sign_in_failed)} (${outcome.message})",
            Toast.LENGTH_LONG,
        ).show()
        is Ok -> {
            // onDone runs only after signIn returns; an Error never calls onDone.
            viewModel.signIn(outcome.account)
            onDone()
        }
    }
}
