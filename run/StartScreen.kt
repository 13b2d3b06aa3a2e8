// The README's start command (tools/start.sh): starts the stand-in API server, launches MainActivity
// under Robolectric (the app's host here) pointed at it, waits for the screen to settle (its clocks
// moving, so delayed work runs as on a device), prints the texts of every window on screen (a sheet's
// and the one below it) and writes a PNG of them. Not a test: its name is outside surefire's test
// patterns, so it runs only when named.
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.Gravity
import android.view.WindowManager
import android.view.WindowManagerGlobal
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.atm.AtmMapViewModel
import java.io.File
import java.time.Duration
import online.alvovio.cashkaha.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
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
        // Set before the launch, so it is in place when the activity starts.
        System.setProperty("cashkaha.api", server.baseUrl)
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        // These are the extras the alert notifications put on their tap intents. Each is added
        // only when its system property is given.
        System.getProperty("atm_id")?.let { intent.putExtra("atm_id", it) }
        System.getProperty("report_atm_id")?.let { intent.putExtra("report_atm_id", it) }
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            lateinit var vm: AtmMapViewModel
            scenario.onActivity { vm = ViewModelProvider(it)[AtmMapViewModel::class.java] }
            // The main looper runs with its clock and the composition's clock (which drives the main
            // dispatcher here) moving 20 ms a step, until the first fetch has answered.
            fun step() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                compose.mainClock.advanceTimeBy(20)
                Thread.sleep(20)
            }
            // This is a real-time cap of 60 s. If the fetch never finishes, the loop ends and the
            // rest runs on whatever is on screen.
            val deadline = System.currentTimeMillis() + 60_000
            // Both flags are needed: isLoading is false before the first fetch has started, so it
            // alone would end the wait at once.
            while (System.currentTimeMillis() < deadline && !(vm.uiState.value.loadedOnce && !vm.uiState.value.isLoading)) {
                step()
            }
            println("SCREEN atms loaded: ${vm.uiState.value.rows.size}" + if (vm.uiState.value.error) " (the API answered with an error)" else "")
            // A tab route (map, nearby, saved, profile) is opened by tapping its tab, as a person would.
            System.getProperty("route")?.let { compose.onNodeWithTag("tab:$it").performClick() }
            // 150 steps of 20 ms make the three seconds.
            repeat(150) { step() } // three seconds for the screen to settle
            compose.waitForIdle()
            fun walk(n: SemanticsNode, depth: Int) {
                // A node's Text is a list of strings, joined with spaces. EditableText is read
                // only when there is no Text.
                val text = n.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ")
                    ?: n.config.getOrNull(SemanticsProperties.EditableText)?.text
                if (!text.isNullOrBlank()) println("SCREEN " + "  ".repeat(depth) + text)
                n.children.forEach { walk(it, depth + 1) }
            }
            // Each window's texts, the lowest first (a sheet is a window of its own).
            compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEachIndexed { i, root ->
                if (i > 0) println("SCREEN ---- window ${i + 1}")
                walk(root, 0)
            }
            scenario.onActivity { activity ->
                val decor = activity.window.decorView
                val bmp = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bmp)
                // The windows in the order they were added, each placed by its gravity (Robolectric lays
                // out no window frames), dimming those below as asked.
                val windows = WindowManagerGlobal.getInstance()
                windows.viewRootNames.map(windows::getRootView).forEach { v ->
                    val params = v.layoutParams as? WindowManager.LayoutParams
                    // `and` binds tighter than `!=`, so this tests the FLAG_DIM_BEHIND bit of
                    // flags.
                    if (params != null && params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                        // dimAmount runs from 0 to 1 and becomes the alpha, e.g. 0.6 gives 153 of
                        // 255. It darkens everything drawn so far, i.e. the windows below.
                        canvas.drawARGB((params.dimAmount * 255).toInt(), 0, 0, 0)
                    }
                    val at = Rect()
                    // With gravity 0 the window goes to the top left. The frame is the whole
                    // bitmap, which has the size of the activity's decor view, so larger windows
                    // are cut off.
                    Gravity.apply(params?.gravity ?: 0, v.width, v.height, Rect(0, 0, bmp.width, bmp.height), at)
                    // save and restore keep one window's offset from moving the next one.
                    canvas.save()
                    canvas.translate(at.left.toFloat(), at.top.toFloat())
                    v.draw(canvas)
                    canvas.restore()
                }
                val out = File("target/screen.png")
                // PNG is lossless, so the quality of 100 is ignored.
                out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("SCREEN picture: " + out.absolutePath)
            }
        }
        server.stop()
    }

}
