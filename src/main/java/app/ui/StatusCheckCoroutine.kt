/*
 * Refreshes the location only when location permission is held, and every path ends with loading
 * set to false.
 */
package app.ui

import androidx.compose.runtime.MutableState
import app.atm.AppHolder
import app.atm.AtmMapViewModel
import app.atm.map.hasLocationPermission

private suspend fun statusCheckCoroutine(
    viewModel: AtmMapViewModel,
    loading: MutableState<Boolean>,
    result: MutableState<LocationResult?>,
) {
    if (!hasLocationPermission(AppHolder.locationHelper.context)) {
        loading.value = false
        return
    }
    val fresh = viewModel.loadCurrentLocation()
    // A null fetch leaves the earlier result in place, unlike reloadCoroutine, which overwrites
    // it.
    if (fresh != null) {
        val huge: LocationResult = fresh
        result.value = huge
    }
    loading.value = false
}
