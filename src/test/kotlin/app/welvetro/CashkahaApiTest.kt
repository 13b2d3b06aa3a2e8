/*
 * Runs the app's CashkahaApi client under Robolectric against an ApiServer, covering ATM listing,
 * area lookup and report posting. Each test instance starts its own server in a field initializer.
 * The @Before hook then sets the cashkaha.api system property to that server's baseUrl before any
 * client call is made, and @After stops the server. The report test depends on server state
 * carried across calls within one test: an accepted report changes the ATM, and the later posts
 * meet the rate-limit, distance and session checks in turn.
 */
package app.welvetro

import kotlinx.coroutines.runBlocking
import online.alvovio.cashkaha.data.ReportRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.ApiServer

/** The app's own API client against the stand-in server (in Robolectric, as the app runs it). */
@RunWith(RobolectricTestRunner::class)
class CashkahaApiTest {
    private val server = ApiServer().start()
    private val api = CashkahaApi()

    @Before fun pointAtStandIn() {
        System.setProperty("cashkaha.api", server.baseUrl)
    }

    @After fun stop() = server.stop()

    /**
     * Builds a "cash" report for placeId from the given position. Calls made after an accepted
     * report pass another device so that the rate limit does not mask the check under test.
     */
    private fun report(placeId: String, lat: Double, lng: Double, device: String = "dev-1") =
        ReportRequest(placeId, "cash", lat, lng, 10, device, notes = listOf("100", "500"))

    @Test fun atmsNearAPointSortedByDistance() = runBlocking {
        val r = api.fetchAtms(21.5222, 70.4579, 300)
        assertTrue(r.ok)
        assertTrue(r.atms.size >= 6)
        // Compares neighbouring rows, so equal distances pass. The !! fails the test if any row
        // comes back without distKm.
        assertTrue(r.atms.zipWithNext().all { (a, b) -> a.distKm!! <= b.distKm!! })
        assertEquals("MG Road, Junagadh", api.fetchAreas(listOf("stub-hdfc-mgroad"))["stub-hdfc-mgroad"])
    }

    @Test fun reportChangesStatusAndRejectionsCarryTheirFigures() = runBlocking {
        // The status is read before reporting so that the assertions below measure the change this
        // one report makes.
        val before = api.fetchAtms(21.5222, 70.4579, 300).atms.first { it.placeId == "stub-hdfc-mgroad" }
        assertEquals("no_cash", before.status)
        val ok = api.postReport(report("stub-hdfc-mgroad", 21.5192, 70.4622), null)
        assertTrue(ok.ok)
        assertEquals("cash", ok.status_now)
        val after = api.fetchAtms(21.5222, 70.4579, 300).atms.first { it.placeId == "stub-hdfc-mgroad" }
        assertEquals("cash", after.status)
        // nReports grows by exactly one, so the accepted report is counted once.
        assertEquals(before.nReports + 1, after.nReports)
        assertEquals(listOf("100", "500"), after.details!!.denominations())

        // Same device and ATM straight after an accepted report: rejected as rate_limited, with a
        // positive wait in retry_in_min.
        val again = api.postReport(report("stub-hdfc-mgroad", 21.5192, 70.4622), null)
        assertEquals("rate_limited", again.error)
        assertTrue(again.retry_in_min!! > 0)
        // A new device gets past the rate limit, so the distance check is what rejects this one,
        // with dist_m above 300.
        val far = api.postReport(report("stub-axis-zanzarda", 21.5222, 70.4579, "dev-2"), null)
        assertEquals("too_far", far.error)
        assertTrue(far.dist_m!! > 300)
        // A session token the server never issued is refused as bad_session with ok false, even
        // from a fresh device.
        val badSession = api.postReport(report("stub-axis-zanzarda", 21.533, 70.4702, "dev-3"), "never-issued")
        assertEquals("bad_session", badSession.error)
        assertFalse(badSession.ok)
    }

    @Test(expected = ApiException::class)
    fun notOkAnswerBecomesApiException() {
        // A NaN latitude gets a not-ok answer, which fetchAtms raises as ApiException; the test
        // passes only if that exception escapes runBlocking.
        runBlocking { api.fetchAtms(Double.NaN, 70.4579, 300) }
    }
}
