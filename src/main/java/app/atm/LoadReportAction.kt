/*
 * Reloads one key's reports. It first removes the old entry, then fetches with a 12-second limit.
 * On a timeout it stores an empty AtmReportsResponse. A returned area is added only when that key
 * has none yet.
 */
package app.atm

import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withTimeoutOrNull
import online.alvovio.cashkaha.data.AtmReportsResponse

class LoadReportAction(
    private val viewModel: AtmMapViewModel,
    private val key: String
) {
    suspend fun run() {
        viewModel.uiState.update { it.copy(reports = it.reports - key) }
        val res = withTimeoutOrNull(12000) { FetchReport(viewModel, key).run() } ?: AtmReportsResponse()
        viewModel.uiState.update { it.copy(reports = it.reports + (key to res)) }
        res.area?.let { area ->
            if (!viewModel.uiState.value.areas.containsKey(key)) {
                viewModel.uiState.update { it.copy(areas = it.areas + (key to area)) }
            }
        }
    }
}
