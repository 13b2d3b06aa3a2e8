package app.atm

import android.content.Context
import app.location.LocationHelper
import app.welvetro.CashkahaApi
import online.alvovio.cashkaha.data.CacheStore

/**
 * App-scoped singletons: the local store, the location source and the web API client. Every
 * entry point (the app, workers, receivers, services) calls [initialize] first; later calls for
 * the same application keep what the first one made.
 */
object AppHolder {
    /**
     * Reading any of these before initialize throws UninitializedPropertyAccessException.
     */
    lateinit var database: CacheStore
        private set
    lateinit var locationHelper: LocationHelper
        private set
    internal lateinit var api: CashkahaApi
        private set
    private var app: Context? = null

    /**
     * Synchronized, so entry points starting together don't build two stores.
     */
    @Synchronized
    fun initialize(context: Context) {
        val app = context.applicationContext
        // The same application makes this a no-op. A different application context rebuilds all
        // three.
        if (this.app === app) return
        this.app = app
        database = CacheStore(app)
        locationHelper = LocationHelper(app)
        api = CashkahaApi()
    }
}
