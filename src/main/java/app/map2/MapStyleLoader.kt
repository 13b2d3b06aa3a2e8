package app.map2

import android.content.Context
import androidx.compose.runtime.MutableState
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.Style

/** Applies the map style as soon as the map instance is available. */
suspend fun loadMapStyle(
    context: Context,
    mapHolder: MutableState<MapLibreMap?>,
    pins: List<*>,
    styleHolder: MutableState<Style?>,
) {
    // Without a map instance nothing is applied and styleHolder is never touched; the caller must run
    // this again once the holder is set.
    val map = mapHolder.value ?: return
    MapStyle.applyStyle(
        context = context,
        map = map,
        onStyleLoaded = { style ->
            // The mini map shows few pins, so they are not clustered.
            MapStyle.addMapLayers(context, style, false, false)
            styleHolder.value = style
        },
    )
}
