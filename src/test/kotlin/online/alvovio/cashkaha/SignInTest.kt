/*
 * Exercises sign-in through CredentialProviderPlayServicesImpl. The tests set its account and
 * cancelNext fields to choose the outcome. A success leads to the profile dashboard, a report made
 * with the session, the My reports list and sign-out. A cancel, or no account, leaves the user
 * signed out with no stored session token. @After restores the default account and clears
 * cancelNext, so a test that changes them does not carry its choice into the next one.
 */
package online.alvovio.cashkaha

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import app.atm.AppHolder
import app.atm.AtmMapViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testutil.StandInServer
import testutil.waitPumping

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val standIn = StandInServer()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    /**
     * A getter, so each use looks the view model up again from the current activity.
     */
    private val vm get() = ViewModelProvider(compose.activity)[AtmMapViewModel::class.java]

    @After fun resetAccount() {
        CredentialProviderPlayServicesImpl.account = CredentialProviderPlayServicesImpl.StandInAccount("stand-in-1", "asha@example.com", "Asha Patel")
        CredentialProviderPlayServicesImpl.cancelNext = false
    }

    /**
     * Opens the profile tab first, because the sign-in button lives there.
     */
    private fun clickSignIn() {
        compose.onNodeWithTag("tab:profile").performClick()
        compose.onNodeWithTag("login:google").performClick()
    }

    @Test fun signInShowsDashboardMyReportsAndSignsOut() {
        clickSignIn()
        // Account stats appearing is taken as sign-in having finished against the server.
        compose.waitPumping(10_000) { vm.uiState.value.account?.stats != null }
        assertEquals("ok", vm.uiState.value.server)
        compose.onNodeWithTag("tab:profile").performClick()
        compose.onNodeWithTag("dash:name").assertTextEquals("Asha Patel")
        compose.onNodeWithTag("dash:reports").assertTextEquals("0")

        // A report made at the ATM goes with the session and shows in my reports, on the account
        // and on this phone.
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Location access and a last known GPS fix are set up only after sign-in. This gives the
        // app a position for the ATM fetch and the report that follow.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 21.5236; longitude = 70.4601; accuracy = 10f; time = System.currentTimeMillis()
        })
        compose.waitPumping(10_000) { vm.uiState.value.rows.any { it.atm.placeId == "stub-sbi-kalwa" } }
        val atm = vm.uiState.value.rows.first { it.atm.placeId == "stub-sbi-kalwa" }.atm
        val outcome = runBlocking { vm.submitReport(atm, "no_cash", emptyList(), null, null) }
        assertTrue(outcome is AtmMapViewModel.ReportOutcome.Ok)
        // accepted reaching 1 shows that the server tied the report to this account.
        compose.waitPumping(10_000) { vm.uiState.value.account?.stats?.accepted == 1 }
        // One accepted report shows as 10 points on the dashboard.
        compose.onNodeWithTag("dash:points").assertTextEquals("10")
        compose.onNodeWithText("My reports").performScrollTo().performClick()
        compose.waitPumping(10_000) { compose.onAllNodesWithText("SBI ATM").fetchSemanticsNodes().size == 2 }
        compose.onNodeWithText("On your account: 1 (1 accepted)").assertExists()
        // Both entries for the ATM, the one on the account and the one on the phone, show the
        // status and that it was accepted.
        compose.onAllNodesWithText("No cash · accepted", substring = true).assertCountEquals(2)

        // Signing out shows the login again and drops the session.
        compose.onNodeWithText("Back").performClick()
        compose.onNodeWithText("Sign out").performScrollTo().performClick()
        // gSub turning null marks sign-out. The stored session token and the account state must be
        // gone too.
        compose.waitPumping(10_000) { vm.uiState.value.local?.gSub == null }
        compose.onNodeWithTag("login:google").assertExists()
        assertNull(runBlocking { AppHolder.database.getSessionToken() })
        assertNull(vm.uiState.value.account)
    }

    @Test fun cancelledAndFailedSignInStaySignedOut() {
        // Makes the next credential request end as cancelled.
        CredentialProviderPlayServicesImpl.cancelNext = true
        clickSignIn()
        compose.waitPumping(10_000) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Sign-in cancelled", ShadowToast.getTextOfLatestToast())
        // The cancel leaves for the map; the profile tab still offers the sign-in.
        compose.onNodeWithTag("tab:map").assertExists()
        // With no account, the credential request fails instead of cancelling.
        CredentialProviderPlayServicesImpl.account = null
        clickSignIn()
        // The second toast in this test comes from the failed attempt.
        compose.waitPumping(10_000) { ShadowToast.shownToastCount() == 2 }
        assertEquals("Sign-in failed (no Google account on this phone)", ShadowToast.getTextOfLatestToast())
        compose.onNodeWithTag("login:google").assertExists()
        assertNull(vm.uiState.value.local?.gSub)
        assertNull(runBlocking { AppHolder.database.getSessionToken() })
    }
}
