/*
 * Failure outcome of a report, with its reason as text.
 */
package app.atm

data class Failed(
    val why: String,
) : ReportResult
