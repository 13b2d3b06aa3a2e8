package app.atm

import androidx.datastore.preferences.core.edit
import app.welvetro.JsonUtil
import app.welvetro.LocalStore
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

/** Looks up the area names of the ATMs queued by [AtmMapViewModel.queueAtmLookups]. */
class RefreshBanks(val viewModel: AtmMapViewModel) {

    suspend fun run() {
        // A 250 ms pause before the first chunk lets more ids queue up in pendingAtmIds.
        delay(250L)
        while (true) {
            if (viewModel.pendingAtmIds.isEmpty()) {
                return
            }
            // Ids go out in chunks of at most 25; for example, 60 queued ids take
            // three requests of 25, 25 and 10.
            val ids = viewModel.pendingAtmIds.take(25)
            // Ids are removed before the request is sent, so those in a failed chunk are
            // not retried by this loop.
            viewModel.pendingAtmIds.removeAll(ids.toSet())
            // A failed request ends the refresh
            val areas = try {
                AppHolder.api.fetchAreas(ids)
            } catch (e: Throwable) {
                return
            }.mapValues { it.value.toString() }

            if (areas.isNotEmpty()) {
                // New areas show in the UI before they are saved, and keys already present
                // are replaced by the new values.
                viewModel.uiState.update { current ->
                    current.copy(areas = current.areas + areas)
                }
                val all = viewModel.uiState.value.areas
                AppHolder.database.dataStore.edit {
                    it[LocalStore.areasKey] = JsonUtil.json.encodeToString(
                        MapSerializer(String.serializer(), String.serializer()), all
                    )
                }
            }
            // A 400 ms pause between chunks limits the request rate.
            delay(400L)
        }
    }
}
