/*
 * Runs AlertWorker directly through TestListenableWorkerBuilder against saved ATMs written into
 * the app's DataStore. It checks that a notification is posted only after a cash report changes a
 * saved ATM's status, and only once. The test server rule must be running, and AppHolder is
 * initialised before its DataStore is edited. The notification permission is granted beforehand so
 * that posting can succeed.
 */
package online.alvovio.cashkaha.alerts

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import app.atm.AppHolder
import app.welvetro.LocalStore
import kotlinx.coroutines.runBlocking
import online.alvovio.cashkaha.data.ReportRequest
import online.alvovio.cashkaha.data.SavedAtm
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testutil.StandInServer

@RunWith(RobolectricTestRunner::class)
class AlertWorkerTest {
    @get:Rule val standIn = StandInServer()

    @Test fun cashReportAtSavedAtmPostsOneAlertOnce() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        AppHolder.initialize(app)
        // Two saved stand-in ATMs without cash, "when cash" on for both.
        AppHolder.database.dataStore.edit {
            LocalStore.putSavedAtms(it, mapOf(
                "stub-hdfc-mgroad" to SavedAtm("stub-hdfc-mgroad", "HDFC Bank ATM", 21.5191, 70.4622, lastStatus = "no_cash"),
                "stub-nagrik-timbawadi" to SavedAtm("stub-nagrik-timbawadi", "Nagrik ATM", 21.5, 70.45, lastStatus = "unknown"),
            ))
        }
        // Builds a new worker for every run.
        val worker = { TestListenableWorkerBuilder<AlertWorker>(app).build() }
        // First run: no report has changed anything yet, so no notification is posted.
        assertEquals(ListenableWorker.Result.success(), worker().doWork())
        assertEquals(0, shadowOf(nm).size())

        // A cash report for one of the saved ATMs, posted through the app's own client with no
        // session.
        val sent = AppHolder.api.postReport(ReportRequest("stub-hdfc-mgroad", "cash", 21.5192, 70.4621, 10, "reporter-1"), null)
        assertEquals(true, sent.ok)
        assertEquals(ListenableWorker.Result.success(), worker().doWork())
        // single() means only that ATM alerts; the other saved ATM got no new report.
        val note = shadowOf(nm).allNotifications.single()
        // Tapping the notification opens the app with that ATM's id as the atm_id extra, the same
        // extra SaveSheetTest shows opening the save sheet.
        assertEquals("stub-hdfc-mgroad", shadowOf(note.contentIntent).savedIntent.getStringExtra("atm_id"))

        // Notifications are cleared, so any repeat alert from the third run would show here. None
        // appears, so the same report does not alert twice.
        nm.cancelAll()
        assertEquals(ListenableWorker.Result.success(), worker().doWork())
        assertEquals(0, shadowOf(nm).size())
    }
}
