/*
 * Handles the boot-completed broadcast by running BootRefreshTask on an IO coroutine, passing it
 * the pending result from goAsync.
 */
package online.alvovio.cashkaha.smart

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.atm2.BootRefreshTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** After a reboot the device has dropped every geofence: set them again. */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Any other action is ignored before goAsync, so no broadcast is held open for it.
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        // goAsync keeps the broadcast pending after onReceive returns; the result goes to the
        // task, which runs after this method has returned.
        val result = goAsync()
        CoroutineScope(Dispatchers.IO).launch { BootRefreshTask(context.applicationContext, result)(this) }
    }
}
