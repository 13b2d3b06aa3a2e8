/*
 * Checks that profile settings (language, notification switch and name) are stored in the app's
 * DataStore and come back when MainActivity is launched again. It also checks that the About
 * section starts a view intent and a share chooser. Each test launches the activity several times
 * through ActivityScenario under an empty compose rule, so restarts happen within one test. prefs
 * reads the stored preferences, and waitText polls until a text appears.
 */
package online.alvovio.cashkaha

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import app.atm.AppHolder
import app.welvetro.LocalStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testutil.StandInServer
import testutil.waitPumping

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val compose = createEmptyComposeRule()

    @get:Rule val rules: RuleChain = RuleChain.outerRule(StandInServer()).around(compose)

    /**
     * Idles the main looper so that pending main-thread work runs first, then reads the current
     * DataStore value synchronously.
     */
    private fun prefs() = runBlocking {
        shadowOf(Looper.getMainLooper()).idle()
        AppHolder.database.dataStore.data.first()
    }

    private fun waitText(text: String) =
        compose.waitPumping(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Starts from the profile tab each time, because the language list is reached from there.
     * Options are tagged lang: followed by the language code.
     */
    private fun chooseLanguage(code: String) {
        compose.onNodeWithTag("tab:profile").performClick()
        compose.onNodeWithTag("settings:language").performScrollTo().performClick()
        compose.onNodeWithTag("lang:$code").performClick()
    }

    @Test fun languageSwitchesAtOnceAndAfterRestart() {
        ActivityScenario.launch(MainActivity::class.java).use {
            waitText("Map")
            chooseLanguage("hi")
            // Both the tab label and the sign-in button change without a restart.
            waitText("नक्शा")
            waitText("Google से साइन इन करें")
        }
        // The second launch already shows the language chosen in the first launch.
        ActivityScenario.launch(MainActivity::class.java).use {
            waitText("सहेजे गए")
            chooseLanguage("gu")
            waitText("નકશો")
            chooseLanguage("en")
            waitText("Map")
            waitText("Sign in with Google")
        }
        // Only the last choice, "en", is left in storage.
        assertEquals("en", prefs()[LocalStore.langKey])
    }

    @Test fun nameAndSwitchSurviveRestartAndAboutFiresIntents() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.onNodeWithTag("tab:profile").performClick()
            compose.onNodeWithTag("settings:notif").performScrollTo().performClick()
            // One click turns notifications off. The wait is on the stored value, not on the UI.
            compose.waitPumping(10_000) { prefs()[LocalStore.notifOnKey] == false }
            // The name is typed with spaces around it and must be stored trimmed.
            compose.onNodeWithTag("settings:name").performScrollTo().performTextInput("  Ravi  ")
            compose.waitPumping(10_000) { prefs()[LocalStore.nameKey] == "Ravi" }

            compose.onNodeWithTag("settings:about").performScrollTo().performClick()
            // Takes the next activity start Robolectric recorded; the !! fails if nothing was
            // started since the last read.
            fun started(): Intent { var i: Intent? = null; scenario.onActivity { i = shadowOf(it).nextStartedActivity }; return i!! }
            compose.onNodeWithText("Privacy policy").performClick()
            val view = started()
            assertEquals(Intent.ACTION_VIEW, view.action)
            assertEquals("https://atm-finder.example/app/privacy.html", view.dataString)
            compose.onNodeWithText("Share the app").performClick()
            val chooser = started()
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            @Suppress("DEPRECATION")
            val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, share.action)
            // The shared text is the app name and a web address on two lines.
            assertEquals("Cashkaha\nhttps://atm-finder.example/app/", share.getStringExtra(Intent.EXTRA_TEXT))
        }
        // A third launch checks that the trimmed name and the off switch were both kept.
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithTag("tab:profile").performClick()
            compose.onNodeWithTag("settings:name").assertTextContains("Ravi", substring = true)
            compose.onNodeWithTag("settings:notif").assertIsOff()
        }
    }
}
