/*
 * A two-argument function whose kind picks between two targets. Kind 0 checks whether a descriptor
 * element is required and records the answer on a tracker. Any other kind delegates to
 * DrawNode.handle.
 */
package app.serialization.json

import canvas.CanvasScope
import geometry.Position
import kotlinx.serialization.descriptors.SerialDescriptor
import node.DrawNode

// Callable reference shared by two targets; kind selects which one runs.
internal class NullableElementPredicate(@JvmField val kind: Int, private val receiver: Any?) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                val descriptor = p1 as SerialDescriptor
                // The index may arrive as any Number and is narrowed with toInt.
                val index = (p2 as Number).toInt()
                val marker = receiver as ElementPresenceTracker
                // Required element whose type accepts null.
                val result = !descriptor.isElementOptional(index) && descriptor.getElementDescriptor(index).e()
                // The same result is stored in isUnmarkedNull as well as returned, so the tracker
                // keeps the last answer.
                marker.isUnmarkedNull = result
                return result
            }
            else -> return DrawNode.handle(receiver as DrawNode, p1 as Position, p2 as CanvasScope)
        }
    }
}
