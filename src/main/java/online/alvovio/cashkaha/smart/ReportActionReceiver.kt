/*
 * Reads the ATM id, name, coordinates and status from the action intent's extras and sends them to
 * LocationUpdateTask on an IO coroutine, together with the goAsync pending result.
 */
package online.alvovio.cashkaha.smart

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.atm2.LocationUpdateTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** A report action of the smart prompt (SmartNotifier.reportPendingIntent): sends the report. */
class ReportActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Without an "atm" extra nothing is sent and goAsync is not called.
        val atmId = intent.getStringExtra("atm") ?: return
        val result = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            // A missing name becomes "", missing coordinates become 0.0 and a missing status stays
            // null; the task gets these values as they are.
            LocationUpdateTask(
                context.applicationContext, atmId, intent.getStringExtra("name").orEmpty(),
                intent.getDoubleExtra("lat", 0.0), intent.getDoubleExtra("lng", 0.0),
                intent.getStringExtra("status"), result,
            )(this)
        }
    }
}
