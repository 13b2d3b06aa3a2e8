/*
 * Keeps the map camera following a stream of latitude and longitude pairs, animating to each one
 * as it arrives. If no map has been published yet, it returns without collecting.
 */
package app.map2

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap

internal class MapFlowCollector(
    private val flow: Flow<Pair<Double, Double>>,
    private val mapHolder: MutableState<MapLibreMap?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val map = mapHolder.value ?: return
        flow.collect { (lat, lng) -> map.animateCamera(CameraUpdateFactory.newLatLng(LatLng(lat, lng))) }
    }
}
