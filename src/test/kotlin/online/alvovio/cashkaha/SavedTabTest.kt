/*
 * Drives MainActivity under Robolectric to check saved ATMs. SavedTabTest covers favorites toggled
 * on the view model, then the Saved tab's per-ATM switches and removal. SaveSheetTest covers the
 * save sheet opened from an atm_id extra. State is read from AtmMapViewModel's uiState, and UI
 * nodes are found by test tags and texts. Every wait polls through waitPumping with a time limit.
 */
package online.alvovio.cashkaha

import android.Manifest
import android.content.Intent
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import app.atm.AtmMapViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import kotlinx.coroutines.flow.first
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testutil.StandInServer
import testutil.waitPumping

/** Waits with the main looper's clock moving, so that work posted with a delay runs too. */
@RunWith(RobolectricTestRunner::class)
class SavedTabTest {
    private val standIn = StandInServer()
    private val workManager = object : ExternalResource() {
        override fun before() = WorkManagerTestInitHelper.initializeTestWorkManager(ApplicationProvider.getApplicationContext())
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Outermost first: the test server runs before the test WorkManager is installed, and both
     * exist before the compose rule launches MainActivity.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(standIn).around(workManager).around(compose)

    @Test fun saveSwitchAndUnsaveOnTheSavedTab() {
        // The app schedules the alert worker at start.
        val work = WorkManager.getInstance(compose.activity).getWorkInfosForUniqueWork("alerts").get()
        // Exactly one work entry exists under the unique name "alerts".
        assertEquals(1, work.size)

        val vm = ViewModelProvider(compose.activity)[AtmMapViewModel::class.java]
        // At least two rows are needed for the destructuring into a and b.
        compose.waitPumping(30_000) { vm.uiState.value.rows.size >= 2 }
        val (a, b) = vm.uiState.value.rows.map { it.atm }
        // Toggled on the view model directly, not through the UI, so the wait below is for the
        // favorites state to catch up.
        vm.toggleFavorite(a)
        vm.toggleFavorite(b)
        compose.waitPumping(20_000) { vm.uiState.value.favorites.size == 2 }
        compose.onNodeWithTag("tab:saved").performClick()
        compose.onNodeWithTag("saved:card:" + a.placeId).assertExists()

        // Turning "when it runs out" on stores it and asks the notification permission.
        compose.onNodeWithTag("saved:out:" + a.placeId).performClick()
        compose.waitPumping(20_000) { vm.uiState.value.favorites.getValue(a.placeId).whenOut }
        // single() also fails if that last request asked for more than the one permission.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(compose.activity).lastRequestedPermission.requestedPermissions.single())
        // Alerts off hides the per-alert switches.
        compose.onNode(hasScrollAction()).performScrollToNode(hasTestTag("saved:on:" + b.placeId))
        compose.onNodeWithTag("saved:on:" + b.placeId).performClick()
        compose.waitPumping(20_000) { !vm.uiState.value.favorites.getValue(b.placeId).on }
        compose.onNodeWithTag("saved:cash:" + b.placeId).assertDoesNotExist()

        // The remove button is scrolled into view the same way.
        compose.onNode(hasScrollAction()).performScrollToNode(hasTestTag("saved:remove:" + a.placeId))
        compose.onNodeWithTag("saved:remove:" + a.placeId).performClick()
        compose.waitPumping(20_000) { a.placeId !in vm.uiState.value.favorites }
        compose.onNodeWithTag("saved:card:" + a.placeId).assertDoesNotExist()
        assertTrue(b.placeId in vm.uiState.value.favorites)
    }
}

/**
 * Launches MainActivity itself with an intent extra, so it uses the empty compose rule, which
 * attaches to the running activity instead of launching one.
 */
@RunWith(RobolectricTestRunner::class)
class SaveSheetTest {
    private val standIn = StandInServer()
    private val compose = createEmptyComposeRule()

    @get:Rule val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    @Test fun atmIdExtraOpensTheSaveSheet() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .putExtra("atm_id", "stub-sbi-kalwa")
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            lateinit var vm: AtmMapViewModel
            scenario.onActivity { vm = ViewModelProvider(it)[AtmMapViewModel::class.java] }
            compose.waitPumping(30_000) { vm.uiState.value.rows.isNotEmpty() }
            compose.onNodeWithText("SBI ATM").assertExists()
            // Save must be enabled once rows have loaded. Its effect is checked first in
            // favorites, then by the sheet's label turning to Unsave.
            compose.onNodeWithTag("saveSheet:save").assertIsEnabled().performClick()
            compose.waitPumping(20_000) { "stub-sbi-kalwa" in vm.uiState.value.favorites }
            compose.onNodeWithText("Unsave").assertExists()
            compose.onNodeWithText("Close").performClick()
            // Closing the sheet does not undo the save, as favorites stays non-empty.
            compose.onNodeWithText("Unsave").assertDoesNotExist()
            assertFalse(vm.uiState.value.favorites.isEmpty())
        }
    }
}
