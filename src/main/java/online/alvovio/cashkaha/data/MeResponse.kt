package online.alvovio.cashkaha.data

import kotlinx.serialization.Serializable

/** Account summary: stats and recent reports, or an error. */
@Serializable
data class MeResponse(
    val ok: Boolean = false,
    val stats: MeStats? = null,
    val recent: List<MeReport> = emptyList(),
    val error: String? = null,
    val unauthorized: Boolean = false,
) {
    /** Response standing for a missing or rejected session. */
    constructor() : this(error = "unauthorized", unauthorized = true)
}
