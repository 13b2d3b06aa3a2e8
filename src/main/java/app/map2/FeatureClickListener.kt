/*
 * Turns a tap into an action on the first pin, label or cluster found near it. The tap is
 * converted to screen pixels, and a density-scaled box around it is queried across three layers. A
 * cluster zooms in; any other feature sends its id to the callback.
 */
package app.map2

import android.content.Context
import android.graphics.RectF
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.geojson.Point

internal class FeatureClickListener(
    private val map: MapLibreMap,
    private val context: Context,
    private val callback: (Any) -> Unit
) : MapLibreMap.OnMapClickListener {

    override fun onMapClick(latLng: LatLng): Boolean {
        val screenPoint = map.projection.toScreenLocation(latLng)
        val density = context.resources.displayMetrics.density
        val pad = 22 * density
        val touchPad = 10 * density

        val cx = screenPoint.x
        val cy = screenPoint.y
        // With density 2, a tap at (100, 300) queries x from 56 to 144 and y from 280 to 392, so
        // the box reaches far further below the tap than above it.
        val hit = RectF(cx - pad, cy - touchPad, cx + pad, 46 * density + cy)
        val features = map.queryRenderedFeatures(hit, "ck-label", "ck-pins", "ck-cluster")
        // When nothing is hit, false leaves the click unconsumed.
        val feature = features.firstOrNull() ?: return false

        if (feature.hasProperty("point_count")) {
            // Cluster: zoom in on it.
            val point = feature.geometry() as? Point
            if (point != null) {
                map.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(point.latitude(), point.longitude()),
                        map.cameraPosition.zoom + 2
                    ),
                    400
                )
            }
        } else {
            feature.getStringProperty("id")?.let { callback(it) }
        }
        // Any hit consumes the click, even a cluster without point geometry or a feature without
        // an id.
        return true
    }
}
