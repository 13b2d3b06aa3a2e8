package online.alvovio.cashkaha.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * placeId, lat and lng have no defaults, so decoding fails without them.
 */
@Serializable
data class Atm(
    @SerialName("place_id") val placeId: String,
    val name: String = "ATM",
    val lat: Double,
    val lng: Double,
    val source: String? = null,
    @SerialName("dist_km") val distKm: Double? = null,
    val status: String = "unknown",
    @SerialName("n_reports") val nReports: Int = 0,
    @SerialName("last_report_at") val lastReportAt: Long? = null,
    @SerialName("mins_ago") val minsAgo: Int? = null,
    @SerialName("machine_down") val machineDown: Boolean = false,
    val details: Details? = null,
    @SerialName("maps_url") val mapsUrl: String? = null,
    // Most recent report of any status.
    @SerialName("last_any_at") val lastAnyAt: Long? = null,
    @SerialName("last_any_status") val lastAnyStatus: String? = null,
    val faded: Boolean = false,
    // Kept on the device only, never sent or received: the entry carries the user's own recent
    // report (local), its merge rank (priority) and that report's status and time.
    @Transient val local: Boolean = false,
    @Transient val priority: Int = 0,
    @Transient val myReportStatus: String? = null,
    @Transient val myReportAt: Long? = null,
) {
    /**
     * A faded "ok" gives "ok_f" and a faded down machine gives "down_f".
     */
    val displayStatus: String
        get() {
            val s = effectiveStatus
            // A faded ATM with a known status uses the "_f" variant of its status key.
            return if (faded && s != "unknown") "${s}_f" else s
        }

    /**
     * machineDown outranks the reported status, so a down machine reads "down" whatever status
     * says.
     */
    val effectiveStatus: String
        get() = if (machineDown) "down" else status
}
