package theme

import androidx.compose.ui.graphics.Color

/** The colours of the ATM detail screen and the report sheet. */
object AppColors {
    /**
     * Primary, Accent and BadgeTint are separate values with the same green, so changing one
     * leaves the others as they are.
     */
    val Primary = Color(0xFF16A34A)
    val PrimaryLight = Color(0xFFE9F6EF)
    val Accent = Color(0xFF16A34A)
    val Success = Color(0xFF15803D)
    val SuccessText = Color(0xFF15803D)
    val SuccessLight = Color(0xFFDCFCE7)
    val Danger = Color(0xFFDC3B40)
    val DangerLight = Color(0xFFFDECEC)
    val Neutral = Color(0xFF4B5568)
    val Verified = Color(0xFF2563EB)
    val Ink = Color(0xFF111827)
    val TextSecondary = Color(0xFF4B5563)
    val TextMuted = Color(0xFF6B7280)
    val TextTertiary = Color(0xFF9CA3AF)
    val SurfaceMuted = Color(0xFFF3F4F6)
    val ButtonMuted = Color(0xFFF1F3F5)
    val BadgeTint = Color(0xFF16A34A)
    val FavoriteBackground = Color(0xFFFDECEC)

    /** The colour of a status: green for cash, red for no cash, slate for down, grey otherwise. */
    fun statusColor(status: String): Color = when (status.removeSuffix("_f")) {
        "cash" -> Success
        "no_cash" -> Danger
        "down" -> Neutral
        else -> TextMuted
    }

    /** The light background behind a status's icon. */
    fun statusBackground(status: String): Color = statusColor(status).copy(alpha = 0.12f)
}
