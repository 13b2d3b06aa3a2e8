package app.map2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.atm.Row
import kotlinx.coroutines.flow.Flow
import location.Fix
import online.alvovio.cashkaha.R
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style
import theme.AppColors

/**
 * The MapLibre map of the ATMs: pins from [items], the user's dot at [userLocation], camera moves from
 * [camera]; a pin tap gives its id to [onAtm], a pan the new centre to [onMoved], and a failed
 * load calls [onFail]. A plain overlay with a message covers the map until a style has loaded.
 */
@Composable
fun MapScreen(
    items: ArrayList<Row>,
    userLocation: Fix?,
    start: Pair<Double, Double>,
    camera: Flow<Pair<Double, Double>>,
    onAtm: (Any) -> Unit,
    onMoved: (Double, Double) -> Unit,
    modifier: Modifier,
    bottomInset: Int,
    labelFor: (Row) -> String?,
    onFail: () -> Unit,
) {
    val context = LocalContext.current
    // Created once per composition slot; recreating it would drop the loaded map and style.
    val view = remember { MapStyle.createMapView(context) }
    // Forwards start through stop; onCreate already ran in createMapView.
    bindMapLifecycle(view)
    val mapState = remember { mutableStateOf<MapLibreMap?>(null) }
    val styleState = remember { mutableStateOf<Style?>(null) }
    // One-element arrays are mutable cells that the update step carries across calls.
    val fitDone = remember { booleanArrayOf(false) }
    val lastPinKey = remember { arrayOfNulls<String>(1) }
    val lastLabelKey = remember { arrayOfNulls<String>(1) }
    // Keyed only on the view, so the setup runs once per view; it calls the newest callbacks.
    val latestOnAtm by rememberUpdatedState(onAtm)
    val latestOnMoved by rememberUpdatedState(onMoved)
    val latestOnFail by rememberUpdatedState(onFail)
    DisposableEffect(view) {
        MapEffect(view, { latestOnFail() }, start, { lat, lng -> latestOnMoved(lat as Double, lng as Double) }, context, { latestOnAtm(it) }, mapState)(this)
    }
    val map = mapState.value
    // Keyed on the map, so it runs again when the map arrives after a first pass with null.
    LaunchedEffect(map) { CameraSetupCoroutine(context, mapState, styleState)(this) }
    // Restarts on a new camera flow or map, cancelling the previous collection.
    LaunchedEffect(camera, map) { MapFlowCollector(camera, mapState)(this) }
    Box(modifier.fillMaxSize()) {
        AndroidView(
            factory = MapViewProvider(view),
            modifier = Modifier.matchParentSize(),
            update = PinsMapUpdate(
                bottomInset, items, lastPinKey, userLocation, lastLabelKey, context, fitDone,
                start, mapState, styleState, labelFor,
            ),
        )
        // Covers the map until a style has loaded, so no blank or half-drawn map shows.
        if (styleState.value == null) {
            Box(Modifier.matchParentSize().background(AppColors.SurfaceMuted), contentAlignment = Alignment.Center) {
                Text(LocaleUtils.formatStringWith(R.string.map_loading), fontSize = 13.sp)
            }
        }
    }
}

/**
 * A static MapLibre mini map centred on [latitude], [longitude] at [zoom] with the [items] pins
 * and the user's dot at [userLocation]; [onTap] runs on a tap, [onFail] when the map fails to load.
 */
@Composable
fun MapSheet(
    latitude: Double,
    longitude: Double,
    modifier: Modifier,
    zoom: Double,
    items: List<Pair<Pair<Double, Double>, String>>,
    userLocation: Fix?,
    bottomInset: Int,
    onTap: (() -> Unit)?,
    onFail: (() -> Unit)?,
) {
    val context = LocalContext.current
    val view = remember { MapStyle.createMapView(context) }
    bindMapLifecycle(view)
    val mapState = remember { mutableStateOf<MapLibreMap?>(null) }
    val styleState = remember { mutableStateOf<Style?>(null) }
    // A one-element cell read by the tap handler, so a tap reaches the onTap of the latest
    // composition.
    val latestOnTap = remember { arrayOfNulls<() -> Unit>(1) }
    // Always hold the newest callback so the remembered setup never calls a stale one.
    latestOnTap[0] = onTap
    DisposableEffect(view) {
        MapSetup(view, { onFail?.invoke() }, latitude, longitude, zoom, latestOnTap, mapState)(this)
    }
    val map = mapState.value
    // Keyed on items as well, so a new pin list runs the style load again.
    LaunchedEffect(map, items) { loadMapStyle(context, mapState, items, styleState) }
    AndroidView(
        factory = MapViewProvider(view),
        modifier = modifier.fillMaxSize(),
        update = PinsListUpdate(bottomInset, latitude, longitude, zoom, items, userLocation, mapState, styleState),
    )
}

/** Forwards the host's start, resume, pause and stop to [view] while it is composed. */
@Composable
fun bindMapLifecycle(view: MapView) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on owner and view: a new owner or view removes the old observer and adds a fresh one.
    DisposableEffect(lifecycleOwner, view) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> view.onStart()
                Lifecycle.Event.ON_RESUME -> view.onResume()
                Lifecycle.Event.ON_PAUSE -> view.onPause()
                // Create and destroy are not forwarded here.
                Lifecycle.Event.ON_STOP -> view.onStop()
                else -> Unit
            }
        }
        // Adding to a lifecycle that is already started replays the events up to its state, so a
        // view composed late still gets start and resume.
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
}
