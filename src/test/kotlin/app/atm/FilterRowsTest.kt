package app.atm

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import online.alvovio.cashkaha.data.Atm
import online.alvovio.cashkaha.data.Details
import org.junit.Assert.assertEquals
import org.junit.Test

class FilterRowsTest {
    /**
     * notes = null gives no Details at all. An empty list gives Details with no notes.
     */
    private fun row(id: String, name: String, status: String, km: Double = 1.0, mins: Int? = 10,
                    down: Boolean = false, notes: List<String>? = null, upi: Boolean? = null, cdm: Boolean? = null) =
        Row(Atm(placeId = id, name = name, lat = 0.0, lng = 0.0, status = status, minsAgo = mins, machineDown = down,
            details = notes?.let { n -> Details(buildJsonArray { n.forEach { add(JsonPrimitive(it)) } },
                upi?.let(::JsonPrimitive), cdm?.let(::JsonPrimitive)) }), km)

    private val rows = listOf(
        row("cash", "SBI ATM", "cash", notes = listOf("100", "500"), upi = true),
        row("cashOld", "SBI ATM", "cash", mins = null, notes = listOf("100"), upi = true),
        row("cashBare", "HDFC Bank ATM", "cash"),
        row("empty", "HDFC Bank ATM", "no_cash", notes = listOf(), cdm = true),
        row("down", "Axis Bank ATM", "cash", down = true),
        row("unknown", "Bank of Baroda ATM", "unknown", notes = listOf("500"), cdm = true),
        row("far", "SBI ATM", "cash", km = 12.0, notes = listOf("500")),
    )

    private fun ids(filter: String = "all", query: String = "", areas: Map<String, String> = emptyMap()) =
        AtmMapViewModel.filterRows(rows, UiState(filter = filter, query = query, areas = areas)).map { it.atm.placeId }

    @Test fun statusDenominationBankAndDistanceBranches() {
        // Unfiltered and without a query, only rows within 10 km.
        assertEquals(listOf("cash", "cashOld", "cashBare", "empty", "down", "unknown"), ids())
        // no_cash takes down machines too; a plain status key compares the status.
        assertEquals(listOf("empty", "down"), ids("no_cash"))
        // "down" is left out although its status is cash. "far" is kept, so a status filter also
        // lifts the 10 km cap.
        assertEquals(listOf("cash", "cashOld", "cashBare", "far"), ids("cash"))
        // Denominations and UPI need cash, an age and details; CDM needs a known status only.
        assertEquals(listOf("cash"), ids("100"))
        assertEquals(listOf("cash", "far"), ids("500"))
        assertEquals(listOf("cash"), ids("upi"))
        // "unknown" has CDM but no known status.
        assertEquals(listOf("empty"), ids("cdm"))
        assertEquals(listOf("cash", "cashOld", "far"), ids("bank:SBI"))
        // A query lifts the 10 km cap and matches the name, the looked-up bank name or the area.
        assertEquals(listOf("cash", "cashOld", "far"), ids(query = " state BANK "))
        // areas is keyed by place id.
        assertEquals(listOf("down"), ids(query = "motibaug", areas = mapOf("down" to "Motibaug, Junagadh")))
    }
}
