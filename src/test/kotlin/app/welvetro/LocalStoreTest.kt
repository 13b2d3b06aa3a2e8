/*
 * Checks, on the plain JVM, how LocalStore.parseAtms drops malformed ATM entries and fills in
 * defaults, and when JsonUtil.olderReportOf offers an earlier status.
 */
package app.welvetro

import online.alvovio.cashkaha.data.Atm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class LocalStoreTest {
    @Test fun parseAtmsSkipsBadEntries() {
        val atms = LocalStore.parseAtms(
            """{"atms":[{"place_id":"a","lat":"21.5","lng":70.4},{"lat":1,"lng":2},
               {"place_id":"b","lat":"x","lng":1},{"place_id":"c","lat":1,"lng":2,"name":"SBI"}]}"""
        )
        // Entries without place_id, or with a lat that is not a number, are dropped. A numeric
        // string lat such as "21.5" is still accepted.
        assertEquals(listOf("a", "c"), atms.map { it.placeId })
        // A missing name falls back to "ATM" and a missing status to "unknown".
        assertEquals("ATM", atms[0].name)
        assertEquals(21.5, atms[0].lat, 0.0)
        assertEquals("unknown", atms[0].status)
    }

    @Test fun olderReportOnlyForUnknownWithLastStatus() {
        val base = Atm(placeId = "a", lat = 1.0, lng = 2.0)
        // 150 000 ms ago is 2.5 minutes, and the result counts whole minutes, so minsAgo is 2.
        val at = System.currentTimeMillis() - 150_000
        assertEquals(OlderReport("ok", 2), JsonUtil.olderReportOf(base.copy(lastAnyAt = at, lastAnyStatus = "ok")))
        // A known current status suppresses the older report, and so does a blank lastAnyStatus.
        assertNull(JsonUtil.olderReportOf(base.copy(status = "ok", lastAnyAt = at, lastAnyStatus = "ok")))
        assertNull(JsonUtil.olderReportOf(base.copy(lastAnyAt = at, lastAnyStatus = " ")))
        // A lastAnyAt in the future gives minsAgo 0, never a negative count.
        assertEquals(0, JsonUtil.olderReportOf(base.copy(lastAnyAt = at + 600_000, lastAnyStatus = "ok"))!!.minsAgo)
    }
}
