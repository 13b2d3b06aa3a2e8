/*
 * Builds every app icon once, when the object is first used, by parsing an SVG path string into a
 * 24x24 ImageVector with a solid black fill. Each val passes its name and path data to icon, which
 * parses the path, adds it as one filled path and builds the vector. The black fill is only a base
 * colour, because the material3 Icon that draws these vectors tints them with its own colour.
 * PinIcons reuses the same internal icon builder for its glyphs, so both sets share one grid and
 * one fill.
 */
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
    /** One solid shape from SVG path data on a 24x24 grid. */
    internal fun icon(name: String, path: String): ImageVector =
        ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f)
            .addPath(PathParser().parsePathString(path).toNodes(), fill = SolidColor(Color.Black))
            .build()

    /**
     * These icons are used by the tab screens: clear sits in the nearby search box, myLocation on
     * the map's re-centre button, and profile on the sign-in and dashboard screens.
     */
    val map = icon("map", "M3,5L9,3L15,5L21,3L21,19L15,21L9,19L3,21Z")
    val nearby = icon("nearby", "M4,5h16v3h-16zM4,10.5h16v3h-16zM4,16h16v3h-16z")
    val saved = icon("saved", "M6,3h12v18l-6,-4l-6,4z")
    /**
     * A path string can hold several M…z subpaths, and all of them go into one path with addPath's
     * default nonzero fill rule. Under that rule an inner subpath shows as a hole only when it
     * winds the opposite way from the shape around it. Where it winds the same way, it simply
     * fills over that shape.
     */
    val savedAlt = icon("savedAlt", "M6,3h12v18l-6,-4l-6,4zM8,5v12l4,-2.7l4,2.7v-12z")
    val profile = icon("profile", "M12,3a4.5,4.5 0,1 1,0 9a4.5,4.5 0,1 1,0 -9zM4,21c0,-5 4,-7 8,-7s8,2 8,7z")
    val myLocation = icon("myLocation", "M11,2h2v3.1a7,7 0,0 1,5.9 5.9h3.1v2h-3.1a7,7 0,0 1,-5.9 5.9v3.1h-2v-3.1a7,7 0,0 1,-5.9 -5.9h-3.1v-2h3.1a7,7 0,0 1,5.9 -5.9zM12,8.5a3.5,3.5 0,1 0,0 7a3.5,3.5 0,1 0,0 -7z")
    val clear = icon("clear", "M6.4,5L12,10.6L17.6,5L19,6.4L13.4,12L19,17.6L17.6,19L12,13.4L6.4,19L5,17.6L10.6,12L5,6.4Z")

    // The ATM detail screen and the report sheet.
    val ArrowLeft = icon("ArrowLeft", "M11,4l1.5,1.5l-5.5,5.5h13v2h-13l5.5,5.5l-1.5,1.5l-8,-8z")
    /**
     * Overlapping subpaths, such as the three circles and two bars here, merge into one silhouette
     * because they share a single fill.
     */
    val Share = icon("Share", "M18,2a3,3 0,1 1,0 6a3,3 0,1 1,0 -6zM6,9a3,3 0,1 1,0 6a3,3 0,1 1,0 -6zM18,16a3,3 0,1 1,0 6a3,3 0,1 1,0 -6zM7,11.2l10,-5.5l1,1.7l-10,5.5zM8,11.1l10,5.5l-1,1.7l-10,-5.5z")
    /**
     * Heart and HeartFilled begin with the same outer subpath. Heart adds an inner subpath, so how
     * it draws depends on the winding rule described above.
     */
    val Heart = icon("Heart", "M12,21l-8.5,-8.5a5,5 0,0 1,8.5,-7a5,5 0,0 1,8.5,7zM12,18.2l7,-7a3,3 0,0 0,-5.5,-3.5l-1.5,1.5l-1.5,-1.5a3,3 0,0 0,-5.5,3.5z")
    val HeartFilled = icon("HeartFilled", "M12,21l-8.5,-8.5a5,5 0,0 1,8.5,-7a5,5 0,0 1,8.5,7z")
    val CashDeposit = icon("CashDeposit", "M3,10h18v10h-18zM11,2h2v5h2l-3,3l-3,-3h2z")
    val QrCode = icon("QrCode", "M3,3h8v8h-8zM13,3h8v8h-8zM3,13h8v8h-8zM13,13h3v3h-3zM18,18h3v3h-3zM13,18h3v3h-3zM18,13h3v3h-3z")
    val Flag = icon("Flag", "M5,2h2v20h-2zM8,3h12l-3,5l3,5h-12z")
    val Navigation = icon("Navigation", "M12,2l8,19l-8,-4l-8,4z")
    val Check = icon("Check", "M9,16.2l-4.2,-4.2l-1.4,1.4l5.6,5.6l12,-12l-1.4,-1.4z")
    val Banknote = icon("Banknote", "M2,6h20v12h-20zM12,9a3,3 0,1 0,0 6a3,3 0,1 0,0 -6z")
    val MoneyOff = icon("MoneyOff", "M2,6h20v12h-20zM3.4,2l18.6,18.6l-1.4,1.4l-18.6,-18.6z")
    val Warning = icon("Warning", "M12,2l10,19h-20zM11,9v6h2v-6zM11,16v2h2v-2z")
    val CheckCircle = icon("CheckCircle", "M12,2a10,10 0,1 1,0 20a10,10 0,1 1,0 -20zM10,14.2l-3,-3l-1.4,1.4l4.4,4.4l8,-8l-1.4,-1.4z")
    val WarningCircle = icon("WarningCircle", "M12,2a10,10 0,1 1,0 20a10,10 0,1 1,0 -20zM11,6v8h2v-8zM11,16v2h2v-2z")
    val XCircle = icon("XCircle", "M12,2a10,10 0,1 1,0 20a10,10 0,1 1,0 -20zM8.5,7.1l-1.4,1.4l3.5,3.5l-3.5,3.5l1.4,1.4l3.5,-3.5l3.5,3.5l1.4,-1.4l-3.5,-3.5l3.5,-3.5l-1.4,-1.4l-3.5,3.5z")
    val Close = icon("Close", "M6.4,5l5.6,5.6l5.6,-5.6l1.4,1.4l-5.6,5.6l5.6,5.6l-1.4,1.4l-5.6,-5.6l-5.6,5.6l-1.4,-1.4l5.6,-5.6l-5.6,-5.6z")
    val MapPin = icon("MapPin", "M12,2a7,7 0,0 1,7,7c0,5 -7,13 -7,13s-7,-8 -7,-13a7,7 0,0 1,7,-7zM12,6a3,3 0,1 0,0 6a3,3 0,1 0,0 -6z")
    val Lock = icon("Lock", "M5,10h14v12h-14zM8,10v-3a4,4 0,0 1,8,0v3h-2v-3a2,2 0,0 0,-4,0v3z")
    val Question = icon("Question", "M12,2a10,10 0,1 1,0 20a10,10 0,1 1,0 -20zM11,16v2h2v-2zM12,6a4,4 0,0 0,-4,4h2a2,2 0,1 1,2,2h-1v3h2v-1.2a4,4 0,0 0,-1,-7.8z")
    val ShieldCheck = icon("ShieldCheck", "M12,2l8,3v6c0,5 -3.5,9.5 -8,11c-4.5,-1.5 -8,-6 -8,-11v-6zM10.5,14.2l-2.5,-2.5l-1.4,1.4l3.9,3.9l6.9,-6.9l-1.4,-1.4z")
}
