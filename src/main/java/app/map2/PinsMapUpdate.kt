/*
 * View update for the main map that keeps the pin, user-location and label sources in step with
 * the current rows. The one-element arrays are state shared across calls: lastPinKeys and
 * lastLabelKeys hold the last values pushed, so unchanged data is not sent again, and fitDone
 * makes the first-fit camera move happen only once. Padding is applied whenever a map exists,
 * while source updates wait for a fully loaded style.
 */
package app.map2

import android.content.Context
import androidx.compose.runtime.MutableState
import app.atm.Row
import location.Fix
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style
import org.maplibre.android.style.sources.GeoJsonSource
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.sin
import kotlin.math.sqrt

internal class PinsMapUpdate(
    private val paddingBottom: Int,
    private val pins: ArrayList<Row>,
    private val lastPinKeys: Array<String?>,
    private val userLocation: Fix?,
    private val lastLabelKeys: Array<String?>,
    private val context: Context,
    private val fitDone: BooleanArray,
    private val defaultOrigin: Pair<Double, Double>,
    private val mapHolder: MutableState<MapLibreMap?>,
    private val styleHolder: MutableState<Style?>,
    private val labelOf: (Row) -> String?
) : (MapView) -> Unit {
    override fun invoke(mapView: MapView) {
        val map = mapHolder.value
        map?.setPadding(0, 0, 0, paddingBottom)
        val style = styleHolder.value
        if (map == null || style == null || !style.isFullyLoaded) return
        val atms = pins.mapTo(ArrayList()) { (atm, _) -> atm }
        val key = GeoJsonBuilder.atmsToGeoJson(atms)
        // The key is the GeoJSON text itself, so the source is rewritten only when the serialized
        // pins differ from the last push.
        if (key != lastPinKeys[0]) {
            MapStyle.updateAtmsSource(style, key)
            lastPinKeys[0] = key
        }
        MapStyle.updateMeSource(style, userLocation)
        // The label goes on the first pin for which labelOf returns a label. If no pin has one,
        // current and currentLabel are both null.
        val current = pins.firstOrNull { labelOf(it) != null }
        val currentLabel = current?.let { labelOf(it) }
        // When no pin has a label, the key becomes "null|null". Because of this, clearing the
        // label also happens only once.
        val labelKey = "${current?.atm?.placeId}|$currentLabel"
        if (labelKey != lastLabelKeys[0]) {
            if (current != null && currentLabel != null) {
                val img = MapIcons.createLabelMarker(MapIcons.statusColor(current.atm.effectiveStatus), context, currentLabel)
                // The label bitmap is registered under one fixed image name, so each new label
                // replaces the previous image.
                style.addImage("ck-label-img", img.bitmap)
            }
            // If the label source is missing from the style, the cast yields null and setGeoJson
            // is skipped, but the key is still recorded.
            val labelSrc = style.getSource("ck-label") as? GeoJsonSource
            labelSrc?.setGeoJson(
                if (current != null && currentLabel != null) {
                    GeoJsonBuilder.pointFeatureCollection(current.atm.lat, current.atm.lng, mapOf("id" to current.atm.placeId))
                } else {
                    GeoJsonBuilder.pointFeatureCollection(null, null, emptyMap())
                }
            )
            lastLabelKeys[0] = labelKey
        }
        if (!fitDone[0] && pins.isNotEmpty()) {
            fitDone[0] = true
            DebugLog.log("first pins on map (${pins.size})")
            val origin = if (userLocation != null) Pair(userLocation.lat, userLocation.lng) else defaultOrigin
            // The fit is based on the eight rows with the smallest distKm, measured from the
            // user's fix or, if there is none, the default origin.
            val nearest = pins.sortedBy { it.distKm }.take(8)
            val target: Triple<Double, Double, Double> = if (nearest.isEmpty()) {
                Triple(origin.first, origin.second, 14.6)
            } else {
                val olat = origin.first; val olng = origin.second
                // distance in km from the origin to the farthest of the nearest pins
                val maxKm = nearest.maxOf { (atm, _) ->
                    val r = 6371.0
                    val dLat = Math.toRadians(atm.lat - olat)
                    val dLng = Math.toRadians(atm.lng - olng)
                    val a = sin(dLat / 2) * sin(dLat / 2) +
                        cos(Math.toRadians(olat)) * cos(Math.toRadians(atm.lat)) * sin(dLng / 2) * sin(dLng / 2)
                    2 * r * asin(sqrt(a))
                }
                // A radius of at least 0.15 km keeps a very close pin from producing an extreme
                // zoom.
                val halfKm = maxOf(maxKm, 0.15)
                val circumferenceAtLat = 40075.0 * cos(Math.toRadians(olat))
                val pxHalf = 512.0 * 1.4
                // Zoom is chosen so that the radius spans about 717 px. For example, at the
                // equator with a 1 km radius: log2(40075 × 360 / 716.8) ≈ 14.30, which lies inside
                // 13.8 to 15.2. A 0.15 km radius gives about 17.0, which is clamped to 15.2.
                val zoom = (ln(circumferenceAtLat * 360.0 / (halfKm * pxHalf)) / ln(2.0)).coerceIn(13.8, 15.2)
                Triple(origin.first, origin.second, zoom)
            }
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(target.first, target.second), target.third))
        }
    }
}
