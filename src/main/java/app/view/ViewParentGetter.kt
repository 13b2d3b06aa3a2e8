/*
 * Function object returning a view parent's own parent, which may be null.
 */
package app.view

import android.view.ViewParent

internal object ViewParentGetter : (ViewParent) -> ViewParent? {

    override fun invoke(p1: ViewParent): ViewParent? {
        return p1.parent
    }
}
