package online.alvovio.cashkaha.data

import kotlinx.serialization.Serializable

/** Top-level wrapper for the current user's reports. */
@Serializable
data class MyReportsResponse(
    val ok: Boolean = false,
    val total: Int = 0,
    val accepted: Int = 0,
    val reports: List<MeReport> = emptyList(),
)
