package app.map2

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView

/**
 * Disposable-effect body that sets up a MapLibre map. The osmdroid map tracks its own camera
 * (AtmMap.kt).
 */
internal class MapEffect(
    val view: MapView,
    val onLoadFailed: () -> Unit,
    val start: Pair<Double, Double>,
    val onCameraChange: (Any, Any) -> Unit,
    val context: Context,
    val onFeatureClick: (Any) -> Unit,
    val mapState: MutableState<MapLibreMap?>
) : (DisposableEffectScope) -> DisposableEffectResult {

    override fun invoke(p1: DisposableEffectScope): DisposableEffectResult {
        // The failure listener is removed on dispose, so a re-run does not add a second one.
        val failListener = MapView.OnDidFailLoadingMapListener { onLoadFailed() }
        view.addOnDidFailLoadingMapListener(failListener)
        view.getMapAsync(CameraSetupCallback(start, onCameraChange, context, onFeatureClick, mapState))
        // Only the failure listener is torn down; the ready map stays in the map state.
        return p1.onDispose { view.removeOnDidFailLoadingMapListener(failListener) }
    }
}
