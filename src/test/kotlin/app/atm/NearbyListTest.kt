/*
 * Compose UI test of the Nearby list in MainActivity against StandInServer. It opens the list,
 * waits for the area names loaded for the listed rows, and then checks the text search, its clear
 * button and the no_cash chip, which toggles. A query that matches no ATM is sent to the place
 * search with no geocoder present, and the test expects the not-found notice; opening a row then
 * shows its reports.
 */
package app.atm

import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import online.alvovio.cashkaha.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowGeocoder
import java.time.Duration
import testutil.StandInServer
import testutil.waitPumping

@RunWith(RobolectricTestRunner::class)
class NearbyListTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * With the server as the outer rule it starts before the activity launches and stops after the
     * activity ends.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(StandInServer()).around(compose)

    /**
     * assertExists throws when no node has the tag, and runCatching turns that into false.
     */
    private fun shown(id: String) = compose.onNodeWithTag("row:$id").let {
        runCatching { it.assertExists() }.isSuccess
    }

    @Test fun listFromStartSearchFilterAndPlaceSearch() {
        val vm = ViewModelProvider(compose.activity)[AtmMapViewModel::class.java]
        compose.onNodeWithText("Nearby").performClick()
        compose.waitPumping(10_000) { shown("stub-sbi-busstand") }
        // Area names come from /api/areas for the listed ATMs; Vanthali (13 km) is not listed.
        // RefreshBanks waits 250 ms on the main looper's clock before its first request.
        compose.waitPumping(10_000) {
            // Each poll moves the main looper's clock 300 ms ahead, past RefreshBanks' 250 ms
            // delay, so its request can be sent.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            vm.uiState.value.areas["stub-sbi-kalwa"] == "Kalwa Chowk, Junagadh"
        }
        compose.onNodeWithText("Kalwa Chowk, Junagadh").assertExists()
        // At 13 km this ATM is beyond the 10 km limit that applies when there is no query.
        assertEquals(false, shown("stub-sbi-vanthali"))

        compose.onNodeWithTag("nearby:search").performTextInput("motibaug")
        // "motibaug" matches only the ICICI row, so the bus-stand row leaves the list.
        compose.waitPumping(5_000) { !shown("stub-sbi-busstand") }
        compose.onNodeWithTag("row:stub-icici-motibaug").assertExists()

        compose.onNodeWithTag("nearby:clear").performClick()
        compose.waitPumping(5_000) { shown("stub-sbi-busstand") }
        compose.onNodeWithTag("chip:no_cash").performClick()
        compose.waitPumping(5_000) { !shown("stub-sbi-busstand") }
        // The filter keeps every candidate that is shown, in order: with no_cash only HDFC and
        // Bank of Baroda remain.
        assertEquals(listOf("stub-hdfc-mgroad", "stub-bob-jawahar"),
            listOf("stub-hdfc-mgroad", "stub-bob-jawahar", "stub-icici-motibaug").filter { shown(it) })
        compose.onNodeWithTag("chip:no_cash").performClick()
        // A second tap on the selected chip sets the filter back to "all".
        assertEquals("all", vm.uiState.value.filter)

        // A query that matches no ATM runs the place search; the JVM host has no geocoder service,
        // so nothing is found and the notice shows.
        ShadowGeocoder.setIsPresent(false)
        compose.onNodeWithTag("nearby:search").performTextInput("xyzzy")
        // The IME action is what starts the place search for the unmatched query.
        compose.onNodeWithTag("nearby:search").performImeAction()
        compose.waitPumping(10_000) {
            compose.onAllNodesWithText("No ATM or place matches your search").fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithTag("nearby:clear").performClick()
        // A tap on a row opens its detail screen, and the "Recent reports" heading appears once it
        // loads.
        compose.onNodeWithTag("row:stub-sbi-kalwa").performClick()
        compose.waitPumping(10_000) { compose.onAllNodesWithText("Recent reports").fetchSemanticsNodes().isNotEmpty() }
    }
}
