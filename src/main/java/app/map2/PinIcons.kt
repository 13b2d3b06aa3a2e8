package app.map2

/**
 * The glyphs drawn in white on the status pins (MapIcons): plain placeholder shapes on a 24x24
 * grid, like AppIcons.
 */
object PinIcons {
    /**
     * Shares the AppIcons builder, so these glyphs get the same 24x24 grid and black fill,
     * recoloured where they are drawn.
     */
    private fun icon(name: String, path: String) = AppIcons.icon(name, path)

    /**
     * Same path as AppIcons.Banknote.
     */
    val cashIcon = icon("cash", "M2,6h20v12h-20zM12,9a3,3 0,1 0,0 6a3,3 0,1 0,0 -6z")
    val noCashIcon = icon("noCash", "M5,3.5L20.5,19L19,20.5L3.5,5zM2,6h2.5l12,12h-14.5zM9.5,6h12.5v12h-0.5z")
    val downIcon = icon("down", "M11,3h2v11h-2zM11,17h2v3h-2z")
    val defaultIcon = icon("unknown", "M12,3a9,9 0,1 1,0 18a9,9 0,1 1,0 -18zM12,7a2,2 0,1 0,0 4a2,2 0,1 0,0 -4z")
}
