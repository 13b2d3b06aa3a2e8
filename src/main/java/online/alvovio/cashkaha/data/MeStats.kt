package online.alvovio.cashkaha.data

import kotlinx.serialization.Serializable

/** Report statistics for an account. All counts default to 0. */
@Serializable
data class MeStats(
    val reports: Int = 0,
    val accepted: Int = 0,
    val points: Int = 0,
    val linked_now: Int = 0,
)
