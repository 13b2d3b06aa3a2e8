package app.welvetro

/**
 * Snapshot of the locally stored settings and user state.
 */
internal data class LocalState(
    val onboarded: Boolean,
    val lang: String?,
    val name: String?,
    val saved: Map<String, Any?>,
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
