package online.alvovio.cashkaha.data

import kotlinx.serialization.Serializable

/**
 * One of the current user's reports as kept on this phone; [MyReportsResponse] lists the
 * server's copies as [MeReport].
 */
@Serializable
data class MyReport(
    val id: String,
    val name: String,
    val status: String,
    val at: Long,
    val ok: Boolean,
    val dry: Boolean = false,
    val reason: String? = null,
) {
    /**
     * Mirrors the serialized ok field as a read-only alias; reading isOk never differs from ok.
     */
    val isOk: Boolean get() = ok
}
