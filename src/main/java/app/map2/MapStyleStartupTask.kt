/*
 * Sets up MapLibre and its ambient cache on the main thread, ignoring any failure, then loads the
 * style JSON with persistence on.
 */
package app.map2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import online.alvovio.cashkaha.CashkahaApp
import org.maplibre.android.MapLibre
import org.maplibre.android.offline.OfflineManager

suspend fun CoroutineScope.mapStyleStartupTask(app: CashkahaApp) {
    runCatching {
        withContext(Dispatchers.Main) {
            // MapLibre first, then the ambient tile cache capped at 52428800 bytes (50 MiB).
            MapLibre.getInstance(app)
            OfflineManager.getInstance(app).setMaximumAmbientCacheSize(52428800L, null)
        }
    }
    // This still runs when the setup block throws, because runCatching swallows the error.
    MapStyle.loadStyleJson(app, persist = true)
}
