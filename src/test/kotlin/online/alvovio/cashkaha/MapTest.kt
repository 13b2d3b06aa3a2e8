package online.alvovio.cashkaha

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.launch
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import app.atm.AtmMapViewModel
import online.alvovio.cashkaha.data.Atm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.RobolectricTestRunner
import testutil.StandInServer

@RunWith(RobolectricTestRunner::class)
class MapTest {
    private val standIn = StandInServer()
    private val compose = createAndroidComposeRule<MainActivity>()

    /** For the follow-me test: location granted and GPS on before the activity starts. */
    private val gpsOn = object : TestWatcher() {
        override fun starting(d: Description) {
            // Matched by method name: renaming the test turns this setup off for it.
            if (d.methodName != "followMeFromLocationUpdatesFetchesAgainOnlyAfterAMoveOfOver200m") return
            val app = ApplicationProvider.getApplicationContext<Application>()
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        }
    }

    @get:Rule val rules: RuleChain = RuleChain.outerRule(standIn).around(gpsOn).around(compose)

    /** Idles the main looper until [done], for at most [ms]. */
    private fun waitFor(ms: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (true) {
            compose.waitForIdle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /**
     * Depth-first search of the view tree for the map view inside the compose content.
     */
    private fun findMap(v: View): MapView? =
        v as? MapView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findMap(g.getChildAt(it)) } }

    @Test fun mapShowsStandInAtmsAsMarkersAndTapOpensDetail() {
        val vm = ViewModelProvider(compose.activity)[AtmMapViewModel::class.java]
        waitFor(30_000) { vm.uiState.value.rows.size == 8 }
        lateinit var markers: List<Marker>
        waitFor(10_000) {
            markers = findMap(compose.activity.window.decorView)!!.overlays.filterIsInstance<Marker>()
            markers.size == 8
        }
        // One marker per ATM, where the ATM stands.
        val atm = vm.uiState.value.rows.first().atm
        val marker = markers.single { it.position.latitude == atm.lat && it.position.longitude == atm.lng }
        // The tap is made by calling the marker's click listener directly, read by reflection.
        val listener = Marker::class.java.getDeclaredField("mOnMarkerClickListener").apply { isAccessible = true }
        compose.runOnUiThread {
            (listener.get(marker) as Marker.OnMarkerClickListener).onMarkerClick(marker, findMap(compose.activity.window.decorView))
        }
        // The detail route has no tab bar.
        waitFor(5_000) { compose.onAllNodes(hasText("atm/" + atm.placeId) or hasText(atm.name, substring = true)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("tab:map").assertDoesNotExist()
    }

    @Test fun followMeFromLocationUpdatesFetchesAgainOnlyAfterAMoveOfOver200m() {
        val vm = ViewModelProvider(compose.activity)[AtmMapViewModel::class.java]
        val events = mutableListOf<Pair<Double, Double>>()
        // Collected on the main thread to record where the camera is sent.
        compose.runOnUiThread { vm.viewModelScope.launch { vm.mapEventReceiver.collect { events += it } } }
        val lm = shadowOf(compose.activity.getSystemService(LocationManager::class.java))
        // Each fix comes a minute after the last, past the updates' 5 s minimum interval.
        fun fix(lat: Double, lng: Double) {
            // Moves the looper clock, and with it elapsed realtime, a minute forward.
            compose.runOnUiThread { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1)) }
            lm.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = lat; longitude = lng; accuracy = 10f
                time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
        }
        fun fetchedAt(lat: Double, lng: Double) = vm.lastFetch?.let { it.first to it.second } == lat to lng
        fix(21.5191, 70.4622)
        waitFor(10_000) { vm.uiState.value.me?.lat == 21.5191 && fetchedAt(21.5191, 70.4622) }
        waitFor(10_000) { vm.uiState.value.rows.size == 8 }
        // 0.002 degree of latitude from the fetch point is about 222 m.
        fix(21.5211, 70.4622)    // about 220 m: fetched again round it and the camera follows
        waitFor(10_000) { fetchedAt(21.5211, 70.4622) && events.lastOrNull() == 21.5211 to 70.4622 }
        // 0.0009 degree from the last fetch point is about 100 m.
        fix(21.5220, 70.4622)    // about 100 m: the ATMs stay as fetched
        waitFor(10_000) { vm.uiState.value.me?.lat == 21.5220 }
        // A fetch would have marked its location as pending at once.
        assertTrue(vm.pendingFetchLocation != 21.5220 to 70.4622 && fetchedAt(21.5211, 70.4622))
    }

    @Test fun updateAtmsMergesDuplicatesNearbySameBankAndOwnReports() {
        val vm = ViewModelProvider(compose.activity)[AtmMapViewModel::class.java]
        waitFor(30_000) { vm.uiState.value.rows.size == 8 }
        val now = System.currentTimeMillis()
        // All share one longitude; 0.0001 degree of latitude is about 11 m.
        fun atm(id: String, name: String, lat: Double, mins: Int? = 10, status: String = "cash") =
            Atm(placeId = id, name = name, lat = lat, lng = 70.0, status = status, minsAgo = mins)
        val list = listOf(
            atm("a", "SBI ATM", 21.0, mins = 30),
            atm("a", "HDFC ATM", 21.0),                      // same id again: the first one stays
            atm("b", "State Bank ATM", 21.0001),             // same bank 11 m away and newer: replaces a
            atm("c", "SBI ATM", 21.0004),                    // 33 m from b: kept
            atm("d", "HDFC ATM", 21.0),                      // other bank at the same spot: kept
            atm("e", "Foo ATM", 21.0), atm("f", "Foo ATM", 21.0), // unknown bank: never merged
            atm("g", "HDFC ATM", 21.01, mins = 100).copy(priority = 1),
            atm("h", "HDFC ATM", 21.01, mins = 5),           // lower priority loses although newer
            atm("i", "Axis ATM", 21.02).copy(source = "osm"),
            atm("j", "Axis ATM", 21.02).copy(source = "google"), // same age: google wins
            atm("k", "ICICI ATM", 21.03, mins = null, status = "unknown"),
            atm("l", "ICICI ATM", 21.03, mins = 50),         // a missing age counts as oldest
            atm("m", "Bar ATM", 21.05, mins = null, status = "unknown")
                .copy(myReportStatus = "down", myReportAt = now - 2 * 3_600_000L),
            atm("n", "Baz ATM", 21.06, mins = null, status = "unknown")
                .copy(myReportStatus = "cash", myReportAt = now - 25 * 3_600_000L),
        )
        lateinit var rows: Map<String, Atm>
        // Update and read in one UI-thread block, so the rows read are the ones just set.
        compose.runOnUiThread {
            vm.updateAtms(list)
            rows = vm.uiState.value.rows.associate { it.atm.placeId to it.atm }
        }
        assertEquals(setOf("b", "c", "d", "e", "f", "g", "j", "l", "m", "n"), rows.keys)
        // mergedIds maps each dropped id to the one that replaced it; a duplicated id has no
        // entry.
        assertEquals(mapOf("a" to "b", "h" to "g", "i" to "j", "k" to "l"), vm.mergedIds.filterKeys { it in "ahik" })
        // An own report within 24 h shows as a local status ("down" as no cash with the down flag).
        rows.getValue("m").let {
            // 2 h ago is 120 minutes.
            assertEquals("no_cash", it.status); assertTrue(it.machineDown && it.local); assertEquals(120, it.minsAgo)
        }
        // An own report older than 24 h no longer counts.
        assertEquals("unknown", rows.getValue("n").status)
        assertTrue(!rows.getValue("n").local)
    }
}
