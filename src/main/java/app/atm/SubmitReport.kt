/*
 * Searches places for the query on the IO dispatcher. A hit clears the error flag, emits the found
 * value as a map event and force-refreshes ATMs with it. A miss calls onDone.
 */
package app.atm

import app.remote.SearchRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/** The place search run when the text query matches no ATM. */
class SubmitReport(val viewModel: AtmMapViewModel, val query: String, val onDone: () -> Unit) {

    suspend fun run() {
        val found = withContext(Dispatchers.IO) { SearchRequest(AppHolder.locationHelper.context, query).run() }
        if (found != null) {
            viewModel.uiState.update { current ->
                current.copy(error = false)
            }
            viewModel.mapEvents.tryEmit(found)
            viewModel.refreshAtms(true, found, true)
        } else {
            onDone.invoke()
        }
    }
}
