/*
 * Runs the push messaging service under Robolectric against the in-memory API server. One saved
 * ATM is stored first. A new token must then be registered with that ATM's id, and a push must
 * notify only when it names a saved ATM, with the notification opening that ATM through the atm_id
 * extra.
 */
package online.alvovio.cashkaha.alerts

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import app.atm.AppHolder
import app.welvetro.LocalStore
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import online.alvovio.cashkaha.data.SavedAtm
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testutil.StandInServer

@RunWith(RobolectricTestRunner::class)
class CkMessagingServiceTest {
    @get:Rule val standIn = StandInServer()

    @Test fun newTokenRegistersAndMessagesAlertOnlyForSavedAtms() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        AppHolder.initialize(app)
        val deviceId = runBlocking {
            // The saved set is written before the service is built, and the registration's place
            // ids are expected to be exactly these keys.
            AppHolder.database.dataStore.edit {
                LocalStore.putSavedAtms(it, mapOf("stub-hdfc-mgroad" to
                    SavedAtm("stub-hdfc-mgroad", "HDFC Bank ATM", 21.5191, 70.4622, lastStatus = "no_cash")))
            }
            AppHolder.database.getOrCreateId()
        }
        val service = Robolectric.buildService(CkMessagingService::class.java).create().get()

        // The registration is read straight after onNewToken returns, and getValue throws if none
        // is kept under this device id.
        service.onNewToken("token-1")
        val reg = standIn.server.registrations.getValue(deviceId)
        assertEquals("token-1" to listOf("stub-hdfc-mgroad"), reg.token to reg.placeIds)
        assertEquals(true, reg.enabled)

        // stub-sbi-kalwa is not among the saved ATMs, so this push must post nothing.
        service.onMessageReceived(RemoteMessage(mapOf("place_id" to "stub-sbi-kalwa", "status" to "cash")))
        assertEquals(0, shadowOf(nm).size())
        service.onMessageReceived(RemoteMessage(mapOf("place_id" to "stub-hdfc-mgroad", "status" to "cash")))
        val note = shadowOf(nm).allNotifications.single()
        assertEquals("stub-hdfc-mgroad", shadowOf(note.contentIntent).savedIntent.getStringExtra("atm_id"))
    }
}
