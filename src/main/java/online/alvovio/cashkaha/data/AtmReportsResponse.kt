/*
 * Decodable reply holding an ok flag, optional area and ATM reports, each defaulting when absent.
 */
package online.alvovio.cashkaha.data

import kotlinx.serialization.Serializable

@Serializable
data class AtmReportsResponse(
    val ok: Boolean = false,
    val area: String? = null,
    val reports: List<AtmReport> = emptyList(),
)
