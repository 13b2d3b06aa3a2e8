package app.map2

import android.content.Context
import android.view.ViewGroup
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import java.io.Serializable
import kotlin.jvm.internal.Ref
import org.osmdroid.views.MapView as OsmMapView

/**
 * Disposable-effect body that sets up either a MapLibre map (mode 0)
 * or an osmdroid map (mode 1).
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
            0 -> {
                // These casts hold only because the mode 0 constructor stored values of these
                // types.
                val onLoadFailed = failureHandlerOrOverlays as () -> Unit
                val mapView = view as MapView
                // The failure listener is never removed on dispose.
                mapView.addOnDidFailLoadingMapListener { onLoadFailed() }
                mapView.getMapAsync(
                    CameraSetupCallback(
                        startOrLayerData as Pair<Double, Double>,
                        onCameraChange,
                        context,
                        onFeatureClick,
                        mapStateOrCallbacks as MutableState<MapLibreMap?>
                    )
                )
                // Nothing is torn down for MapLibre; the ready map stays in the map state.
                return p1.onDispose { }
            }

            else -> {
                val mapView = view as OsmMapView
                // Refs give the zoom tracker mutable state shared across its callbacks; 13.5 is
                // the threshold for the initial zoomed-out flag.
                val zoomedOut = Ref.BooleanRef()
                zoomedOut.element = mapView.zoomLevelDouble < 13.5
                val lastZoom = Ref.DoubleRef()
                // Seeded with the current zoom so the first event compares against the real
                // starting level.
                lastZoom.element = mapView.zoomLevelDouble

                val listener = CameraZoomTracker(
                    mapView,
                    onCameraChange,
                    zoomedOut,
                    lastZoom,
                    failureHandlerOrOverlays as Array<*>,
                    startOrLayerData as Array<*>,
                    context,
                    onFeatureClick,
                    mapStateOrCallbacks as Array<*>
                )

                mapView.addMapListener(listener)
                // Removing the listener on dispose keeps a recomposed effect from stacking
                // duplicate listeners.
                return p1.onDispose { mapView.removeMapListener(listener) }
            }
        }
    }

    constructor(
        view: OsmMapView,
        onCameraChange: (Any, Any) -> Unit,
        overlays: Array<*>,
        layerData: Array<List<*>>,
        context: Context,
        onFeatureClick: (Any) -> Unit,
        callbacks: Array<(Any) -> Unit>
    ) {
        this.mode = 1
        this.view = view
        this.onCameraChange = onCameraChange
        this.failureHandlerOrOverlays = overlays
        this.startOrLayerData = layerData
        this.context = context
        this.onFeatureClick = onFeatureClick
        this.mapStateOrCallbacks = callbacks
    }
}
