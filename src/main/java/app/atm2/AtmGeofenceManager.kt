/*
 * Keeps Google Play geofences anchored on the user's position so that dwelling near an ATM or
 * leaving the area is delivered to GeofenceReceiver. refreshGeofences finds an anchor point and an
 * ATM list, each with a fallback, then hands them to registerGeofences. That method clears the
 * previous set and registers up to 20 dwell fences plus one exit fence. Every add and remove uses
 * the same PendingIntent from geofencePendingIntent, which is what lets a later removal find the
 * fences an earlier call added.
 */
package app.atm2

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import app.atm.AppHolder
import app.atm.map.hasLocationPermission
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeout
import online.alvovio.cashkaha.data.Atm
import online.alvovio.cashkaha.smart.GeofenceReceiver
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object AtmGeofenceManager {
    private const val MAX_ATMS_TO_WATCH = 20
    private const val REFRESH_RADIUS_M = 1500f
    /**
     * Geofencing writes the event data into the intent, so from Android 12 on the PendingIntent
     * has to be mutable. The fixed request code keeps it the same PendingIntent across calls.
     */
    fun geofencePendingIntent(context: Context): PendingIntent =
        PendingIntent.getBroadcast(
            context, /* requestCode = */ 7101,
            Intent(context, GeofenceReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    PendingIntent.FLAG_MUTABLE else 0)
        )

    /**
     * Re-anchor geofences around the user's current (or last stored) location.
     * Idempotent — removes previous geofences first. No-op without ACCESS_BACKGROUND_LOCATION.
     * @return number of ATM geofences registered.
     */
    suspend fun refreshGeofences(context: Context): Int {
        AppHolder.initialize(context)
        val store = AppHolder.database
        // Returning here leaves any existing geofences registered.
        if (!store.savedState.first().smartOn) return 0          // disabled → leave geofences untouched
        // fresh fix within 20 s, else the stored location
        val loc = runCatching {
            // A timeout or any error becomes null through runCatching, so the stored location is
            // used instead. With neither available, no geofences are set.
            withTimeout(20_000) { AppHolder.locationHelper.currentLocation() }
        }.getOrNull()?.let { Pair(it.lat, it.lng) } ?: store.getLocation() ?: return 0
        val (lat, lon) = loc
        val atms = runCatching {
            // A failed fetch falls back to the cached ATM list.
            AppHolder.api.fetchAtms(lat, lon, /* limit = */ 300)
        }.getOrNull()?.atms ?: store.getAtmCache()?.atms ?: return 0
        return registerGeofences(context, atms, lat, lon)
    }

    /** Register dwell geofences for up to 20 ATMs within 5 km nearest (lat,lon) + one refresh geofence. */
    suspend fun registerGeofences(context: Context, atms: List<Atm>, lat: Double, lon: Double): Int {
        if (!context.hasLocationPermission() ||
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) !=
                PackageManager.PERMISSION_GRANTED
        ) return 0
        val client = LocationServices.getGeofencingClient(context)
        // A failed removal is ignored, and registration still goes ahead.
        runCatching { client.removeGeofences(geofencePendingIntent(context)).await() } // idempotent

        // Duplicates by placeId keep their first entry. haversine returns kilometres, so 5.0 means
        // 5 km. For example, 35 ATMs within range are cut to the 20 closest.
        val nearest = atms.distinctBy { it.placeId }
            .map { it to haversine(lat, lon, it.lat, it.lng) }
            .filter { it.second <= 5.0 }
            .sortedBy { it.second }
            .take(MAX_ATMS_TO_WATCH)
            .map { it.first }
        // With no ATM within 5 km only the refresh fence is set, so a move still re-anchors.

        val atmFences = nearest.map { atm ->
            Geofence.Builder()
                .setRequestId(atm.placeId)
                .setCircularRegion(atm.lat, atm.lng, /* radiusM = */ 60f)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_DWELL)
                .setLoiteringDelay(120_000)          // 2 min
                .setNotificationResponsiveness(60_000)
                .build()
        }
        // The 1500 m exit fence around the anchor point reports when the user leaves the area,
        // through the same PendingIntent.
        val refresh = Geofence.Builder()
            .setRequestId("__ck_refresh__")
            .setCircularRegion(lat, lon, REFRESH_RADIUS_M)
            .setExpirationDuration(Geofence.NEVER_EXPIRE)
            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)   // exit (leaving area)
            .build()

        // With an initial trigger of 0, being inside a fence at registration time fires nothing.
        val request = GeofencingRequest.Builder()
            .setInitialTrigger(0)
            .addGeofences(atmFences + refresh)
            .build()
        // The count includes only ATM fences, not the refresh fence. If adding fails, the result
        // is 0, and the old fences are already gone.
        return runCatching {
            client.addGeofences(request, geofencePendingIntent(context)).await()
            nearest.size
        }.getOrDefault(0)
    }

    /** Remove all Cashkaha geofences. */
    suspend fun removeGeofences(context: Context) {
        // Failures are swallowed, so callers get no signal.
        runCatching {
            LocationServices.getGeofencingClient(context)
                .removeGeofences(geofencePendingIntent(context)).await()
        }
    }

    /**
     * Returns the great-circle distance in kilometres, using an Earth radius of 6371 km. For
     * example, a latitude difference of 0.045° gives 0.045 × π/180 × 6371 ≈ 5.0 km.
     */
    private fun haversine(aLat: Double, aLon: Double, bLat: Double, bLon: Double): Double {
        val r = 6371.0
        val dLat = Math.toRadians(bLat - aLat)
        val dLon = Math.toRadians(bLon - aLon)
        val la1 = Math.toRadians(aLat); val la2 = Math.toRadians(bLat)
        val h = sin(dLat / 2) * sin(dLat / 2) +
                cos(la1) * cos(la2) * sin(dLon / 2) * sin(dLon / 2)
        return 2 * r * asin(sqrt(h))
    }
}
