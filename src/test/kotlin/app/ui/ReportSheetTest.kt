/*
 * Tests of reporting. ReportSheetTest opens MainActivity through a report deep link, sends a cash
 * report with two notes through the sheet, and checks that the ATM's row takes the new status and
 * report count and keeps the user's own report. ReportOutcomeTest calls
 * AtmMapViewModel.submitReport directly and walks through its outcomes: no location, too far, ok,
 * rate limited, unknown ATM, a rejected session that is dropped and the report sent again, and a
 * stopped server. setFix supplies each report's location.
 */
package app.ui

import android.Manifest
import android.app.Application
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.atm.AppHolder
import app.atm.AtmMapViewModel
import app.atm.AtmMapViewModel.ReportOutcome
import app.welvetro.LocalStore
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.runBlocking
import online.alvovio.cashkaha.MainActivity
import online.alvovio.cashkaha.data.Atm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testutil.StandInServer
import testutil.waitPumping

/**
 * Starts at the test's start time and only grows, so each location set later is newer than the one
 * before.
 */
private var fixTime = System.currentTimeMillis()

/** Grants the location permission and makes (lat, lng) the newest last known GPS fix. */
private fun setFix(lat: Double, lng: Double) {
    val app = ApplicationProvider.getApplicationContext<Application>()
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    val lm = shadowOf(app.getSystemService(LocationManager::class.java))
    lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    // Each call stamps a later time, so the app takes this location as the newest last known one,
    // with 10 m accuracy.
    lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lng; accuracy = 10f; time = ++fixTime
    })
}

@RunWith(RobolectricTestRunner::class)
class ReportSheetTest {
    private val standIn = StandInServer()
    /**
     * An empty compose rule, because the activity is launched below by ActivityScenario with the
     * deep-link intent.
     */
    private val compose = createEmptyComposeRule()

    @get:Rule val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    private fun waitForText(text: String) =
        compose.waitPumping(10_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Sets a fixed screen size and density for this test.
     */
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    @Test fun goodReportFromDeepLinkChangesTheAtmStatus() {
        // The user is placed exactly at HDFC's coordinates, so the report passes the distance
        // check.
        setFix(21.5191, 70.4622)
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .putExtra("report_atm_id", "stub-hdfc-mgroad")
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            lateinit var vm: AtmMapViewModel
            scenario.onActivity { vm = ViewModelProvider(it)[AtmMapViewModel::class.java] }
            waitForText("Report cash status")
            waitForText("within 300 m")
            compose.onNodeWithText("Cash available").performClick()
            // A tap on the sheet's blank side (left of the button) leaves it open; then two notes.
            compose.onNodeWithTag("submit").performTouchInput { click(Offset(-30f, centerY)) }
            compose.onNodeWithText("\u20b9100").performClick()
            compose.onNodeWithText("\u20b9500").performClick()
            compose.onNodeWithTag("submit").performClick()
            waitForText("Thanks for reporting!")
            compose.onNodeWithText("You reported: Cash available").assertExists()
            compose.waitPumping(10_000) {
                // The server counts the new report, so HDFC shows cash with two reports once the
                // refreshed list arrives.
                vm.uiState.value.rows.any { it.atm.placeId == "stub-hdfc-mgroad" && it.atm.status == "cash" && it.atm.nReports == 2 }
            }
            val atm = vm.uiState.value.rows.first { it.atm.placeId == "stub-hdfc-mgroad" }.atm
            // The report is kept in "my reports" and laid over the fetched ATM.
            assertEquals("cash", atm.myReportStatus)
            // The chosen notes, in the order they were tapped, are laid over the fetched ATM's
            // details.
            assertEquals(listOf("100", "500"), atm.details?.denominations())
            compose.onNodeWithText("Done").performClick()
            // Done closes the sheet and the map is shown again.
            compose.waitPumping(10_000) { compose.onAllNodesWithTag("map").fetchSemanticsNodes().isNotEmpty() }
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class ReportOutcomeTest {
    private val standIn = StandInServer()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    @Test fun submitReportOutcomes() {
        val vm = ViewModelProvider(compose.activity)[AtmMapViewModel::class.java]
        // Two stand-in ATMs (stubs/server/atms.json).
        val sbi = Atm(placeId = "stub-sbi-kalwa", name = "SBI ATM", lat = 21.5236, lng = 70.4601)
        val hdfc = Atm(placeId = "stub-hdfc-mgroad", name = "HDFC Bank ATM", lat = 21.5191, lng = 70.4622)
        // Run off the main thread, as the sheet's coroutine leaves it free, while the main looper runs.
        fun <T> offMain(block: suspend () -> T): T {
            // Runs the block on a common-pool thread while waitPumping keeps the main looper
            // running, so work the submission posts to the main thread can still be done; it waits
            // up to 30 s.
            val result = CompletableFuture.supplyAsync { runBlocking { block() } }
            compose.waitPumping(30_000) { result.isDone }
            return result.get()
        }
        // Each submission reports "cash" with a 100 note for the given ATM.
        fun submit(atm: Atm) = offMain { vm.submitReport(atm, "cash", listOf("100"), null, true) }

        // No location has been set yet, so the report cannot be checked against the ATM.
        assertEquals(ReportOutcome.NoLocation, submit(sbi))
        // 0.01° of latitude is about 1112 m, which falls in the 1000–1200 m range checked below.
        setFix(sbi.lat + 0.01, sbi.lng)
        val far = submit(sbi) as ReportOutcome.TooFar
        assertTrue(far.distM in 1000.0..1200.0)
        setFix(sbi.lat, sbi.lng)
        assertTrue(submit(sbi) is ReportOutcome.Ok)
        // An immediate second report on the same ATM is refused with the value 10.
        assertEquals(ReportOutcome.RateLimited(10), submit(sbi))
        // The server does not know this place id and answers with the error code that Failed
        // carries.
        assertEquals(ReportOutcome.Failed("unknown_atm"), submit(sbi.copy(placeId = "stub-none")))

        // A session the server rejects is dropped and the report goes again without it.
        offMain { AppHolder.database.dataStore.edit { it[LocalStore.sessionTokenKey] = "stale" } }
        setFix(hdfc.lat, hdfc.lng)
        assertTrue(submit(hdfc) is ReportOutcome.Ok)
        // After that report the stored session token is gone.
        assertNull(offMain { AppHolder.database.getSessionToken() })

        standIn.server.stop()
        // With the server stopped the request cannot connect, which gives NetworkError.
        assertEquals(ReportOutcome.NetworkError, submit(hdfc))
    }
}
