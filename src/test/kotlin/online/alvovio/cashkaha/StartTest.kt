/*
 * Checks the first screen after launch and a deep link. StartTest lets the compose rule launch
 * MainActivity and checks that the map tab starts selected, that ATMs load sorted by distance and
 * that tabs switch. DeepLinkTest launches the activity itself with a report_atm_id extra under an
 * empty compose rule and checks that the report sheet opens for that ATM.
 */
package online.alvovio.cashkaha

import android.content.Intent
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.atm.AtmMapViewModel
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testutil.StandInServer
import testutil.waitPumping

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val standIn = StandInServer()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    @Test fun startShowsTabsLoadsAtmsAndSwitchesTabs() {
        compose.onNodeWithTag("tab:map").assertIsSelected()
        compose.onNodeWithText("Saved").assertExists()
        compose.onNodeWithText("Profile").assertExists()
        val vm = ViewModelProvider(compose.activity)[AtmMapViewModel::class.java]
        compose.waitPumping(10_000) { vm.uiState.value.rows.isNotEmpty() }
        // Rows must come nearest first. Neighbouring pairs are compared, so equal distances pass.
        assertTrue(vm.uiState.value.rows.zipWithNext().all { (a, b) -> a.distKm <= b.distKm })
        // The tab is clicked by its label and then checked by its tag.
        compose.onNodeWithText("Nearby").performClick()
        compose.onNodeWithTag("tab:nearby").assertIsSelected()
    }
}

@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    private val standIn = StandInServer()
    private val compose = createEmptyComposeRule()

    @get:Rule val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    @Test fun reportExtraOpensReportSheet() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .putExtra("report_atm_id", "stub-sbi-kalwa")
        // The sheet is recognised by its title, and the ATM's name must appear in it.
        ActivityScenario.launch<MainActivity>(intent).use {
            compose.waitPumping(10_000) { compose.onAllNodesWithText("Report cash status").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("SBI ATM", substring = true).assertExists()
        }
    }
}
