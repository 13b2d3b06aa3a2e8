/*
 * Sends a status report for one ATM and then shows the outcome of that report. The app holder is
 * initialized first. The report result and the first saved state then feed the outcome display.
 * The pending broadcast is finished on every path, including failures.
 */
package app.atm2

import android.content.BroadcastReceiver
import android.content.Context
import app.atm.AppHolder
import app.map2.LocaleUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

class LocationUpdateTask(
    private val context: Context,
    private val atmId: String,
    private val name: String,
    private val lat: Double,
    private val lng: Double,
    private val status: String?,
    private val result: BroadcastReceiver.PendingResult,
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            AppHolder.initialize(context)
            val report = SmartPromptManager.sendReport(
                context,
                atmId,
                name,
                lat,
                lng,
                status,
            )

            // Takes only the first emitted state rather than collecting the flow.
            val state = AppHolder.database.savedState.first()
            // Falls back to the device language when no language is stored.
            SmartNotifier.showReportOutcome(
                context,
                state.lang.orEmpty().ifEmpty { LocaleUtils.currentLanguage() },
                atmId,
                report,
            )
        } finally {
            result.finish()
        }
    }

}
