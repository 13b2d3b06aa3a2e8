package app.map2

import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.dp

/**
 * The app's own icons: plain placeholder shapes, one solid shape each on a 24x24 grid, tinted by
 * the Icon that shows them.
 */
object AppIcons {
    private fun icon(name: String, path: String): ImageVector =
        ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f)
            .addPath(PathParser().parsePathString(path).toNodes(), fill = SolidColor(Color.Black))
            .build()

    val map = icon("map", "M3,5L9,3L15,5L21,3L21,19L15,21L9,19L3,21Z")
    val nearby = icon("nearby", "M4,5h16v3h-16zM4,10.5h16v3h-16zM4,16h16v3h-16z")
    val saved = icon("saved", "M6,3h12v18l-6,-4l-6,4z")
    val savedAlt = icon("savedAlt", "M6,3h12v18l-6,-4l-6,4zM8,5v12l4,-2.7l4,2.7v-12z")
    val profile = icon("profile", "M12,3a4.5,4.5 0,1 1,0 9a4.5,4.5 0,1 1,0 -9zM4,21c0,-5 4,-7 8,-7s8,2 8,7z")
    val clear = icon("clear", "M6.4,5L12,10.6L17.6,5L19,6.4L13.4,12L19,17.6L17.6,19L12,13.4L6.4,19L5,17.6L10.6,12L5,6.4Z")
}
