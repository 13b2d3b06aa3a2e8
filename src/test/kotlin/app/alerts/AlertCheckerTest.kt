/*
 * Robolectric test of AlertChecker.checkAlerts. It stores saved ATMs in AppHolder's DataStore,
 * runs checks with new statuses, and reads the posted notifications from the shadow
 * NotificationManager. Each notification is named by the single extra of the intent it opens, so
 * "atm_id" marks a saved-ATM alert and "report_atm_id" marks a nearby one. Repeated checks show
 * that each change alerts once, because the checker stores the new status.
 */
package app.alerts

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import app.atm.AppHolder
import app.welvetro.LocalStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import online.alvovio.cashkaha.data.Atm
import online.alvovio.cashkaha.data.Details
import online.alvovio.cashkaha.data.SavedAtm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlertCheckerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * By default an ATM sits at 21.5222, 70.4579, which is exactly the `here` location used for
     * the nearby checks; the notes become the details' JSON array.
     */
    private fun atm(id: String, status: String, lat: Double = 21.5222, notes: List<String> = emptyList()) =
        Atm(id, "ATM $id", lat, 70.4579, status = status, details = Details(JsonArray(notes.map(::JsonPrimitive))))

    /** The alerts posted by one check (which starts with none shown), as "extra=ATM id" of the intents they open. */
    private fun check(atms: List<Atm>, location: Pair<Double, Double>? = null): Set<String> = runBlocking {
        // All notifications are cleared first, so the returned set holds only what this one call
        // posted.
        nm.cancelAll()
        AlertChecker.checkAlerts(app, atms, location)
        shadowOf(nm).allNotifications.map { n ->
            val intent = shadowOf(n.contentIntent).savedIntent
            // single() fails the test if an alert's intent carries anything but one extra.
            intent.extras!!.keySet().single().let { "$it=" + intent.getStringExtra(it) }
        }.toSet()
    }

    @Test fun eachSwitchAlertsOncePerChangeAndNearbyWithinRadius() = runBlocking {
        // Without this grant the checker could not post notifications and every set would be
        // empty.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        AppHolder.initialize(app)
        AppHolder.database.dataStore.edit {
            LocalStore.putSavedAtms(it, listOf(
                SavedAtm("cash", "A", 21.5, 70.4, lastStatus = "no_cash"),
                SavedAtm("out", "B", 21.5, 70.4, whenCash = false, whenOut = true, lastStatus = "cash"),
                SavedAtm("500", "C", 21.5, 70.4, whenCash = false, when500 = true, lastStatus = "cash"),
                SavedAtm("off", "D", 21.5, 70.4, on = false, lastStatus = "no_cash"),
                SavedAtm("quiet", "E", 21.5, 70.4, whenCash = false, lastStatus = "no_cash"),
            ).associateBy { it.id })
        }
        val changed = listOf(atm("cash", "cash"), atm("out", "no_cash"), atm("500", "cash", notes = listOf("500")),
            atm("off", "cash"), atm("quiet", "cash"))
        // A goes from no_cash to cash, B from cash to no_cash with whenOut, and C shows a 500 note
        // with when500; D is switched off and E has whenCash false, so neither alerts.
        assertEquals(setOf("atm_id=cash", "atm_id=out", "atm_id=500"), check(changed))
        // The same statuses again: nothing new; the changes were stored.
        assertEquals(emptySet<String>(), check(changed))
        // The new status is stored even for the switched-off ATM.
        assertEquals("cash", AppHolder.database.savedState.first().saved.getValue("off").lastStatus)
        // Cash gone and back at A alerts again.
        check(listOf(atm("cash", "no_cash")))
        assertEquals(setOf("atm_id=cash"), check(listOf(atm("cash", "cash"))))

        // Nearby: cash within 1 km (about 0.5 km away) alerts once; 3 km away does not.
        AppHolder.database.dataStore.edit { it[LocalStore.nearAlertKey] = true; it[LocalStore.nearKmKey] = 1f }
        // Distances from `here`: n1 is 0.0045° north, about 0.50 km; n2 is 0.027°, about 3.0 km;
        // n3 is about 0.09 km but has no cash.
        val near = listOf(atm("n1", "cash", 21.5267), atm("n2", "cash", 21.5492), atm("n3", "no_cash", 21.5230))
        val here = 21.5222 to 70.4579
        assertEquals(setOf("report_atm_id=n1"), check(near, here))
        assertEquals(emptySet<String>(), check(near, here))
        // n3 now has cash, so it alerts once.
        assertEquals(setOf("report_atm_id=n3"), check(listOf(atm("n3", "cash", 21.5230)), here))
        // Without a location the nearby alert is not checked.
        assertEquals(emptySet<String>(), check(listOf(atm("n4", "cash", 21.5230))))
    }
}
