/*
 * Reads the bundled positron style asset, merges in the local overrides, and returns null if any
 * step throws.
 */
package app.map2

import android.content.Context

class DefaultStyleLoader(
    private val context: Context,
) {
    fun load(): String? = runCatching {
        val raw = context.assets.open("ck_style_positron.json").bufferedReader().use { it.readText() }
        GeoJsonBuilder.mergeStyleJson(raw, MapStyle.readOverridesJson(context))
    }.getOrNull()
}
