package app.ui

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.atm.AtmMapViewModel
import app.atm.map.hasLocationPermission
import app.atm.map.showAtmMap
import app.map2.AppIcons
import geo.Geo

/**
 * Both are asked in one request; the result callbacks below treat any single grant as enough.
 */
private val locationPermissions =
    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

/**
 * The map tab: the ATMs round the user on the map, a tap opens the ATM ([onAtm] with its id),
 * panning far enough fetches round the new centre, and the button re-centres on the user. Asks
 * for the location permission when it is missing.
 */
@Composable
fun MapHomeScreen(viewModel: AtmMapViewModel, onAtm: (String) -> Unit) {
    val context = LocalContext.current
    val state by viewModel.uiState.collectAsState()
    // Counts as granted when any requested permission was granted, so coarse-only still proceeds.
    val askOnStart = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        viewModel.onLocationPermissionResult(it.values.any { granted -> granted })
    }
    // From the re-centre button: with a grant the map also moves to the user.
    val askOnRecenter = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        val granted = it.values.any { granted -> granted }
        viewModel.onLocationPermissionResult(granted)
        if (granted) viewModel.refreshLocation()
    }
    // Keyed on Unit, so the start prompt runs once per entry into composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        if (!context.hasLocationPermission()) askOnStart.launch(locationPermissions)
    }
    Box(Modifier.fillMaxSize()) {
        showAtmMap(
            ArrayList(state.rows), state.me, viewModel.getLocationOrDefault(), viewModel.mapEventReceiver,
            { atm -> onAtm(atm.placeId) },
            { lat, lng ->
                // Reloads once the centre is more than 2.5 km from where the ATMs were last
                // fetched.
                val origin = viewModel.lastFetch
                // Nothing reloads until a first fetch has set lastFetch. Example: a centre 3 km
                // from the fetch origin reloads, one 2 km away does not.
                if (origin != null && Geo.distance(origin.first, origin.second, lat, lng) > 2.5) {
                    viewModel.refreshAtms(true, lat to lng, true)
                }
            },
            Modifier.fillMaxSize().testTag("map"), 0, false, { null },
        )
        // With the permission the map just re-centres; without it the request goes through
        // askOnRecenter, which re-centres only on a grant.
        FloatingActionButton(
            onClick = {
                if (context.hasLocationPermission()) viewModel.refreshLocation()
                else askOnRecenter.launch(locationPermissions)
            },
            modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp).testTag("recenter"),
        ) {
            Icon(AppIcons.myLocation, contentDescription = null)
        }
    }
}
