// Stand-in for Play services' GeofencingEvent (com.google.android.gms.location), which is not served
// here. The stand-in GeofencingClient puts the event into the intent it sends.
package com.google.android.gms.location

import android.content.Intent

/** A geofence transition as read from the intent that delivered it. */
class GeofencingEvent private constructor(
    val geofenceTransition: Int,
    val triggeringGeofences: List<Geofence>?,
) {
    /**
     * Never an error here; Play services reports failures such as geofencing becoming unavailable
     * through these.
     */
    val errorCode: Int get() = 0
    fun hasError(): Boolean = false

    companion object {
        internal const val EXTRA_TRANSITION = "gms.geofence.transition"
        internal const val EXTRA_FENCES = "gms.geofence.fences"

        /** The event in [intent], or null when the intent carries none. */
        @JvmStatic
        fun fromIntent(intent: Intent): GeofencingEvent? {
            val transition = intent.getIntExtra(EXTRA_TRANSITION, -1)
            if (transition == -1) return null
            val fences = intent.getStringArrayListExtra(EXTRA_FENCES).orEmpty().map { line ->
                // requestId, lat, lng, radius, transitions, loitering delay; the id may hold tabs.
                val f = line.split('\t')
                val n = f.size
                Geofence.Builder().setRequestId(f.subList(0, n - 5).joinToString("\t"))
                    .setCircularRegion(f[n - 5].toDouble(), f[n - 4].toDouble(), f[n - 3].toFloat())
                    .setTransitionTypes(f[n - 2].toInt()).setLoiteringDelay(f[n - 1].toInt()).build()
            }
            return GeofencingEvent(transition, fences)
        }

        internal fun line(g: Geofence) =
            listOf(g.requestId, g.latitude, g.longitude, g.radius, g.transitionTypes, g.loiteringDelay).joinToString("\t")
    }
}
