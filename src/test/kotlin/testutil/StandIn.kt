package testutil

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import java.time.Duration
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager
import stubs.ApiServer

/** Starts the stand-in API server and points the app's client at it (outermost rule). */
class StandInServer : ExternalResource() {
    lateinit var server: ApiServer

    override fun before() {
        server = ApiServer().start()
        // The app's client reads this property for its base URL, so this rule has to run before
        // the app starts.
        System.setProperty("cashkaha.api", server.baseUrl)
        // Robolectric's framework credential service answers nothing; without it androidx.credentials
        // falls back to the provider the manifest names (the sign-in stand-in in stubs/android).
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
    }

    override fun after() {
        // Stopping the server releases it before the next test starts its own.
        server.stop()
    }
}

/**
 * Waits for [condition] while the main looper runs, with its clock moving, so that the app's
 * callbacks and delayed messages come through as on a device.
 */
fun ComposeTestRule.waitPumping(timeoutMillis: Long, condition: () -> Boolean) =
    waitUntil(timeoutMillis) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); condition() }
