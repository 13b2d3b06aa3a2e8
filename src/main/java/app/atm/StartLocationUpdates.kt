package app.atm

import app.location.LocationHelper

/**
 * Collects location updates until the flow ends or the coroutine is cancelled; without the
 * location permission there are none. Each point is handed to the view model, which follows the
 * user when it moved far enough.
 */
class StartLocationUpdates(val locationHelper: LocationHelper, val viewModel: AtmMapViewModel) {
    suspend fun run() {
        locationHelper.updates().collect { fix ->
            val previous = viewModel.uiState.value.me
            viewModel.updateLocation(fix, previous == null)
            if (previous != null) CheckNearestAtm.followMe(viewModel, previous, fix)
        }
    }
}
