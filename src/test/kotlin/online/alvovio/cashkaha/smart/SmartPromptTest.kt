/*
 * Drives the smart prompt feature under Robolectric with the device placed at the SBI ATM of the
 * seed data. The first class checks that the app's start fences nearby ATMs and that a dwell
 * raises a prompt whose Cash action reaches the API server as a report. The second class checks
 * the on/off setting, the boot re-arm, the once-per-window rule and the re-anchor-only case. Rule
 * chains set up the server first, then the stored state and GPS fix, then the activity. Fences are
 * read and transitions delivered through GeofencingClient's static helpers.
 */
package online.alvovio.cashkaha.smart

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import app.atm.AppHolder
import app.atm2.AtmGeofenceManager
import app.atm2.SmartPromptManager
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import online.alvovio.cashkaha.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testutil.StandInServer
import app.welvetro.LocalStore

/** The device at the SBI ATM of the seed data, with location, background location and notifications granted. */
private class AtTheAtm(private val smartOn: Boolean) : ExternalResource() {
    /**
     * In SmartPromptTest this runs before the compose rule starts MainActivity, so the setting,
     * last position and permissions are in place at the app's start.
     */
    override fun before() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS,
        )
        runBlocking {
            AppHolder.database.dataStore.edit {
                it[LocalStore.smartPromptKey] = smartOn
                // These are the same coordinates as the GPS fix, so the stored and live positions
                // agree.
                it[LocalStore.lastLatKey] = 21.5236
                it[LocalStore.lastLngKey] = 70.4601
            }
        }
        fix()
    }
}

private val app get() = ApplicationProvider.getApplicationContext<Application>()

/** Reports the device's position at the SBI ATM, as the GPS would. */
private fun fix() {
    val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
        latitude = 21.5236; longitude = 70.4601; accuracy = 10f; time = System.currentTimeMillis()
    })
}

/** Waits for [cond] while the GPS keeps reporting and the main looper runs the broadcasts. */
private fun await(cond: () -> Boolean) {
    // Gives up after 20 seconds; check then throws IllegalStateException with the message timed
    // out.
    val end = System.currentTimeMillis() + 20_000
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // Each pass reports the fix again, runs what is queued on the main looper and sleeps 20 ms
        // so work on other threads can move on.
        fix()
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

private fun smartNotes(): List<Notification> =
    shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .filter { it.channelId == "smart_prompt" }

/**
 * A notification without text gives the string null here rather than throwing.
 */
private fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT).toString()

private fun fences() = GeofencingClient.registeredGeofences(app).map { it.requestId }

@RunWith(RobolectricTestRunner::class)
class SmartPromptTest {
    private val standIn = StandInServer()
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The server rule is outermost, so it is up before the setting is stored and the activity
     * starts, and it stops last.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(standIn).around(AtTheAtm(smartOn = true)).around(compose)

    private fun sbi() = runBlocking { AppHolder.api.fetchAtms(21.5236, 70.4601, 300) }.atms.first { it.placeId == "stub-sbi-kalwa" }

    @Test fun dwellPromptsAndCashActionReports() {
        // The app's start sets the fences round the nearest ATMs (the SBI first) and the re-anchor fence.
        await { fences().isNotEmpty() }
        assertEquals("stub-sbi-kalwa", fences().first())
        assertTrue("__ck_refresh__" in fences() && fences().size <= 21)
        val before = sbi().nReports

        // deliverTransition is false unless a fence with this id was registered with dwell among
        // its transitions.
        assertTrue(GeofencingClient.deliverTransition(app, "stub-sbi-kalwa", Geofence.GEOFENCE_TRANSITION_DWELL))
        await { smartNotes().isNotEmpty() }
        val prompt = smartNotes().single()
        assertEquals("Is there cash at SBI ATM?", prompt.text())
        assertEquals(listOf("Cash", "No cash", "Not working"), prompt.actions.map { it.title.toString() })

        // Sends the Cash action's PendingIntent, as a tap on it would.
        prompt.actions[0].actionIntent.send()
        // single() throws while both the prompt and the answer notice show, so the wait also
        // checks that one replaces the other.
        await { smartNotes().single().text() != prompt.text() }
        // The answer's notice takes the prompt's place; the stand-in server counts the cash report.
        assertEquals("Thanks! Your report for SBI ATM is in.", smartNotes().single().text())
        val after = sbi()
        assertEquals(before + 1, after.nReports)
        assertEquals("cash", after.status)
        // The server gives whole minutes since the deciding report, so a report made moments ago
        // reads 0.
        assertEquals(0, after.minsAgo)
    }
}

@RunWith(RobolectricTestRunner::class)
class SmartPromptRulesTest {
    /**
     * There is no compose rule here, so MainActivity never starts and fences come only from the
     * calls and the boot broadcast below.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(StandInServer()).around(AtTheAtm(smartOn = false))

    @Test fun settingWindowAndBootRearm() {
        // Off: nothing is set, and a dwell finds no fence to report.
        assertEquals(0, runBlocking { AtmGeofenceManager.refreshGeofences(app) })
        assertTrue(fences().isEmpty())
        assertFalse(GeofencingClient.deliverTransition(app, "stub-sbi-kalwa", Geofence.GEOFENCE_TRANSITION_DWELL))

        // On (stored only), after a reboot the boot receiver sets the fences.
        runBlocking { AppHolder.database.dataStore.edit { it[LocalStore.smartPromptKey] = true } }
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        await { fences().isNotEmpty() }
        assertEquals("stub-sbi-kalwa", fences().first())

        // One prompt per ATM within the window; the log keeps it.
        val t0 = System.currentTimeMillis()
        val nm = app.getSystemService(NotificationManager::class.java)
        runBlocking { SmartPromptManager.promptForAtm(app, listOf("stub-sbi-kalwa"), t0) }
        assertEquals(1, smartNotes().size)
        // Cleared so that the next count shows only what the following call posts.
        nm!!.cancelAll()
        // Ten minutes after t0 is inside the window, so nothing is posted. At exactly
        // PROMPT_WINDOW_MS after t0, a prompt is allowed again.
        runBlocking { SmartPromptManager.promptForAtm(app, listOf("stub-sbi-kalwa"), t0 + 10 * 60_000) }
        assertTrue(smartNotes().isEmpty())
        runBlocking { SmartPromptManager.promptForAtm(app, listOf("stub-sbi-kalwa"), t0 + SmartPromptManager.PROMPT_WINDOW_MS) }
        assertEquals(1, smartNotes().size)
        val log = runBlocking { SmartPromptManager.promptLog(AppHolder.database.dataStore.data.first()) }
        // Only the latest prompt is kept: the t0 entry is gone and the suppressed call added none.
        assertEquals(listOf(t0 + SmartPromptManager.PROMPT_WINDOW_MS), log.map { it.at })

        // With no ATM within 5 km only the re-anchor fence is set.
        assertEquals(0, runBlocking { AtmGeofenceManager.registerGeofences(app, AppHolder.api.fetchAtms(21.5236, 70.4601, 300).atms, 21.6, 70.46) })
        assertEquals(listOf("__ck_refresh__"), fences())

        // Off again removes the fences.
        runBlocking { SmartPromptManager.setEnabled(app, false) }
        assertTrue(fences().isEmpty())
    }
}
