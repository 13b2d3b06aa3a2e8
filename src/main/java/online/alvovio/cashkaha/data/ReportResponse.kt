/*
 * Every field has a default, so report JSON lacking any key still decodes, with false flags and
 * null values.
 */
package online.alvovio.cashkaha.data

import kotlinx.serialization.Serializable

@Serializable
data class ReportResponse(
    val ok: Boolean = false,
    val dry_run: Boolean = false,
    val weight: Double? = null,
    val reason: String? = null,
    val dist_m: Double? = null,
    val status_now: String? = null,
    val n_reports: Int? = null,
    val machine_down: Boolean = false,
    val error: String? = null,
    val retry_in_min: Int? = null,
    val max_m: Int? = null,
) {
    /**
     * Builds a failed result carrying only the error text.
     */
    constructor(error: String?) : this(ok = false, error = error)
}
