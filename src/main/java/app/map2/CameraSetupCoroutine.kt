package app.map2

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.Style

internal class CameraSetupCoroutine(
    private val context: Context,
    private val mapHolder: MutableState<MapLibreMap?>,
    private val styleHolder: MutableState<Style?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Without a map yet, the style is never loaded and this run does nothing.
        val map = mapHolder.value ?: return
        MapStyle.applyStyle(context, map) { style ->
            // The main map clusters its pins; the style is published once its layers are added.
            MapStyle.addMapLayers(context, style, true, false)
            styleHolder.value = style
        }
    }
}
