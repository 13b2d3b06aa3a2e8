package app.atm2

import android.content.BroadcastReceiver
import android.content.Context
import app.atm.AppHolder
import com.google.android.gms.location.Geofence
import kotlinx.coroutines.CoroutineScope

class ListRefreshTask(
    private val context: Context,
    private val transition: Int,
    private val fenceIds: List<String>,
    private val result: BroadcastReceiver.PendingResult,
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            // Set before either branch, since both managers may reach AppHolder.
            AppHolder.initialize(context)
            // An exit from the refresh fence re-registers geofences; a dwell prompts for the listed
            // ATMs.
            when {
                // An exit from any other fence, and any other transition, falls through and does
                // nothing.
                transition == Geofence.GEOFENCE_TRANSITION_EXIT && fenceIds.contains("__ck_refresh__") -> AtmGeofenceManager.refreshGeofences(context)
                transition == Geofence.GEOFENCE_TRANSITION_DWELL -> SmartPromptManager.promptForAtm(context, fenceIds, System.currentTimeMillis())
            }
        } finally {
            // Runs on every path, including unmatched transitions and failures, so the pending
            // broadcast is always released.
            result.finish()
        }
    }

}
