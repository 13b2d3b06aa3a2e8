/*
 * Loads ATMs around one location from the API, tags each with the user's own qualifying report,
 * and publishes them to the view model's UI state. The fetched or merged list goes through
 * updateAtms, and the raw response is cached. isLoading is set first and cleared in finally, so it
 * resets on success and on failure.
 */
package app.atm

import android.app.Application
import app.alerts.AlertChecker
import app.map2.DebugLog
import app.welvetro.LocalStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import online.alvovio.cashkaha.data.AtmCache

class FetchAtmsAction(
    private val viewModel: AtmMapViewModel,
    private val location: Pair<Double, Double>,
    private val mergeWithCached: Boolean
) {
    suspend fun run() {
        viewModel.uiState.update { it.copy(isLoading = true) }
        try {
            val resp = AppHolder.api.fetchAtms(location.first, location.second, 300)
            if (!viewModel.uiState.value.loadedOnce) {
                DebugLog.log("first /api/atms answer (${resp.atms.size})")
            }
            // This is recorded only after the API call returns, so a failed request keeps the
            // previous fetch record.
            viewModel.lastFetch = Triple(location.first, location.second, System.currentTimeMillis())
            
            // The user's own newest accepted report of each ATM, which updateAtms shows for a day.
            val mine = LocalStore.myReports(AppHolder.database.dataStore.data.first())
            // Only reports with ok true and dry false count, and the first match in myReports
            // order wins. ATMs without a matching report pass through unchanged.
            val atms = resp.atms.map { atm ->
                mine.firstOrNull { it.id == atm.placeId && it.ok && !it.dry }
                    ?.let { atm.copy(myReportStatus = it.status, myReportAt = it.at) } ?: atm
            }

            // Newer entries replace the ones already shown with the same id
            val merged = if (mergeWithCached) {
                (viewModel.uiState.value.rows.map { it.atm } + atms).associateBy { it.placeId }.values.toList()
            } else atms
            
            viewModel.uiState.update {
                it.copy(
                    loadedOnce = true,
                    error = false,
                    radiusM = resp.report_radius_m,
                    accCapM = resp.report_acc_cap_m,
                    recentReports = resp.recent_reports
                )
            }
            // associateBy keeps the last value per placeId, so a fetched ATM replaces a shown row
            // with the same id. Shown ATMs missing from this response stay.
            viewModel.updateAtms(merged)
            
            // The cache stores resp.atms as returned, without the report tags or the merged rows.
            AppHolder.database.saveAtmCache(AtmCache(System.currentTimeMillis(), location.first, location.second, resp.report_radius_m, resp.report_acc_cap_m, resp.recent_reports, resp.atms))
            
            // A failing alert check must not fail the load
            runCatching {
                // This check gets the untagged ATMs. Without a user position it receives null.
                AlertChecker.checkAlerts(viewModel.getApplication<Application>(), resp.atms, viewModel.uiState.value.me?.let { Pair(it.lat, it.lng) })
            }
        } catch (e: Exception) {
            viewModel.uiState.update { it.copy(error = true) }
        } finally {
            // The pending location is cleared only if it still matches this request, so a newer
            // pending location set meanwhile survives.
            if (viewModel.pendingFetchLocation == location) viewModel.pendingFetchLocation = null
            viewModel.uiState.update { it.copy(isLoading = false, loadedOnce = true) }
        }
    }
}
