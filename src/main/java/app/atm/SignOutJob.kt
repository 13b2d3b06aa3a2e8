/*
 * Runs the sign-out in order: it waits for the credential clear, then for one store edit, and only
 * then sets server and account to null in the view model's UI state.
 */
package app.atm

import android.app.Application
import androidx.datastore.preferences.core.edit
import app.welvetro.LocalStore
import app.welvetro.SessionReset
import auth.GoogleSignIn
import kotlinx.coroutines.flow.update

/** Signs out: clears the credential state, then the stored session and Google profile. */
class SignOutJob(private val viewModel: AtmMapViewModel) {
    suspend fun run() {
        GoogleSignIn.clearCredentials(viewModel.getApplication<Application>())
        // A single edit writes the session reset and the four profile removals together.
        AppHolder.database.dataStore.edit {
            SessionReset(it)
            it.remove(LocalStore.gSubKey)
            it.remove(LocalStore.gEmailKey)
            it.remove(LocalStore.gNameKey)
            it.remove(LocalStore.gPhotoKey)
        }
        viewModel.uiState.update { it.copy(server = null, account = null) }
    }
}
