/*
 * Serializable record of one report, the element type of MeResponse.recent.
 */
package online.alvovio.cashkaha.data

import kotlinx.serialization.Serializable

/**
 * Absent fields decode to their defaults; only reason may be null.
 */
@Serializable
data class MeReport(
    val place_id: String = "",
    val name: String = "",
    val status: String = "",
    val at: Long = 0L,
    val accepted: Boolean = false,
    val reason: String? = null,
)
