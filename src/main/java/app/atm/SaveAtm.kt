package app.atm

import androidx.datastore.preferences.core.edit
import app.welvetro.LocalStore
import online.alvovio.cashkaha.data.Atm
import online.alvovio.cashkaha.data.SavedAtm

/** Saves this ATM, or unsaves it when it is saved already; finishes once the edit completes. */
class SaveAtm(val viewModel: AtmMapViewModel, val atm: Atm) {
    suspend fun run() {
        viewModel.store.edit { prefs ->
            val saved = LocalStore.savedAtms(prefs).toMutableMap()
            if (saved.remove(atm.placeId) == null) {
                saved[atm.placeId] = SavedAtm(atm.placeId, atm.name, atm.lat, atm.lng, lastStatus = atm.status)
            }
            LocalStore.putSavedAtms(prefs, saved)
        }
    }
}
