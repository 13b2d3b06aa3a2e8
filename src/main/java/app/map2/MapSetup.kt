/*
 * Disposable effect that connects a MapView: it registers a load-failure listener, then asks the
 * view for its map asynchronously through InitialCameraCallback, which receives the start
 * position, zoom, click actions and the holder to publish the map into.
 */
package app.map2

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView

internal class MapSetup(
    private val mapView: MapView,
    private val onLoadFailed: () -> Unit,
    private val lat: Double,
    private val lng: Double,
    private val zoom: Double,
    private val clickActions: Array<(() -> Unit)?>,
    private val mapHolder: MutableState<MapLibreMap?>
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        // The same listener instance must be kept so that onDispose can remove exactly this
        // registration.
        val failListener = DidFailLoadingListener(onLoadFailed, 1)
        mapView.addOnDidFailLoadingMapListener(failListener)
        mapView.getMapAsync(InitialCameraCallback(
            lat,
            lng,
            zoom,
            clickActions,
            mapHolder
        ))
        // The failure listener is removed when the effect leaves composition or runs again.
        return scope.onDispose { mapView.removeOnDidFailLoadingMapListener(failListener) }
    }
}
