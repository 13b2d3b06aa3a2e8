/*
 * Exposes the range and radius of whichever ScaleSource is set. It also keeps the DrawHolder last
 * made by createMap, with its callback attached.
 */
package app.map

import app.draw.DrawHolder
import app.scale.MapScale

class MapSource : MapScale {
    var source: ScaleSource = EmptyScaleSource

    override fun getRange(): Float =
        source.scale().getRange()

    override fun getRadius(): Float =
        source.scale().getRadius()

    var map: DrawHolder? = null

    fun createMap(block: (Any?) -> Unit): DrawHolder {
        return DrawHolder(18, false).also {
            it.block = block
            map = it }
    }
}
