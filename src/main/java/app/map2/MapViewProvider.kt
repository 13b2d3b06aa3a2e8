/*
 * Always hands back the same prebuilt map view, ignoring the context it receives.
 */
package app.map2

import android.content.Context
import org.maplibre.android.maps.MapView

internal class MapViewProvider(private val mapView: MapView) : (Context) -> MapView {

    override fun invoke(p1: Context): MapView = mapView
}
