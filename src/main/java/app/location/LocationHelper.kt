package app.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import app.atm.map.hasLocationPermission
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withTimeoutOrNull
import location.Fix

/**
 * The app's location source, over the platform's LocationManager. Every call gives null (or no
 * updates) without the location permission.
 */
class LocationHelper(val context: Context) {
    /**
     * The service is looked up on every use.
     */
    private val manager get() = context.getSystemService(LocationManager::class.java)

    /** The freshest last known fix of any provider. */
    @SuppressLint("MissingPermission")
    fun lastKnownLocation(): Fix? {
        if (!context.hasLocationPermission()) return null
        val m = manager ?: return null
        // A provider that throws is skipped. The newest fix by time wins, and no fix at all gives
        // null.
        return m.getProviders(true).mapNotNull { runCatching { m.getLastKnownLocation(it) }.getOrNull() }
            .maxByOrNull { it.time }?.toFix()
    }

    /** The last known fix, else the current one. */
    suspend fun fetchLastLocation(): Fix? = lastKnownLocation() ?: currentLocation()

    /** The next fix, bounded to 15 seconds, falling back to the last known one. */
    suspend fun currentLocation(): Fix? =
        withTimeoutOrNull(15_000) { updates().firstOrNull() } ?: lastKnownLocation()

    /** Location updates from every enabled provider, for as long as the flow is collected. */
    @SuppressLint("MissingPermission")
    fun updates(): Flow<Fix> {
        val m = manager
        if (!context.hasLocationPermission() || m == null) return emptyFlow()
        return callbackFlow {
            // trySend never suspends the main-looper callback. A fix the buffer can't take is
            // dropped.
            val listener = LocationListener { trySend(it.toFix()) }
            for (p in m.getProviders(true)) {
                // Updates come at most every 5 s or every 10 m moved. All providers feed the one
                // listener, so their fixes interleave.
                m.requestLocationUpdates(p, 5_000L, 10f, listener, Looper.getMainLooper())
            }
            // One removeUpdates stops every provider when the collector goes away.
            awaitClose { m.removeUpdates(listener) }
        }
    }

    /**
     * Accuracy is in metres, widened to Double.
     */
    private fun Location.toFix() = Fix(latitude, longitude, accuracy.toDouble())
}
