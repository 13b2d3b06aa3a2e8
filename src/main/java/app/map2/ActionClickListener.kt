/*
 * Runs the first array entry on each map click, reading it at click time, and consumes the click
 * only when that entry is set.
 */
package app.map2

import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap

internal class ActionClickListener(
    private val actions: Array<(() -> Unit)?>
) : MapLibreMap.OnMapClickListener {

    override fun onMapClick(point: LatLng): Boolean {
        actions[0]?.invoke()
        return actions[0] != null
    }
}
