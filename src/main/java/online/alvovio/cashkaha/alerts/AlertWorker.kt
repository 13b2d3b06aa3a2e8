package online.alvovio.cashkaha.alerts

import app.alerts.AlertChecker
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.atm.AppHolder
import kotlinx.coroutines.flow.first
import online.alvovio.cashkaha.data.SavedAtm

/**
 * Background worker that fetches the ATMs around the user and passes them to the alert checker.
 */
class AlertWorker(
    ctx: Context,
    params: WorkerParameters,
) : CoroutineWorker(ctx, params) {

    /**
     * Every failure of the fetch or check yields a retry rather than a failure, so WorkManager
     * reschedules it.
     */
    override suspend fun doWork(): Result {
        // Initialise the app-scoped singletons.
        AppHolder.initialize(applicationContext)

        val database = AppHolder.database
        val state = database.savedState.first()
        // Nothing to check when no saved ATM has alerts on and the nearby alert is off.
        if (state.saved.values.none { it.on } && !state.nearAlert) return Result.success()

        // Poll around the stored location, else the centre of the saved ATMs, else a default.
        val (lat, lng) = database.getLocation()
            ?: state.saved.values.takeIf { it.isNotEmpty() }
                ?.let { it.map(SavedAtm::lat).average() to it.map(SavedAtm::lng).average() }
            ?: (21.5222 to 70.4579)

        return try {
            val response = AppHolder.api.fetchAtms(lat, lng, 300)
            // The location is read again here and may be null when the poll point came from the
            // saved-ATM centre or default.
            AlertChecker.checkAlerts(applicationContext, response.atms, database.getLocation())
            Result.success()
        } catch (t: Throwable) {
            Result.retry()
        }
    }
}
