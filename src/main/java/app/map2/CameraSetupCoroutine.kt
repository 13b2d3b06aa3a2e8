package app.map2

import android.content.Context
import androidx.compose.runtime.MutableState
import callbacks.StyleLoadCallback
import kotlinx.coroutines.CoroutineScope
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView

internal class CameraSetupCoroutine(
    private val context: Context,
    private val mapHolder: MutableState<MapLibreMap?>,
    private val mapRef: MutableState<MapView?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Without a map yet, the style is never loaded and this run does nothing.
        val map = mapHolder.value ?: return
        MapStyleLoader2.loadStyleJson(context, map, StyleLoadCallback(context, 4, mapRef))
    }
}
