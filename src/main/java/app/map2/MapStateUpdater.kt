/*
 * Applies the latest inputs to a marker map view each time it is invoked. It switches the shared
 * map mode in UiSupport when needed and sets the view's vertical offset to minus half the bottom
 * inset. It then stores the current items, filter and callback in single-slot holders and asks
 * MarkerRenderer to draw from them.
 */
package app.map2

import android.content.Context
import base.UnitValue
import filter.MapFilter
import functions.ComposeFunction1
import mapui.MarkerRenderer
import mapui.UiSupport
import mapview.MarkerMapView

class MapCache(
    @JvmField val mode: Boolean,
    @JvmField val mapView: MarkerMapView?,
    @JvmField val bottomInset: Int,
    @JvmField val listHolder: Array<List<*>?>,
    @JvmField val items: ArrayList<*>?,
    @JvmField val filterHolder: Array<MapFilter?>,
    @JvmField val filter: MapFilter?,
    @JvmField val callbackHolder: Array<ComposeFunction1?>,
    @JvmField val callback: ComposeFunction1?,
    @JvmField val context: Context?,
    @JvmField val listener: ComposeFunction1?
) : ComposeFunction1 {
    override fun invoke(o: Any?): Any? {
        o as MarkerMapView
        val active = UiSupport.activeMode
        val mode = this.mode
        val mapView = this.mapView
        // Re-apply the map mode only when it differs from the one already applied.
        if (active != mode) {
            UiSupport.activeMode = mode
            UiSupport.applyMode(mapView, false)
        }
        // Integer division of the negated inset: 200 gives -100, and 101 gives -50.
        val offset = -bottomInset / 2
        // Throws NullPointerException when no map view was given.
        mapView!!.verticalOffset = offset
        val items = this.items
        val listHolder = this.listHolder
        // The holders are shared arrays, so MarkerRenderer and any other code holding them see
        // these newest values.
        listHolder[0] = items
        val filter = this.filter
        val filterHolder = this.filterHolder
        filterHolder[0] = filter
        val callback = this.callback
        val callbackHolder = this.callbackHolder
        callbackHolder[0] = callback
        MarkerRenderer.render(mapView, filterHolder, listHolder, context, this.listener, callbackHolder)
        return UnitValue.INSTANCE
    }
}
