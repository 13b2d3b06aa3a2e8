package app.map2

import android.content.Context
import android.view.ViewGroup
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import java.io.Serializable

/**
 * Disposable-effect body that sets up a MapLibre map (mode 0). The osmdroid map tracks its own
 * camera (AtmMap.kt).
 */
@Suppress("UNCHECKED_CAST")
internal class MapEffect : (DisposableEffectScope) -> DisposableEffectResult {

    /**
     * 0 selects the MapLibre path, anything else the osmdroid path; each constructor sets it
     * together with the matching casts used in invoke.
     */
    val mode: Int

    val view: ViewGroup

    // Mode 0: load-failure handler; mode 1: overlay array.
    val failureHandlerOrOverlays: Any

    // Mode 0: start position; mode 1: array of layer lists.
    val startOrLayerData: Serializable

    val onCameraChange: (Any, Any) -> Unit

    val context: Context

    val onFeatureClick: (Any) -> Unit

    // Mode 0: state receiving the ready map; mode 1: callback array.
    val mapStateOrCallbacks: Any

    constructor(
        view: MapView,
        onLoadFailed: () -> Unit,
        start: Pair<Double, Double>,
        onCameraChange: (Any, Any) -> Unit,
        context: Context,
        onFeatureClick: (Any) -> Unit,
        mapState: MutableState<MapLibreMap?>
    ) {
        this.mode = 0
        this.view = view
        this.failureHandlerOrOverlays = onLoadFailed
        this.startOrLayerData = start
        this.onCameraChange = onCameraChange
        this.context = context
        this.onFeatureClick = onFeatureClick
        this.mapStateOrCallbacks = mapState
    }

    override fun invoke(p1: DisposableEffectScope): DisposableEffectResult {
        when (mode) {
            else -> {
                // These casts hold only because the mode 0 constructor stored values of these
                // types.
                val onLoadFailed = failureHandlerOrOverlays as () -> Unit
                val mapView = view as MapView
                // The failure listener is removed on dispose, so a re-run does not add a second one.
                val failListener = MapView.OnDidFailLoadingMapListener { onLoadFailed() }
                mapView.addOnDidFailLoadingMapListener(failListener)
                mapView.getMapAsync(
                    CameraSetupCallback(
                        startOrLayerData as Pair<Double, Double>,
                        onCameraChange,
                        context,
                        onFeatureClick,
                        mapStateOrCallbacks as MutableState<MapLibreMap?>
                    )
                )
                // Only the failure listener is torn down; the ready map stays in the map state.
                return p1.onDispose { mapView.removeOnDidFailLoadingMapListener(failListener) }
            }
        }
    }
}
