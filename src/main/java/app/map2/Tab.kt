/*
 * Holds a navigation destination's route, a string resource label, and two icon variants named on
 * and off.
 */
package app.map2

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.vector.ImageVector

data class Tab(
    val route: String,
    @StringRes val label: Int,
    val on: ImageVector,
    val off: ImageVector,
)
