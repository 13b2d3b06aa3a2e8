/*
 * Compose UI tests of the ATM detail screen in MainActivity against StandInServer. openDetail
 * waits until the view model has the ATM, switches to the Nearby tab and taps its row. The tests
 * then check the shown status, reports and services, the share and directions intents, the Save
 * toggle and Back. They also check the last-report fallback for an unknown status and the retry
 * after a failed reports request.
 */
package app.ui

import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import app.atm.AtmMapViewModel
import online.alvovio.cashkaha.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testutil.StandInServer
import testutil.waitPumping

@RunWith(RobolectricTestRunner::class)
class AtmDetailTest {
    private val standIn = StandInServer()
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The server rule wraps the compose rule, so it is up before MainActivity starts.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    /**
     * A getter, so each use asks the current activity's ViewModelProvider, which returns its
     * stored AtmMapViewModel.
     */
    private val vm get() = ViewModelProvider(compose.activity)[AtmMapViewModel::class.java]

    private fun openDetail(id: String) {
        // The row must be in the view model's state before the Nearby tab can show it.
        compose.waitPumping(10_000) { vm.uiState.value.rows.any { it.atm.placeId == id } }
        compose.onNodeWithTag("tab:nearby").performClick()
        compose.waitPumping(10_000) { compose.onAllNodesWithTag("row:$id").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("row:$id").performClick()
    }

    /**
     * substring = true lets a shorter text match a longer label.
     */
    private fun waitForText(text: String) =
        compose.waitPumping(10_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test fun detailShowsAtmAndReportsSharesDirectsAndSaves() {
        openDetail("stub-sbi-kalwa")
        waitForText("Cash available \u00b7 \u20b9100, \u20b9500")
        compose.onNodeWithText("SBI ATM, Kalwa Chowk, Junagadh").assertExists()
        compose.onNodeWithText("2 reports \u00b7 25 min ago").assertExists()
        compose.onNodeWithText("\u2713 Verified user").assertExists()
        compose.onNodeWithText("Cash deposit (CDM)").assertExists()
        compose.onNodeWithText("UPI cash withdrawal").assertExists()
        // The "✓ Available" label is expected exactly twice on this ATM's screen.
        assertEquals(2, compose.onAllNodesWithText("\u2713 Available").fetchSemanticsNodes().size)

        val app = shadowOf(compose.activity.application)
        compose.onNodeWithContentDescription("Share").performClick()
        // Share starts a chooser, and the intent that carries the text is its EXTRA_INTENT.
        val share = app.nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The shared text is the name, a middle dot and the area, then a maps search link with
        // both coordinates written to six decimals.
        assertEquals(
            "SBI ATM \u00b7 Kalwa Chowk, Junagadh\nhttps://www.google.com/maps/search/?api=1&query=21.523600,70.460100",
            share.getStringExtra(Intent.EXTRA_TEXT)
        )
        compose.onNodeWithText("Directions").performClick()
        val directions = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, directions.action)
        // Directions opens an ACTION_VIEW whose URL ends with the ATM's coordinates as the
        // destination.
        assertTrue(directions.dataString!!.endsWith("destination=21.523600,70.460100"))

        compose.onNodeWithContentDescription("Save").performClick()
        compose.waitPumping(5_000) { vm.uiState.value.favorites.containsKey("stub-sbi-kalwa") }
        // A second tap on Save removes the ATM from the favourites again.
        compose.onNodeWithContentDescription("Save").performClick()
        compose.waitPumping(5_000) { !vm.uiState.value.favorites.containsKey("stub-sbi-kalwa") }
        compose.onNodeWithContentDescription("Back").performClick()
        // Back returns to the Nearby list, which is shown again once its search field exists.
        compose.waitPumping(5_000) { compose.onAllNodesWithTag("nearby:search").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun unknownStatusWithoutLastReportNamesTheNewestLoadedOne() {
        compose.waitPumping(10_000) { vm.uiState.value.rows.any { it.atm.placeId == "stub-sbi-kalwa" } }
        val sbi = vm.uiState.value.rows.first { it.atm.placeId == "stub-sbi-kalwa" }.atm
        // Clears the status, its age and the last-report fields on the UI thread, so the detail
        // screen must name the newest report it loads itself.
        compose.runOnUiThread { vm.updateAtms(listOf(sbi.copy(status = "unknown", minsAgo = null, lastAnyAt = null, lastAnyStatus = null))) }
        openDetail("stub-sbi-kalwa")
        // The stand-in holds a cash report 25 min old and a no-cash one 5 h old.
        waitForText("Last: Cash available \u00b7 25 min ago")
    }

    @Test fun failedReportsShowRetryThatLoadsThem() {
        // The next request to the reports path fails, so the first load shows the error state and
        // only the retry succeeds.
        standIn.server.failNext("/api/atm-reports")
        openDetail("stub-sbi-kalwa")
        waitForText("Couldn't load reports")
        // The retry button may be below the visible area, so it is scrolled into view before the
        // tap.
        compose.onNodeWithTag("repRetry").performScrollTo().performClick()
        waitForText("Community report")
    }
}
