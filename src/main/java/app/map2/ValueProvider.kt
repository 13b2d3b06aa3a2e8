/*
 * Returns the held marker map view for every kind, after casting the argument to Context, which
 * throws for any non-Context argument.
 */
package app.map2

import android.content.Context
import functions.ComposeFunction1
import mapview.MarkerMapView

class ValueProvider(
    @JvmField val mapView: MarkerMapView?,
    @JvmField val kind: Int
) : ComposeFunction1 {
    override fun invoke(o: Any?): Any? {
        val kind = this.kind
        val context = o as Context
        return when (kind) {
            0 -> mapView
            else -> mapView
        }
    }
}
