/*
 * Sets up a map the user cannot move, with every gesture off and the compass and logo hidden. The
 * camera is fixed at the given coordinates and zoom. A click listener runs the first entry of the
 * shared action array, and the map is published to the state only after this setup.
 */
package app.map2

import androidx.compose.runtime.MutableState
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.OnMapReadyCallback

internal class InitialCameraCallback(
    private val latitude: Double,
    private val longitude: Double,
    private val zoom: Double,
    private val clickActions: Array<(() -> Unit)?>,
    private val mapState: MutableState<MapLibreMap?>
) : OnMapReadyCallback {

    override fun onMapReady(map: MapLibreMap) {
        map.uiSettings.apply {
            setAllGesturesEnabled(false)
            isCompassEnabled = false
            isLogoEnabled = false
        }
        map.cameraPosition = CameraPosition.Builder()
            .target(LatLng(latitude, longitude))
            .zoom(zoom)
            .build()
        map.addOnMapClickListener(ActionClickListener(clickActions))
        mapState.value = map
    }
}
