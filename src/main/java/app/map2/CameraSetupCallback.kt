/*
 * Configures a newly loaded map for free browsing without rotation or tilt, with the compass and
 * logo hidden and zoom held between 4 and 19. The camera starts on the given pair, read as
 * latitude then longitude, at zoom 14.6. A camera-idle listener and the feature click listener are
 * attached before the map is published.
 */
package app.map2

import android.content.Context
import androidx.compose.runtime.MutableState
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.OnMapReadyCallback

internal class CameraSetupCallback(
    private val position: Pair<Double, Double>,
    private val cameraIdleHandler: (Any, Any) -> Unit,
    private val context: Context,
    private val clickCallback: (Any) -> Unit,
    private val mapState: MutableState<MapLibreMap?>
) : OnMapReadyCallback {

    override fun onMapReady(map: MapLibreMap) {
        map.uiSettings.apply {
            isRotateGesturesEnabled = false
            isTiltGesturesEnabled = false
            isCompassEnabled = false
            isLogoEnabled = false
        }
        map.setMinZoomPreference(4.0)
        map.setMaxZoomPreference(19.0)
        map.cameraPosition = CameraPosition.Builder()
            .target(LatLng(position.first, position.second))
            .zoom(14.6)
            .build()
        map.addOnCameraIdleListener(CameraIdleListener(map, cameraIdleHandler))
        map.addOnMapClickListener(FeatureClickListener(map, context, clickCallback))
        // Published last, so anything observing the state gets a map whose camera, limits and
        // listeners are already in place.
        mapState.value = map
    }
}
