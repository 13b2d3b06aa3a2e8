// Stand-in for Play services' GeofencingRequest (com.google.android.gms.location), which is not
// served here.
package com.google.android.gms.location

/** The geofences of one registration and the transitions reported right away for them. */
class GeofencingRequest private constructor(val geofences: List<Geofence>, val initialTrigger: Int) {
    class Builder {
        private val fences = ArrayList<Geofence>()
        private var initialTrigger = 0

        fun setInitialTrigger(initialTrigger: Int) = apply { this.initialTrigger = initialTrigger }
        fun addGeofences(geofences: List<Geofence>) = apply { fences.addAll(geofences) }
        fun build(): GeofencingRequest {
            require(fences.isNotEmpty()) { "No geofence has been added to this request." }
            return GeofencingRequest(fences.toList(), initialTrigger)
        }
    }
}
