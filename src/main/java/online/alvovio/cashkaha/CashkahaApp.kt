package online.alvovio.cashkaha

import android.app.Application
import app.atm.AppHolder

/** The application: sets up the app-scoped singletons before any screen or worker runs. */
class CashkahaApp : Application() {
    override fun onCreate() {
        super.onCreate()
        AppHolder.initialize(this)
    }
}
