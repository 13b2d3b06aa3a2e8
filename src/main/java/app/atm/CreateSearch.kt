package app.atm

import androidx.datastore.preferences.core.edit
import app.welvetro.LocalStore
import online.alvovio.cashkaha.data.SavedAtm

/** Updates one saved ATM by its id with [transform] (e.g. [app.ui.AtmFlagUpdater]); an id not saved is left alone. */
class CreateSearch(val viewModel: AtmMapViewModel, val atmId: String, val transform: (SavedAtm) -> SavedAtm) {

    /**
     * Rewrites the saved map in the store with the one entry transformed, and waits for the edit.
     */
    suspend fun run() {
        val store = viewModel.store
        store.edit { prefs ->
            val saved = LocalStore.savedAtms(prefs)
            val atm = saved[atmId] ?: return@edit
            LocalStore.putSavedAtms(prefs, saved + (atmId to transform(atm)))
        }
    }
}
