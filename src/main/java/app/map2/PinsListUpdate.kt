/*
 * View update that pins the camera to a fixed position and zoom, then draws a supplied list of
 * positions with statuses as ATM pins and the user's location. Pins are drawn only after the map
 * and a fully loaded style are both available.
 */
package app.map2

import androidx.compose.runtime.MutableState
import location.Fix
import online.alvovio.cashkaha.data.Atm
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style

internal class PinsListUpdate(
    private val paddingBottom: Int,
    private val lat: Double,
    private val lng: Double,
    private val zoom: Double,
    private val items: List<Pair<Pair<Double, Double>, String>>,
    private val userLocation: Fix?,
    private val mapHolder: MutableState<MapLibreMap?>,
    private val styleHolder: MutableState<Style?>
) : (MapView) -> Unit {
    override fun invoke(mapView: MapView) {
        // Without a map nothing happens. Without a loaded style the padding and camera are still
        // applied, but the sources are left as they are.
        val map = mapHolder.value ?: return
        map.setPadding(0, 0, 0, paddingBottom)
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), zoom))
        val style = styleHolder.value ?: return
        if (!style.isFullyLoaded) return
        val atms = items.mapIndexed { index, pair ->
            val position = pair.first
            val status = pair.second
            // Each pin gets a position-based id such as p0 or p1. The status "down" becomes
            // "no_cash" with machineDown set, and every other status passes through unchanged.
            Atm(
                placeId = "p$index",
                lat = position.first,
                lng = position.second,
                status = if (status == "down") "no_cash" else status,
                machineDown = status == "down"
            )
        }
        MapStyle.updateAtmsSource(style, GeoJsonBuilder.atmsToGeoJson(atms))
        MapStyle.updateMeSource(style, userLocation)
    }
}
