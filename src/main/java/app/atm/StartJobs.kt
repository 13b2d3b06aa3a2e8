package app.atm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Application
import androidx.core.app.NotificationManagerCompat
import androidx.datastore.preferences.core.edit
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import app.welvetro.LocalStore
import java.util.concurrent.TimeUnit
import online.alvovio.cashkaha.alerts.AlertWorker
import app.welvetro.MeFetcher
import app.welvetro.SessionReset
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import online.alvovio.cashkaha.R

/** The view model's start-up and background jobs, each launched in its scope. */

/** Shows the ATMs of the last fetch before the network answers, then fetches. */
class PinLoader(private val viewModel: AtmMapViewModel) {
    suspend fun run() {
        val cache = AppHolder.database.getAtmCache()
        // The cache is shown only while no rows exist, so it never overwrites the answer of a
        // fetch that came first.
        if (cache != null && viewModel.uiState.value.rows.isEmpty()) {
            viewModel.uiState.update {
                it.copy(radiusM = cache.radiusM, accCapM = cache.accCapM, recentReports = cache.recent)
            }
            viewModel.updateAtms(cache.atms)
        }
        // The fetch runs whether or not a cache was found.
        viewModel.refreshAtms()
    }
}

/** Loads the stored sign-in state and, with a session, the account from /api/me. */
class RefreshMeJob(private val viewModel: AtmMapViewModel) {
    suspend fun run() {
        val db = AppHolder.database
        val prefs = db.dataStore.data.first()
        // The server state is set before the token check, so it is shown even when there is no
        // session.
        viewModel.uiState.update { it.copy(server = prefs[LocalStore.gServerKey]) }
        val token = prefs[LocalStore.sessionTokenKey] ?: return
        // A null answer leaves both the session and the account as they were.
        val me = MeFetcher(AppHolder.api, db.getOrCreateId(), token).fetch() ?: return
        // A rejected session is dropped, so later calls go without it.
        if (me.unauthorized) {
            db.dataStore.edit { SessionReset(it) }
            viewModel.uiState.update { it.copy(server = null, account = null) }
        } else {
            viewModel.uiState.update { it.copy(account = me) }
        }
    }
}

/** Creates the notification channels the app posts to. */
class ChannelSetupJob(private val viewModel: AtmMapViewModel) {
    fun run() {
        val app = viewModel.getApplication<Application>()
        val manager = NotificationManagerCompat.from(app)
        // Creating a channel that already exists changes at most its name, never the importance
        // the user chose. The ids must match the ones the notifications post to.
        manager.createNotificationChannel(
            NotificationChannel("alerts", app.getString(R.string.channel_alerts), NotificationManager.IMPORTANCE_DEFAULT)
        )
        manager.createNotificationChannel(
            NotificationChannel("smart_prompt", app.getString(R.string.channel_smart), NotificationManager.IMPORTANCE_HIGH)
        )
    }
}

/**
 * Schedules [AlertWorker] every 15 minutes with network (kept if already scheduled). Skipped where
 * WorkManager is not initialised (its start-up initializer does not run under Robolectric).
 */
class AlertScheduleJob(private val viewModel: AtmMapViewModel) {
    fun run() {
        if (!WorkManager.isInitialized()) return
        // 15 minutes is WorkManager's smallest periodic interval. With KEEP, a changed request
        // never replaces one that is already scheduled.
        val request = PeriodicWorkRequestBuilder<AlertWorker>(15, TimeUnit.MINUTES)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        WorkManager.getInstance(viewModel.getApplication<Application>())
            .enqueueUniquePeriodicWork("alerts", ExistingPeriodicWorkPolicy.KEEP, request)
    }
}

/** Refetches the ATMs every five minutes while the view model lives. */
class PeriodicRefresher(private val viewModel: AtmMapViewModel) {
    suspend fun run() {
        while (true) {
            // The delay comes first, so the first forced refresh is five minutes after start.
            // Cancelling the scope ends the loop at the delay.
            delay(5 * 60_000L)
            viewModel.refreshAtms(force = true)
        }
    }
}

/** Stores the switches that were given: notifications, cash-nearby alerts and smart prompts. */
class SaveToggles(private val notifOn: Boolean?, private val nearAlert: Boolean?, private val smartPrompt: Boolean?) {
    suspend fun run() {
        AppHolder.database.dataStore.edit { prefs ->
            notifOn?.let { prefs[LocalStore.notifOnKey] = it }
            nearAlert?.let { prefs[LocalStore.nearAlertKey] = it }
            smartPrompt?.let { prefs[LocalStore.smartPromptKey] = it }
        }
    }
}
