/*
 * Re-registers the ATM geofences when invoked, then finishes the broadcast's pending result
 * whether the refresh succeeds or throws.
 */
package app.atm2

import android.content.BroadcastReceiver
import android.content.Context
import kotlinx.coroutines.CoroutineScope

class BootRefreshTask(
    private val context: Context,
    private val result: BroadcastReceiver.PendingResult,
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            AtmGeofenceManager.refreshGeofences(context)
        } finally {
            result.finish()
        }
    }

}
