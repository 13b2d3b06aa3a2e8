/*
 * Loads the MapLibre style JSON, applies it to a map, and sets up the sources and layers that the
 * app's data is drawn into. loadStyleJson reads the style once per process under a mutex, first
 * from a file in app storage and otherwise from DefaultStyleLoader, and keeps it in a volatile
 * cache. The first persisting call also starts a background MapStyleWriter job. applyStyle hands
 * that JSON to the map, or the remote STYLE_URL when none loaded. updateMeSource and
 * updateAtmsSource look sources up by the same id constants addMapLayers uses, and do nothing on a
 * style where those sources were never added.
 */
package app.map2

import android.content.Context
import android.os.Build
import java.io.File
import location.Fix
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.maplibre.android.MapLibre
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapLibreMapOptions
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.layers.CircleLayer
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.sources.GeoJsonOptions
import org.maplibre.android.style.sources.GeoJsonSource

object MapStyle {
    /**
     * Guards both the cache fill and the styleInitialized flag, so concurrent first callers never
     * read the disk twice.
     */
    private val styleMutex = Mutex()

    suspend fun loadStyleJson(context: Context, persist: Boolean): String? {
        // A caller that waits on the lock gets the cached value. If disk and assets both yield
        // null, the cache stays null and the next call tries again.
        val styleJson = styleMutex.withLock {
            cachedStyleJson ?: run {
                val startedAt = System.nanoTime()
                val file = File(context.filesDir, "ck_map_style.json")
                val fromDisk = runCatching {
                    withContext(Dispatchers.IO) {
                        // Keeps the file only if, after trimming, it is non-empty and ends with
                        // "}", which rejects an empty or cut-off write. A missing file throws, and
                        // runCatching turns that into null.
                        file.readText()?.trim()?.takeIf { it.isNotEmpty() && it.endsWith("}") }
                    }
                }.getOrNull()
                // The origin is used only for the log line below.
                val loaded = if (fromDisk != null) {
                    cachedStyleOrigin = "disk"
                    fromDisk
                } else {
                    withContext(Dispatchers.IO) {
                        DefaultStyleLoader(context).load()
                    }?.also { cachedStyleOrigin = "assets" }
                }
                cachedStyleJson = loaded
                // Integer division truncates to whole milliseconds, so 3_500_000 ns logs as 3 ms.
                DebugLog.log("style ready from $cachedStyleOrigin in ${(System.nanoTime() - startedAt) / 1_000_000} ms")
                loaded
            }
        }
        // Started at most once per process, also when the style came from the cache; the flag is
        // read and set under the mutex, so two callers cannot both start the write.
        val shouldPersist = persist && styleMutex.withLock { (!styleInitialized).also { styleInitialized = true } }
        if (shouldPersist) {
            // The application context keeps the background job from holding a shorter-lived
            // context.
            val appContext = context.applicationContext
            // A fresh scope not tied to the caller, so the write keeps running if the calling
            // coroutine is cancelled.
            CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
                MapStyleWriter(appContext).write()
            }
        }
        return styleJson
    }

    val styleScope by lazy { CoroutineScope(Dispatchers.IO + SupervisorJob()) }

    /**
     * Reads the whole asset as UTF-8 and throws if it is missing.
     */
    fun readOverridesJson(context: Context): String =
        context.assets.open("map_style_overrides.json").bufferedReader(Charsets.UTF_8).use { it.readText() }

    fun addMapLayers(context: Context, st: Style, clusteringEnabled: Boolean, highlighted: Boolean) {
        // Registers one image named "pin-<state>" per cash state, matching the pins layer's
        // expression "pin-" + the feature's "st". A feature whose state is not in cashStates gets
        // no icon.
        GeoJsonBuilder.cashStates.forEach { status ->
            st.addImage("pin-$status", MapIcons.createStatusIcon(context, status, highlighted).bitmap)
        }

        val sourceOptions = GeoJsonOptions()
        // Points merge into clusters up to zoom 12 within a 44 px radius. Each cluster's "cash"
        // property is the sum of its members' "cash" values.
        if (clusteringEnabled) {
            sourceOptions
                .withCluster(true)
                .withClusterMaxZoom(12)
                .withClusterRadius(44)
                .withClusterProperty("cash", Expression.literal("+"), Expression.get("cash"))
        }
        // All sources start empty; data arrives later through the update methods.
        st.addSource(GeoJsonSource(SRC_ATMS, GeoJsonBuilder.atmsToGeoJson(emptyList()), sourceOptions))
        st.addSource(GeoJsonSource(SRC_LABEL, GeoJsonBuilder.pointFeatureCollection(null, null, emptyMap())))
        st.addSource(GeoJsonSource(SRC_ME, GeoJsonBuilder.pointFeatureCollection(null, null, emptyMap())))

        // Layers draw in the order added: the halo sits under the dot, and both sit under the pins
        // added later.
        st.addLayer(
            CircleLayer(LYR_ME_HALO, SRC_ME).withProperties(
                PropertyFactory.circleRadius(17f),
                PropertyFactory.circleColor("#2563EB"),
                PropertyFactory.circleOpacity(0.16f)
            )
        )
        st.addLayer(
            CircleLayer(LYR_ME, SRC_ME).withProperties(
                PropertyFactory.circleRadius(7f),
                PropertyFactory.circleColor("#2563EB"),
                PropertyFactory.circleStrokeColor("#FFFFFF"),
                PropertyFactory.circleStrokeWidth(3f)
            )
        )

        // point_count exists only on cluster features, so these two layers show clusters only.
        if (clusteringEnabled) {
            st.addLayer(
                CircleLayer(LYR_CLUSTER, SRC_ATMS)
                    .withFilter(Expression.has("point_count"))
                    .withProperties(
                        PropertyFactory.circleRadius(19f),
                        PropertyFactory.circleColor(
                            Expression.switchCase(
                                Expression.gt(Expression.toNumber(Expression.get("cash")), Expression.literal(0)),
                                Expression.literal("#16A34A"), Expression.literal("#475569")
                            )
                        ),
                        PropertyFactory.circleStrokeColor("#FFFFFF"),
                        PropertyFactory.circleStrokeWidth(3f)
                    )
            )
            st.addLayer(
                SymbolLayer(LYR_CLUSTER_COUNT, SRC_ATMS)
                    .withFilter(Expression.has("point_count"))
                    .withProperties(
                        PropertyFactory.textField(Expression.toString(Expression.get("point_count"))),
                        PropertyFactory.textFont(arrayOf("Noto Sans Bold")),
                        PropertyFactory.textSize(14f),
                        PropertyFactory.textColor("#FFFFFF"),
                        PropertyFactory.textAllowOverlap(true),
                        PropertyFactory.textIgnorePlacement(true)
                    )
            )
        }

        // Shows only unclustered points. A lower "rank" is placed first, and the 5.5 px offset
        // nudges the bottom-anchored icon down.
        st.addLayer(
            SymbolLayer(LYR_PINS, SRC_ATMS)
                .withFilter(Expression.not(Expression.has("point_count")))
                .withProperties(
                    PropertyFactory.iconImage(
                        Expression.concat(Expression.literal("pin-"), Expression.get("st"))
                    ),
                    PropertyFactory.iconAnchor("bottom"),
                    PropertyFactory.iconOffset(arrayOf(0f, 5.5f)),
                    PropertyFactory.iconAllowOverlap(true),
                    PropertyFactory.iconIgnorePlacement(true),
                    PropertyFactory.symbolSortKey(Expression.get("rank"))
                )
        )
        // LABEL_IMAGE is not registered in this method, so nothing shows here until an image with
        // that id is in the style.
        st.addLayer(
            SymbolLayer(LYR_LABEL, SRC_LABEL)
                .withProperties(
                    PropertyFactory.iconImage(LABEL_IMAGE),
                    PropertyFactory.iconAnchor("bottom"),
                    PropertyFactory.iconAllowOverlap(true),
                    PropertyFactory.iconIgnorePlacement(true)
                )
        )
    }

    fun createMapView(context: Context): MapView {
        // MapLibre must be initialised before any MapView is constructed.
        MapLibre.getInstance(context.applicationContext)
        val options = MapLibreMapOptions.createFromAttributes(context, null)
            .pixelRatio(context.resources.displayMetrics.density)
            .textureMode(true)
            .translucentTextureSurface(false)
            .foregroundLoadColor(0xFFF3F4F6.toInt())
        // onCreate is already called here, so the caller drives only the later lifecycle calls.
        return MapView(context, options).apply { onCreate(null) }
    }

    suspend fun applyStyle(context: Context, map: MapLibreMap, onStyleLoaded: (Style) -> Unit) {
        // persist = true means the first applyStyle call also starts the one-time style write.
        val embeddedStyle = loadStyleJson(context, persist = true)
        val style = if (embeddedStyle != null) {
            Style.Builder().fromJson(embeddedStyle)
        } else {
            Style.Builder().fromUri(STYLE_URL)
        }
        // Timing starts after the JSON is obtained, so the log covers only the map's own style
        // load.
        val startedAt = System.nanoTime()
        map.setStyle(
            style,
            StyleLoadedListener(embeddedStyle, startedAt, onStyleLoaded)
        )
    }

    private class StyleLoadedListener(
        private val embeddedStyle: String?,
        private val startedAt: Long,
        private val onStyleLoaded: (Style) -> Unit
    ) : Style.OnStyleLoaded {
        override fun onStyleLoaded(style: Style) {
            // The callback runs before the log, so the logged time includes the caller's work.
            onStyleLoaded.invoke(style)
            DebugLog.log("style loaded in ${(System.nanoTime() - startedAt) / 1_000_000} ms")
        }
    }

    /**
     * A null fix passes null coordinates to the builder. A missing or non-GeoJSON source makes
     * this a no-op.
     */
    fun updateMeSource(style: Style, location: Fix?) {
        (style.getSource(SRC_ME) as? GeoJsonSource)?.setGeoJson(
            GeoJsonBuilder.pointFeatureCollection(location?.lat, location?.lng, emptyMap())
        )
    }

    /**
     * The string is handed over unchecked, so it must already be valid GeoJSON.
     */
    fun updateAtmsSource(style: Style, json: String) {
        (style.getSource(SRC_ATMS) as? GeoJsonSource)?.setGeoJson(json)
    }

    /**
     * True unless the build fingerprint or a loadable Robolectric class marks a Robolectric run.
     * It is computed once at object init, but can be reassigned.
     */
    @Volatile
    var isNotRobolectric = !(Build.FINGERPRINT == "robolectric" || runCatching {
        Class.forName("org.robolectric.Robolectric"); true
    }.getOrElse { false })

    @Volatile
    private var cachedStyleJson: String? = null

    @Volatile
    private var cachedStyleOrigin = "none"

    /**
     * Set on the first persisting call and never reset.
     */
    @Volatile
    private var styleInitialized = false

    private const val STYLE_URL = "https://tiles.openfreemap.org/styles/positron"

    /**
     * Source and layer ids live in separate namespaces, so SRC_ME and LYR_ME can share the same
     * string.
     */
    private const val SRC_ATMS = "ck-atms"
    private const val SRC_LABEL = "ck-label"
    private const val SRC_ME = "ck-me"

    private const val LYR_ME_HALO = "ck-me-halo"
    private const val LYR_ME = "ck-me"
    private const val LYR_CLUSTER = "ck-cluster"
    private const val LYR_CLUSTER_COUNT = "ck-cluster-n"
    private const val LYR_PINS = "ck-pins"
    private const val LYR_LABEL = "ck-label"

    private const val LABEL_IMAGE = "ck-label-img"
}
