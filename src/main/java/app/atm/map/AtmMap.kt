/*
 * Draws ATM maps in Compose. Each call site starts on the vector map screens from app.map2 and
 * switches for good to an osmdroid MapView once the vector map calls its fallback. On the osmdroid
 * path, showAtmMapWithLoader keeps one MapView across recompositions and stores the latest rows,
 * fix and label function in one-element arrays. It calls addAtmMarkers from both the AndroidView
 * update block and a zoom listener. addAtmMarkers clears all overlays, then redraws the accuracy
 * circle, pins or grid clusters, the labelled pin and the user marker, in that order. The
 * remaining functions are standalone helpers: float packing, permission and punctuation checks, a
 * lazily built icon and a theme animation lookup.
 */
package app.atm.map

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.util.Log
import android.view.View
import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.currentCompositeKeyHash
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.atm.Row
import androidx.core.content.ContextCompat
import app.map2.MapIcons
import app.map2.MapScreen
import app.map2.MapSheet
import app.map2.MapStyle
import kotlinx.coroutines.flow.Flow
import location.Fix
import online.alvovio.cashkaha.data.Atm
import org.osmdroid.events.MapListener
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polygon
import org.osmdroid.views.overlay.infowindow.MarkerInfoWindow
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.sin

@JvmField
var firstIcon: ImageVector? = null

@JvmField
var secondIcon: ImageVector? = null

/**
 * Null until initNotificationsIcon runs; once set, later calls to that function leave it
 * unchanged.
 */
@JvmField
var notificationsIcon: ImageVector? = null

/**
 * Chooses the map for the ATM list: the vector MapScreen while useVectorMap holds, otherwise the
 * osmdroid map, passing the arguments through.
 */
@Composable
fun showAtmMap(
    atms: ArrayList<Row>,
    userLocation: Fix?,
    start: Pair<Double, Double>,
    camera: Flow<Pair<Double, Double>>,
    onAtm: (Atm) -> Unit,
    onMoved: (Double, Double) -> Unit,
    modifier: Modifier,
    recenterKey: Int,
    recenter: Boolean,
    labelFor: (Row) -> String?
) {
    // The mode is captured once per composition from MapStyle.isNotRobolectric. The vector map's
    // callback switches this instance permanently to the osmdroid map.
    var useVectorMap by remember { mutableStateOf(MapStyle.isNotRobolectric) }
    // An id with no matching row is dropped without calling onAtm, and if several rows share an id
    // the first wins. recenter is only passed to the osmdroid branch.
    if (useVectorMap) {
        // The vector map reports a tapped pin by its id.
        MapScreen(
            atms, userLocation, start, camera,
            { id -> atms.firstOrNull { it.atm.placeId == id }?.let { onAtm(it.atm) } },
            onMoved, modifier, recenterKey, labelFor,
            { useVectorMap = false }
        )
    } else {
        // Once this branch is composed, the osmdroid map keeps its own remembered MapView for as
        // long as the branch stays.
        showAtmMapWithLoader(
            atms, userLocation, start, camera, onAtm, onMoved, modifier, recenterKey, recenter, labelFor
        )
    }
}

/** Packs two floats into one long, the first in the high 32 bits. */
fun sizeOf(width: Float, height: Float): Long {
    // toRawBits keeps the exact IEEE 754 bits, so the pair unpacks without loss; sizeOf(1f, 2f)
    // gives 0x3F800000_40000000.
    val high = width.toRawBits().toLong()
    // The mask is required because toLong sign-extends: a negative height such as -1f has raw bits
    // 0xBF800000, which would otherwise fill the high half with ones and overwrite the width.
    return (height.toRawBits().toLong() and 0xffffffffL) or (high shl 32)
}

/** Ties the map view to the lifecycle of the current owner. */
@Composable
private fun configureMapView(mapView: MapView) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on both owner and view, so a new owner gets its observer only after the old one is
    // removed.
    DisposableEffect(lifecycleOwner, mapView) {
        // Only resume and pause are forwarded; every other event, destroy included, leaves the
        // MapView untouched.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> mapView.onResume()
                Lifecycle.Event.ON_PAUSE -> mapView.onPause()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            // Removing the observer on dispose stops a composition that has left from resuming or
            // pausing the view.
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
}

/**
 * Shows a small map centred on lat/lon with labelled points and the user's accuracy circle, using
 * the same vector-first, osmdroid-fallback switch as showAtmMap.
 */
@Composable
fun showRadiusCircle(
    lat: Double,
    lon: Double,
    modifier: Modifier,
    zoom: Double,
    points: List<Pair<GeoPoint, String>>,
    userLocation: Fix?,
    onClick: (() -> Unit)? = null
) {
    var useVectorMap by remember { mutableStateOf(MapStyle.isNotRobolectric) }
    if (useVectorMap) {
        // The vector map is shown 0.3 zoom levels further out than the osmdroid map for the same
        // zoom argument.
        val vectorZoom = zoom - 0.3
        // GeoPoints become plain (lat, lng) pairs, each keeping its label.
        val vectorPoints = points.map { (point, label) ->
            Pair(Pair(point.latitude, point.longitude), label)
        }
        // onClick goes to MapSheet unchanged; only the osmdroid path wraps it into a clickable
        // modifier.
        MapSheet(
            lat, lon, modifier, vectorZoom, vectorPoints, userLocation, 0, onClick,
            { useVectorMap = false }
        )
    } else {
        // Without onClick the modifier is passed as is, so the map gets no clickable behaviour.
        val clickModifier = if (onClick != null) {
            modifier.clickable { onClick() }
        } else {
            modifier
        }
        // maxMarkers 0 makes showMapAtLocation draw every point.
        showMapAtLocation(lat, lon, clickModifier, zoom, points, userLocation, 0)
    }
}

/**
 * Builds the interactive osmdroid ATM map and keeps its markers in step with data, zoom and camera
 * targets.
 */
@Composable
private fun showAtmMapWithLoader(
    atms: ArrayList<Row>,
    userLocation: Fix?,
    start: Pair<Double, Double>,
    camera: Flow<Pair<Double, Double>>,
    onAtm: (Atm) -> Unit,
    onMoved: (Double, Double) -> Unit,
    modifier: Modifier,
    recenterKey: Int,
    recenter: Boolean,
    labelFor: (Row) -> String?
) {
    val context = LocalContext.current
    // The view, its 16.2 zoom and its start centre are set only on first composition. Later
    // changes to start do not move the map; only camera targets and recentering do.
    val mapView = remember {
        val view = createMapView(context, true)
        view.controller.setZoom(16.2)
        view.controller.setCenter(GeoPoint(start.first, start.second))
        view
    }
    configureMapView(mapView)
    // Holders read by the map listener, which outlives single compositions.
    val atmsHolder = remember { arrayOf<List<Row>>(emptyList()) }
    val userLocationHolder = remember { arrayOf<Fix?>(null) }
    val labelHolder = remember { arrayOf<(Row) -> String?>({ null }) }
    // Keyed only on mapView, the listener keeps the onMoved and onAtm lambdas it captured when the
    // effect started; the holders carry the values that change.
    DisposableEffect(mapView) {
        val listener = object : MapListener {
            override fun onScroll(event: ScrollEvent?): Boolean {
                // Each scroll event reports the centre the map has at that moment.
                val center = mapView.mapCenter
                onMoved(center.latitude, center.longitude)
                return false
            }

            // Zooming rebuilds every marker, because both the choice between pins and clusters and
            // the cluster grid size depend on the zoom level.
            override fun onZoom(event: ZoomEvent?): Boolean {
                addAtmMarkers(mapView, userLocationHolder, atmsHolder, context, onAtm, labelHolder)
                return false
            }
        }
        mapView.addMapListener(listener)
        onDispose {
            mapView.removeMapListener(listener)
        }
    }
    // The flow is collected for as long as this camera stays the same. Each (lat, lng) target
    // moves the map.
    LaunchedEffect(camera) {
        // collect suspends until the effect is cancelled, which happens when camera changes or the
        // composable leaves; a new flow restarts collection.
        camera.collect { target ->
            mapView.controller.animateTo(GeoPoint(target.first, target.second))
        }
    }
    // The update block first refreshes the holders, then may recenter, then rebuilds markers, so
    // addAtmMarkers sees the current data.
    AndroidView(
        factory = { mapView },
        modifier = modifier,
        update = { view ->
            atmsHolder[0] = atms
            userLocationHolder[0] = userLocation
            labelHolder[0] = labelFor
            if (recenter && recenterKey > 0 && userLocation != null) {
                // Needs recenter true, a recenterKey above 0 and a known fix. While all three
                // hold, every update pass animates back to the user; a key of 0 never recenters.
                view.controller.animateTo(GeoPoint(userLocation.lat, userLocation.lng))
            }
            addAtmMarkers(view, userLocationHolder, atmsHolder, context, onAtm, labelHolder)
        }
    )
}

/**
 * Rebuilds all overlays: accuracy circle, ATM markers (clustered when zoomed out),
 * the labelled marker and the user's position.
 */
private fun addAtmMarkers(
    mapView: MapView,
    userLocationHolder: Array<Fix?>,
    atmsHolder: Array<List<Row>>,
    context: Context,
    onAtm: (Atm) -> Unit,
    labelHolder: Array<(Row) -> String?>
) {
    // Clearing removes every overlay, not just markers, so anything shown must be re-added here.
    // Add order is drawing order: the accuracy circle ends up at the bottom and the user marker on
    // top.
    mapView.overlays.clear()
    val accuracyLocation = userLocationHolder[0]
    if (accuracyLocation != null) {
        mapView.overlays.add(createCircleOverlay(mapView, accuracyLocation))
    }
    val zoom = mapView.zoomLevelDouble
    val atms = atmsHolder[0]
    // Single pins are drawn at zoom 13.5 and above, or when there are zero or one rows; the
    // negated test also sends a NaN zoom this way. Two or more rows below 13.5 go to the grid
    // clustering.
    if (!(zoom < 13.5) || atms.size <= 1) {
        // Sorting by a Boolean puts false first, so rows with effectiveStatus "cash" are added
        // last and drawn above the rest. sortedBy is stable, so the order within each group is
        // kept.
        for (row in atms.sortedBy { it.atm.effectiveStatus == "cash" }) {
            val marker = Marker(mapView)
            val atm = row.atm
            marker.position = GeoPoint(atm.lat, atm.lng)
            marker.icon = MapIcons.createStatusIcon(context, row.atm.displayStatus, false)
            marker.setAnchor(0.5f, 1.0f)
            // A null info window keeps osmdroid from opening a popup on tap.
            marker.setInfoWindow(null as MarkerInfoWindow?)
            marker.setOnMarkerClickListener { _, _ ->
                onAtm(row.atm)
                true
            }
            mapView.overlays.add(marker)
        }
        // Only the first row with a non-null label gets a label marker. It is added after every
        // pin, so it covers that row's plain pin. labelFor is called again below.
        val labelled = atms.firstOrNull { labelHolder[0](it) != null }
        if (labelled != null) {
            val marker = Marker(mapView)
            val atm = labelled.atm
            marker.position = GeoPoint(atm.lat, atm.lng)
            // The !! relies on labelFor returning non-null again for the same row.
            val label = labelHolder[0](labelled)!!
            marker.icon = MapIcons.createLabelMarker(MapIcons.statusColor(atm.effectiveStatus), context, label)
            marker.setAnchor(0.5f, 1.0f)
            marker.setInfoWindow(null as MarkerInfoWindow?)
            marker.setOnMarkerClickListener { _, _ ->
                onAtm(labelled.atm)
                true
            }
            mapView.overlays.add(marker)
        }
    } else {
        // Grid cell size in degrees, shrinking as the zoom level grows.
        val cellSize = 360.0 / 2.0.pow(zoom) * 0.18
        // Rows are bucketed by the floor of each coordinate divided by the cell size. At zoom 12
        // the cell is 360/4096*0.18 ≈ 0.0158°, so latitudes 0.010 and 0.015 share cell 0. -0.01
        // falls in cell -1, because floor rounds down rather than toward zero.
        val cells = atms.groupBy { row ->
            Pair(
                floor(row.atm.lat / cellSize).toLong(),
                floor(row.atm.lng / cellSize).toLong()
            )
        }
        for (group in cells.values) {
            val marker = Marker(mapView)
            // A cluster sits at the plain mean of its members' coordinates, so a one-row group
            // lands exactly on its ATM.
            val latitude = group.map { it.atm.lat }.average()
            val longitude = group.map { it.atm.lng }.average()
            marker.position = GeoPoint(latitude, longitude)
            // A lone row keeps its pin icon and tap action; only groups of two or more become
            // count bubbles.
            if (group.size == 1) {
                val atm = group[0].atm
                marker.icon = MapIcons.createStatusIcon(context, atm.displayStatus, false)
                marker.setAnchor(0.5f, 1.0f)
                marker.setOnMarkerClickListener { _, _ ->
                    onAtm(atm)
                    true
                }
            } else {
                val count = group.size
                val hasCash = group.any { it.atm.effectiveStatus == "cash" }
                // The key holds only count and cash flag, so each pair is drawn once and then
                // reused from MapIcons.iconCache on later calls. Every 5-ATM cluster with cash
                // shares c:5:true.
                val key = "c:$count:$hasCash"
                val icon = MapIcons.iconCache.getOrPut(key) {
                    // Counts of 10 or more get a 46dp bubble so two or more digits fit; smaller
                    // counts use 40dp.
                    val sizePx = MapIcons.dpToPx(if (count > 9) 46.0f else 40.0f, context)
                    val side = sizePx.toInt()
                    val bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    // The fill colour depends only on hasCash.
                    val fillColor = if (hasCash) -15293622 else -12102295
                    val radius = sizePx / 2
                    val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG)
                    ringPaint.color = android.graphics.Color.WHITE
                    // The white disc covers the whole bitmap; the coloured disc drawn over it
                    // leaves the ring.
                    canvas.drawCircle(radius, radius, radius, ringPaint)
                    // The fill is drawn 3dp inside the outer circle, so a white ring 3dp wide
                    // shows around it.
                    val innerRadius = radius - MapIcons.dpToPx(3.0f, context)
                    val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
                    fillPaint.color = fillColor
                    canvas.drawCircle(radius, radius, innerRadius, fillPaint)
                    val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
                    textPaint.color = android.graphics.Color.WHITE
                    textPaint.textAlign = Paint.Align.CENTER
                    textPaint.textSize = MapIcons.dpToPx(15.0f, context)
                    textPaint.typeface = MapIcons.loadTypeface(context)
                    // ascent is negative and descent positive, so subtracting half their sum moves
                    // the baseline down until the digits straddle the centre. For ascent -14 and
                    // descent 4 the baseline lands 5 px below the centre.
                    canvas.drawText(
                        count.toString(),
                        radius,
                        radius - (textPaint.descent() + textPaint.ascent()) / 2.0f,
                        textPaint
                    )
                    BitmapDrawable(context.resources, bitmap)
                }
                marker.icon = icon
                // Bubbles are anchored at their centre, pins at their bottom tip, so a bubble sits
                // centred on the mean position.
                marker.setAnchor(0.5f, 0.5f)
                // Tapping a cluster is consumed without calling onAtm.
                marker.setOnMarkerClickListener { _, _ -> true }
            }
            marker.setInfoWindow(null as MarkerInfoWindow?)
            mapView.overlays.add(marker)
        }
    }
    val userLocation = userLocationHolder[0]
    if (userLocation != null) {
        val marker = Marker(mapView)
        marker.position = GeoPoint(userLocation.lat, userLocation.lng)
        marker.icon = MapIcons.createLocationMarker(context)
        marker.setAnchor(0.5f, 0.5f)
        marker.setInfoWindow(null as MarkerInfoWindow?)
        marker.setOnMarkerClickListener { _, _ -> true }
        mapView.overlays.add(marker)
    }
    // invalidate asks the view to redraw with the new overlay list.
    mapView.invalidate()
}

/**
 * Static osmdroid map used as the fallback of showRadiusCircle.
 */
@Composable
private fun showMapAtLocation(
    lat: Double,
    lon: Double,
    modifier: Modifier,
    zoom: Double,
    points: List<Pair<GeoPoint, String>>,
    userLocation: Fix?,
    maxMarkers: Int
) {
    val context = LocalContext.current
    // This view is not centred here; the update block sets zoom and centre on every pass.
    val mapView = remember {
        val view = createMapView(context, false)
        view.controller.setZoom(zoom)
        view
    }
    configureMapView(mapView)
    // Each update pass resets zoom and centre from the arguments and rebuilds all overlays: the
    // circle first, then markers in list order, limited to maxMarkers only when it is above 0.
    AndroidView(
        factory = { mapView },
        modifier = modifier,
        update = { view ->
            view.controller.setZoom(zoom)
            view.controller.setCenter(GeoPoint(lat, lon))
            view.overlays.clear()
            if (userLocation != null) {
                view.overlays.add(createCircleOverlay(view, userLocation))
            }
            val shown = if (maxMarkers > 0) points.take(maxMarkers) else points
            for ((point, label) in shown) {
                val marker = Marker(view)
                marker.position = point
                // The point's label is passed where a status is expected, so it picks the pin
                // style. These markers have no click listener.
                marker.icon = MapIcons.createStatusIcon(context, label, false)
                marker.setAnchor(0.5f, 1.0f)
                marker.setInfoWindow(null as MarkerInfoWindow?)
                view.overlays.add(marker)
            }
            view.invalidate()
        }
    )
}

/** Packs two floats into one long, the first in the high 32 bits. */
fun packFloats(x: Float, y: Float): Long {
    // Same packing as sizeOf. For packFloats(0f, -0f) the mask keeps only bit 31 set for -0f,
    // whose raw bits are 0x80000000.
    val high = x.toRawBits().toLong()
    return (y.toRawBits().toLong() and 0xffffffffL) or (high shl 32)
}

/** Dashed polygon approximating the accuracy circle around the user's location. */
private fun createCircleOverlay(mapView: MapView, location: Fix): Polygon {
    val polygon = Polygon(mapView)
    val latitude = location.lat
    // The reported accuracy in metres is clamped, so 10 becomes 25 and 1000 becomes 400.
    val radius = location.acc.coerceIn(25.0, 400.0)
    val points = ArrayList<GeoPoint>(60)
    // Bearings step by 6 degrees from 0 to 354, giving 60 vertices, which matches the list's
    // initial capacity.
    var bearing = 0
    while (bearing < 360) {
        // Angular distance on the earth's equatorial radius in metres.
        val angular = radius / 6.378137E06
        // 0.017453292519943295 is pi/180, converting degrees to radians; dividing by it below
        // converts back.
        val bearingRad = bearing * 0.017453292519943295
        val latRad = latitude * 0.017453292519943295
        val lonRad = location.lng * 0.017453292519943295
        // Spherical destination-point formula: from the centre, travel the angular distance along
        // the bearing. For 400 m the angle is about 6.27e-5 rad, roughly 0.0036 degrees of
        // latitude at bearing 0.
        val pointLat = asin(cos(bearingRad) * (sin(angular) * cos(latRad)) + cos(angular) * sin(latRad))
        val pointLon = atan2(
            cos(latRad) * (sin(angular) * sin(bearingRad)),
            cos(angular) - sin(pointLat) * sin(latRad)
        ) + lonRad
        points.add(GeoPoint(pointLat / 0.017453292519943295, pointLon / 0.017453292519943295))
        bearing += 6
    }
    polygon.setPoints(points)
    // Fill and outline colours are packed ARGB ints.
    polygon.fillPaint.color = 522544107
    polygon.outlinePaint.color = 1428513771
    // The outline is 1.2 dp wide, scaled by display density, and dashed 10 px on, 8 px off.
    polygon.outlinePaint.strokeWidth = mapView.context.resources.displayMetrics.density * 1.2f
    polygon.outlinePaint.pathEffect = DashPathEffect(floatArrayOf(10.0f, 8.0f), 0.0f)
    // The listener returns true, so taps on the circle count as handled; the null info window
    // stops a popup.
    polygon.setOnClickListener { _, _, _ -> true }
    polygon.setInfoWindow(null)
    return polygon
}

/**
 * Builds the error text for a value the saveable state registry cannot store, embedding the
 * value's string form.
 */
fun cannotBeSavedMessage(value: Any?): String =
    "$value cannot be saved using the current SaveableStateRegistry. The default implementation only supports types which can be stored inside the Bundle. Please consider implementing a custom Saver for this class and pass it to rememberSaveable()."

fun initNotificationsIcon() {
    // Later calls return at once while the field is set.
    if (notificationsIcon != null) return
    // A 24 by 24 dp image on a 24 by 24 viewport, filled black and made of four closed subpaths.
    notificationsIcon = ImageVector.Builder(
        name = "Rounded.NotificationsActive",
        defaultWidth = 24.0.dp,
        defaultHeight = 24.0.dp,
        viewportWidth = 24.0f,
        viewportHeight = 24.0f,
        autoMirror = false
    ).path(fill = SolidColor(Color.Black)) {
        moveTo(18.0f, 16.0f)
        verticalLineToRelative(-5.0f)
        curveToRelative(0.0f, -3.07f, -1.64f, -5.64f, -4.5f, -6.32f)
        lineTo(13.5f, 4.0f)
        curveToRelative(0.0f, -0.83f, -0.68f, -1.5f, -1.51f, -1.5f)
        reflectiveCurveTo(10.5f, 3.17f, 10.5f, 4.0f)
        verticalLineToRelative(0.68f)
        curveTo(7.63f, 5.36f, 6.0f, 7.92f, 6.0f, 11.0f)
        verticalLineToRelative(5.0f)
        lineToRelative(-1.3f, 1.29f)
        curveToRelative(-0.63f, 0.63f, -0.19f, 1.71f, 0.7f, 1.71f)
        horizontalLineToRelative(13.17f)
        curveToRelative(0.89f, 0.0f, 1.34f, -1.08f, 0.71f, -1.71f)
        lineTo(18.0f, 16.0f)
        close()
        moveTo(11.99f, 22.0f)
        curveToRelative(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
        horizontalLineToRelative(-4.0f)
        curveToRelative(0.0f, 1.1f, 0.89f, 2.0f, 2.0f, 2.0f)
        close()
        moveTo(6.77f, 4.73f)
        curveToRelative(0.42f, -0.38f, 0.43f, -1.03f, 0.03f, -1.43f)
        curveToRelative(-0.38f, -0.38f, -1.0f, -0.39f, -1.39f, -0.02f)
        curveTo(3.7f, 4.84f, 2.52f, 6.96f, 2.14f, 9.34f)
        curveToRelative(-0.09f, 0.61f, 0.38f, 1.16f, 1.0f, 1.16f)
        curveToRelative(0.48f, 0.0f, 0.9f, -0.35f, 0.98f, -0.83f)
        curveToRelative(0.3f, -1.94f, 1.26f, -3.67f, 2.65f, -4.94f)
        close()
        moveTo(18.6f, 3.28f)
        curveToRelative(-0.4f, -0.37f, -1.02f, -0.36f, -1.4f, 0.02f)
        curveToRelative(-0.4f, 0.4f, -0.38f, 1.04f, 0.03f, 1.42f)
        curveToRelative(1.38f, 1.27f, 2.35f, 3.0f, 2.65f, 4.94f)
        curveToRelative(0.07f, 0.48f, 0.49f, 0.83f, 0.98f, 0.83f)
        curveToRelative(0.61f, 0.0f, 1.09f, -0.55f, 0.99f, -1.16f)
        curveToRelative(-0.38f, -2.37f, -1.55f, -4.48f, -3.25f, -6.05f)
        close()
    }.build()
}

fun Context.hasLocationPermission(): Boolean {
    // Either fine or coarse permission is enough. This only reads the current grant and requests
    // nothing.
    return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
}

/**
 * Infix shr and and share precedence and bind left to right, so this takes the 5-bit group
 * starting at bit shift. For index 100 and shift 5, 100 shr 5 is 3, and masking with 31 keeps 3.
 */
fun indexSegment(index: Int, shift: Int): Int = index shr shift and 0x1f

fun isPunctuation(codePoint: Int): Boolean {
    // Character.getType returns an Int while the category constants are Byte, hence toInt. Seven
    // punctuation categories are tested; any other type, symbols included, gives false.
    val type = Character.getType(codePoint)
    return type == Character.CONNECTOR_PUNCTUATION.toInt() || type == Character.DASH_PUNCTUATION.toInt() ||
        type == Character.END_PUNCTUATION.toInt() || type == Character.FINAL_QUOTE_PUNCTUATION.toInt() ||
        type == Character.INITIAL_QUOTE_PUNCTUATION.toInt() || type == Character.OTHER_PUNCTUATION.toInt() ||
        type == Character.START_PUNCTUATION.toInt()
}

fun singletonListOf(value: Any?): List<Any?> {
    // The list has a fixed size of one, so add or remove throws UnsupportedOperationException.
    // null is accepted as the value.
    return Collections.singletonList(value)
}

/** Sets the OpenStreetMap tiles; [static] maps take the same tiles as the interactive one. */
private fun applyTileSource(mapView: MapView, static: Boolean) {
    mapView.setTileSource(TileSourceFactory.MAPNIK)
}

/** Creates an osmdroid map; non-interactive maps swallow all touches. */
private fun createMapView(context: Context, interactive: Boolean): MapView {
    val mapView = MapView(context)
    applyTileSource(mapView, !interactive)
    // Pinch zoom is enabled only on interactive maps; the built-in zoom buttons are never shown.
    mapView.setMultiTouchControls(interactive)
    mapView.zoomController.setVisibility(CustomZoomButtonsController.Visibility.NEVER)
    mapView.setTilesScaledToDpi(false)
    // Tiles are scaled by density times 0.85 when interactive and 0.75 when static, so on a
    // density 3 screen that is 2.55 and 2.25.
    mapView.setTilesScaleFactor(context.resources.displayMetrics.density * (if (interactive) 0.85f else 0.75f))
    // With repetition off, the world is drawn once rather than tiled sideways or vertically.
    mapView.setHorizontalMapRepetitionEnabled(false)
    mapView.setVerticalMapRepetitionEnabled(false)
    // Zoom is limited to 4 through 19, which also bounds the zoomLevelDouble that addAtmMarkers
    // reads.
    mapView.setMinZoomLevel(4.0)
    mapView.setMaxZoomLevel(19.0)
    if (!interactive) {
        // Returning true consumes every touch, so a static map cannot be dragged or zoomed.
        mapView.setOnTouchListener { _, _ -> true }
    }
    return mapView
}

fun activityAnimationResource(context: Context, attr: Int): Int {
    // Reads one attribute from the platform's Animation_Activity style.
    val array = context.obtainStyledAttributes(android.R.style.Animation_Activity, intArrayOf(attr))
    // -1 is returned when the style does not define the attribute.
    val resourceId = array.getResourceId(0, -1)
    // The TypedArray cannot be used after recycle, so the id is read first.
    array.recycle()
    return resourceId
}
