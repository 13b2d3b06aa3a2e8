package app.atm.map

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import location.Fix
import org.osmdroid.util.GeoPoint

// TEMPORARY: stands for showRadiusCircle of AtmMap.kt until that file is in the build (branch map);
// draws nothing but a Box. Delete this file once AtmMap.kt is included.
@Composable
fun showRadiusCircle(
    lat: Double,
    lon: Double,
    modifier: Modifier,
    zoom: Double,
    points: List<Pair<GeoPoint, String>>,
    userLocation: Fix?,
    onClick: (() -> Unit)? = null
) {
    Box(modifier)
}
