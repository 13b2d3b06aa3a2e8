/*
 * Builds a callback value from three callbacks sharing one points array, only DragCallback getting
 * onResult, and awaits awaitDragGestures with it.
 */
package app.ui

import app.atm.map.awaitDragGestures
import app.gestures.PointsCallback
import app.handlers.DragCallback
import app.map2.MapCallback

suspend fun locationFlow(scope: q0.E, points: FloatArray, onResult: j3.c_2<Any?, Any?>): Unit {
    val callbackFlow = q.E(PointsCallback(9, points), MapCallback(4, points), DragCallback(points, 7, onResult), q.C.g, null)
    awaitDragGestures(scope, callbackFlow)
}
