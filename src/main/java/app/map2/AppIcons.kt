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
    val myLocation = icon("myLocation", "M11,2h2v3.1a7,7 0,0 1,5.9 5.9h3.1v2h-3.1a7,7 0,0 1,-5.9 5.9v3.1h-2v-3.1a7,7 0,0 1,-5.9 -5.9h-3.1v-2h3.1a7,7 0,0 1,5.9 -5.9zM12,8.5a3.5,3.5 0,1 0,0 7a3.5,3.5 0,1 0,0 -7z")
}
