package app.map2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import online.alvovio.cashkaha.CashkahaApp

suspend fun CoroutineScope.mapStyleStartupTask(app: CashkahaApp) {
    // A failure in MapLibre setup is swallowed, so the style still loads with a forced refresh.
    runCatching { withContext(Dispatchers.Main) { MapLibreSetupCoroutine(app) } }
    MapStyleLoader2.loadStyleJson(app = app, forceRefresh = true)
}
