// Stand-in for Play services' GeofencingClient (com.google.android.gms.location), which is not served
// here. It keeps the registered geofences and their PendingIntent per application, as the device's
// location service would; a caller (a test or the start command) plays the device and reports a
// transition through deliverTransition.
package com.google.android.gms.location

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.google.android.gms.tasks.Task
import java.util.WeakHashMap

class GeofencingClient internal constructor(context: Context) {
    private val app: Context = context.applicationContext

    /** Registers the request's geofences; one with a request id already registered replaces it. */
    fun addGeofences(request: GeofencingRequest, pendingIntent: PendingIntent): Task<Void> {
        synchronized(registry) {
            val fences = registry.getOrPut(app) { LinkedHashMap() }
            for (g in request.geofences) fences[g.requestId] = Registered(g, pendingIntent)
        }
        // Always a finished success, and the initial trigger is ignored; Play services completes
        // later, can fail, and reports initial transitions.
        return Task(null)
    }

    /** Drops every geofence registered with [pendingIntent]. */
    fun removeGeofences(pendingIntent: PendingIntent): Task<Void> {
        synchronized(registry) { registry[app]?.values?.removeAll { it.pendingIntent == pendingIntent } }
        return Task(null)
    }

    private class Registered(val geofence: Geofence, val pendingIntent: PendingIntent)

    companion object {
        private val registry = WeakHashMap<Context, LinkedHashMap<String, Registered>>()

        /** The geofences registered in [context]'s application, in registration order. */
        @JvmStatic
        fun registeredGeofences(context: Context): List<Geofence> =
            synchronized(registry) { registry[context.applicationContext]?.values?.map { it.geofence }.orEmpty() }

        /**
         * Reports [transition] (a Geofence.GEOFENCE_TRANSITION_* value) of the geofence [requestId] as
         * the device would: its PendingIntent is sent with the event that GeofencingEvent.fromIntent
         * reads. False when no geofence of that id is registered for that transition.
         */
        @JvmStatic
        fun deliverTransition(context: Context, requestId: String, transition: Int): Boolean {
            val reg = synchronized(registry) { registry[context.applicationContext]?.get(requestId) }
            if (reg == null || reg.geofence.transitionTypes and transition == 0) return false
            val event = Intent()
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putStringArrayListExtra(GeofencingEvent.EXTRA_FENCES, arrayListOf(GeofencingEvent.line(reg.geofence)))
            reg.pendingIntent.send(context, 0, event)
            return true
        }
    }
}
