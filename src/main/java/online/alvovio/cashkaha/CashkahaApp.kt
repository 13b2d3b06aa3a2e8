package online.alvovio.cashkaha

import android.app.Application
import app.atm.AppHolder
import app.map2.mapStyleStartupTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** The application: sets up the app-scoped singletons before any screen or worker runs. */
class CashkahaApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Must run before anything below, or any screen or worker, uses AppHolder.
        AppHolder.initialize(this)
        // MapLibre, its tile cache and the map style, off the main thread; without MapLibre's
        // native code this fails softly and the osmdroid map is used.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch { mapStyleStartupTask(this@CashkahaApp) }
    }
}
