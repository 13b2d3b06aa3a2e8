/*
 * Success outcome of a report: the response plus the submitted string.
 */
package app.atm

import online.alvovio.cashkaha.data.ReportResponse

data class Ok(
    val r: ReportResponse,
    val submitted: String,
) : ReportResult
