package online.alvovio.cashkaha.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One ATM status report.
 */
@Serializable
data class AtmReport(
    val status: String = "unknown",
    @SerialName("mins_ago") val mins_ago: Int = 0,
    @SerialName("at") val at: Long = 0L,
    val trusted: Boolean = false,
    val notes: String? = null,
    val upi: Boolean? = null,
    val cdm: Boolean? = null,
    /** Where the report came from; defaults to "app". */
    val via: String = "app",
)
