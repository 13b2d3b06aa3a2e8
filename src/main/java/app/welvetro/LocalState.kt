package app.welvetro

import online.alvovio.cashkaha.data.SavedAtm

/**
 * Snapshot of the locally stored settings and user state.
 */
data class LocalState(
    val onboarded: Boolean,
    val lang: String?,
    val name: String?,
    val saved: Map<String, SavedAtm>,
    val mine: List<Any?>,
    val nearAlert: Boolean,
    val nearKm: Float,
    val gName: String?,
    val gEmail: String?,
    val gPhoto: String?,
    val gSub: String?,
    val gServer: String?,
    val notifOn: Boolean,
    val smartOn: Boolean,
)
