/*
 * Turns a geofence broadcast into a ListRefreshTask run on an IO coroutine, passing it the
 * transition type, the request ids of the triggering fences and the goAsync pending result.
 */
package online.alvovio.cashkaha.smart

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.atm2.ListRefreshTask
import com.google.android.gms.location.GeofencingEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Geofence transitions of AtmGeofenceManager's fences: an exit re-anchors, a dwell prompts. */
class GeofenceReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // fromIntent gives null for an intent that holds no geofencing event; such a broadcast is
        // dropped.
        val event = GeofencingEvent.fromIntent(intent) ?: return
        if (event.hasError()) return
        // A null list of triggering fences becomes an empty id list rather than failing.
        val ids = event.triggeringGeofences.orEmpty().map { it.requestId }
        // Taken only after the checks above, so an event that is dropped or has an error never
        // holds a broadcast open.
        val result = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            ListRefreshTask(context.applicationContext, event.geofenceTransition, ids, result)(this)
        }
    }
}
