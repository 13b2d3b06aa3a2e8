package app.map2

import androidx.compose.runtime.MutableState
import collectors.MapCollector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow
import org.maplibre.android.maps.MapLibreMap

internal class MapFlowCollector(
    private val flow: SharedFlow<*>,
    private val mapHolder: MutableState<MapLibreMap?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Collection starts only if the map already exists. It suspends until the calling scope is
        // cancelled.
        val map = mapHolder.value ?: return
        flow.collect(MapCollector(1, map))
    }
}
