/*
 * Serializable report payload carrying a place, a status, a position with accuracy, a device id,
 * and optional notes and flags.
 */
package online.alvovio.cashkaha.data

import kotlinx.serialization.Serializable

/**
 * Serialized keys follow the snake_case property names as written; client defaults to "android".
 */
@Serializable
data class ReportRequest(
    val place_id: String,
    val status: String,
    val lat: Double,
    val lng: Double,
    val acc: Int,
    val device_id: String,
    val client: String = "android",
    val notes: List<String>? = null,
    val upi: Boolean? = null,
    val cdm: Boolean? = null,
)
