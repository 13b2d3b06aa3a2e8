// Stand-in for Play services' Geofence (com.google.android.gms.location), which is not served here.
package com.google.android.gms.location

/** A circular region and the transitions that are reported for it. */
interface Geofence {
    val requestId: String
    val latitude: Double
    val longitude: Double
    val radius: Float
    val transitionTypes: Int
    val loiteringDelay: Int

    companion object {
        const val GEOFENCE_TRANSITION_ENTER = 1
        const val GEOFENCE_TRANSITION_EXIT = 2
        const val GEOFENCE_TRANSITION_DWELL = 4
        const val NEVER_EXPIRE = -1L
    }

    class Builder {
        private var requestId: String? = null
        private var lat = 0.0
        private var lng = 0.0
        private var radius = 0f
        private var transitions = 0
        private var loitering = 0

        fun setRequestId(requestId: String) = apply { this.requestId = requestId }
        fun setCircularRegion(latitude: Double, longitude: Double, radius: Float) =
            apply { lat = latitude; lng = longitude; this.radius = radius }
        /**
         * The duration is ignored in this stub, so a fence stays until removed. In Play services,
         * a fence is dropped once its expiration duration passes.
         */
        fun setExpirationDuration(durationMillis: Long) = apply { }
        fun setTransitionTypes(transitionTypes: Int) = apply { transitions = transitionTypes }
        fun setLoiteringDelay(loiteringDelayMs: Int) = apply { loitering = loiteringDelayMs }
        fun setNotificationResponsiveness(notificationResponsivenessMs: Int) = apply { }

        fun build(): Geofence = Fence(
            requireNotNull(requestId) { "Request ID not set." }, lat, lng, radius, transitions, loitering,
        )
    }

    private data class Fence(
        override val requestId: String,
        override val latitude: Double,
        override val longitude: Double,
        override val radius: Float,
        override val transitionTypes: Int,
        override val loiteringDelay: Int,
    ) : Geofence
}
