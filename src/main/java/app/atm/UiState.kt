package app.atm

import app.welvetro.LocalState
import location.Fix
import online.alvovio.cashkaha.data.SavedAtm
import online.alvovio.cashkaha.data.AtmReportsResponse
import online.alvovio.cashkaha.data.MeResponse

/** Everything the screens show, held by [AtmMapViewModel.uiState]. */
data class UiState(
    val me: Fix? = null,
    val locDenied: Boolean = false,
    val rows: List<Row> = emptyList(),
    val query: String = "",
    val filter: String = "all",
    val areas: Map<String, String> = emptyMap(),
    val reports: Map<String, AtmReportsResponse> = emptyMap(),
    val radiusM: Int = 300,
    val accCapM: Int = 150,
    val recentReports: Int = 0,
    val isLoading: Boolean = false,
    val loadedOnce: Boolean = false,
    val error: Boolean = false,
    /** The sign-in's server state ("ok" or "pending"); null when signed out. */
    val server: String? = null,
    val account: MeResponse? = null,
    /** The saved ATMs by id. */
    val favorites: Map<String, SavedAtm> = emptyMap(),
    /** The stored settings and profile. */
    val local: LocalState? = null,
)
