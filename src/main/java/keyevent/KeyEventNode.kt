/*
 * Routes key events to optional callbacks, wrapping each event first; with no callback set, the
 * event is reported as not consumed.
 */
package keyevent

import X.n_2
import android.view.KeyEvent

class KeyEventNode : n_2(), KeyEventHandler {
    var onKeyEventCallback: ((KeyEventWrapper) -> Boolean)? = null
    var onPreviewKeyEventCallback: ((KeyEventWrapper) -> Boolean)? = null

    override fun onPreviewKeyEvent(event: KeyEvent): Boolean {
        // Yields false when no preview callback is set.
        return onPreviewKeyEventCallback?.invoke(KeyEventWrapper(event)) ?: false
    }

    override fun onKeyEvent(event: KeyEvent): Boolean {
        return onKeyEventCallback?.invoke(KeyEventWrapper(event)) ?: false
    }
}
