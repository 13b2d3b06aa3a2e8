/*
 * Keeps the map view model's user position current. run launches a child collector of location
 * updates, applies the last known fix only while no position is set, then applies one fresh fix.
 * When an earlier position existed, it hands both fixes to followMe. followMe computes the
 * haversine distance in kilometres and, past 0.2 km, forces an ATM refresh and emits the new
 * coordinates as a map event.
 */
package app.atm

import app.location.LocationHelper
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import location.Fix
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Location tracking. Steps: start updates, apply last known location, fetch current location,
 * apply it, then compare it with the previous one.
 */
class CheckNearestAtm(val locationHelper: LocationHelper, val viewModel: AtmMapViewModel) {

    suspend fun run() = coroutineScope {
        launch { StartLocationUpdates(locationHelper, viewModel).run() }
        val lastKnown = locationHelper.lastKnownLocation()
        // The last known fix is used only as a seed; it never replaces a position that is already
        // shown.
        if (lastKnown != null && viewModel.uiState.value.me == null) {
            viewModel.updateLocation(lastKnown, true)
        }
        val location = locationHelper.currentLocation()
        // Without a current fix, ATMs are still force-refreshed when no position exists at all.
        if (location == null) {
            if (viewModel.uiState.value.me == null) {
                viewModel.refreshAtms(force = true)
            }
            return@coroutineScope
        }
        // previous is read before updateLocation so it still holds the old position for the
        // distance check.
        val previous = viewModel.uiState.value.me
        viewModel.updateLocation(location, previous == null)
        if (previous != null) {
            followMe(viewModel, previous, location)
        }
    }

    companion object {
        /** Reloads and moves the camera when [location] is more than 200 m from [previous]. */
        fun followMe(viewModel: AtmMapViewModel, previous: Fix, location: Fix) {
            // Kilometres, so the 0.2 threshold below means 200 m.
            val earthRadius = 6371.0
            val dLat = Math.toRadians(location.lat - previous.lat)
            val dLng = Math.toRadians(location.lng - previous.lng)
            val sinDlat = sin(dLat / 2)
            val sinDlng = sin(dLng / 2)
            val a = sinDlng * sinDlng * (cos(Math.toRadians(location.lat)) * cos(Math.toRadians(previous.lat))) + sinDlat * sinDlat
            // Haversine distance in kilometres
            val distance = asin(sqrt(a)) * (2 * earthRadius)

            if (distance > 0.2) {
                viewModel.refreshAtms(force = true)
                viewModel.mapEvents.tryEmit(Pair(location.lat, location.lng))
            }
        }
    }
}
