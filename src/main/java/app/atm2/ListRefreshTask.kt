package app.atm2

import android.content.BroadcastReceiver
import android.content.Context
import app.atm.AppHolder
import kotlinx.coroutines.CoroutineScope

class ListRefreshTask(
    private val context: Context,
    private val mode: Int,
    private val tags: List<String>,
    private val result: BroadcastReceiver.PendingResult,
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            // Set before either branch, since both managers may reach AppHolder.
            AppHolder.initialize(context)
            // Mode 2 with the refresh tag re-registers geofences; mode 4 prompts for the listed ATMs.
            when {
                // Mode 2 without the refresh tag, and any other mode, falls through and does
                // nothing.
                mode == 2 && tags.contains("__ck_refresh__") -> AtmGeofenceManager.refreshGeofences(context)
                mode == 4 -> SmartPromptManager.promptForAtm(context, tags, System.currentTimeMillis())
            }
        } finally {
            // Runs on every path, including unmatched modes and failures, so the pending broadcast
            // is always released.
            result.finish()
        }
    }

}
