// The README's start command (tools/start.sh): starts the stand-in API server, launches MainActivity
// under Robolectric (the app's host here) pointed at it, waits for the screen to settle, prints the
// texts on screen and writes a PNG of the window. Not a test: its name is outside surefire's test
// patterns, so it runs only when named.
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.atm.AtmMapViewModel
import java.io.File
import online.alvovio.cashkaha.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowServiceManager
import stubs.ApiServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartScreen {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun show() {
        // The system's credential service never answers under Robolectric: sign-in goes to the stand-in provider.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        val server = ApiServer().start()
        System.setProperty("cashkaha.api", server.baseUrl)
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        System.getProperty("atm_id")?.let { intent.putExtra("atm_id", it) }
        System.getProperty("report_atm_id")?.let { intent.putExtra("report_atm_id", it) }
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            lateinit var vm: AtmMapViewModel
            scenario.onActivity { vm = ViewModelProvider(it)[AtmMapViewModel::class.java] }
            // The main looper is pumped by hand until the first fetch has answered.
            val deadline = System.currentTimeMillis() + 60_000
            while (System.currentTimeMillis() < deadline && !(vm.uiState.value.loadedOnce && !vm.uiState.value.isLoading)) {
                ShadowLooper.idleMainLooper()
                Thread.sleep(50)
            }
            println("SCREEN atms loaded: ${vm.uiState.value.rows.size}" + if (vm.uiState.value.error) " (the API answered with an error)" else "")
            // A tab route (map, nearby, saved, profile) is opened by tapping its tab, as a person would.
            System.getProperty("route")?.let { compose.onNodeWithTag("tab:$it").performClick() }
            repeat(30) { ShadowLooper.idleMainLooper(); Thread.sleep(50) } // lets the screen settle
            compose.waitForIdle()
            fun walk(n: SemanticsNode, depth: Int) {
                val text = n.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ")
                    ?: n.config.getOrNull(SemanticsProperties.EditableText)?.text
                if (!text.isNullOrBlank()) println("SCREEN " + "  ".repeat(depth) + text)
                n.children.forEach { walk(it, depth + 1) }
            }
            walk(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode(), 0)
            scenario.onActivity { activity ->
                val v = activity.window.decorView
                val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
                v.draw(Canvas(bmp))
                val out = File("target/screen.png")
                out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("SCREEN picture: " + out.absolutePath)
            }
        }
        server.stop()
    }

}
