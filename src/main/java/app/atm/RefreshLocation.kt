/*
 * Applies the last known location without recentering and emits it as a map event. It does nothing
 * if no location is known.
 */
package app.atm

class RefreshLocation(
    private val viewModel: AtmMapViewModel
) {
    suspend fun run() {
        AppHolder.locationHelper.fetchLastLocation()?.let { loc ->
            viewModel.updateLocation(loc, recenter = false)
            viewModel.mapEvents.tryEmit(Pair(loc.lat, loc.lng))
        }
    }
}
