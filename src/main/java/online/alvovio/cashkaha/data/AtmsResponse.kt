package online.alvovio.cashkaha.data

import kotlinx.serialization.Serializable

/** Response carrying the ATM list and reporting limits. */
@Serializable
data class AtmsResponse(
    val ok: Boolean = false,
    val report_radius_m: Int = 300,
    val report_acc_cap_m: Int = 150,
    val total_atms: Int = 0,
    val recent_reports: Int = 0,
    val atms: List<Atm> = emptyList(),
)
