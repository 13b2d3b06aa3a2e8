/*
 * Decodes a settings reply; missing fields fall back to false or null.
 */
package online.alvovio.cashkaha.data

import kotlinx.serialization.Serializable

@Serializable
data class MeSettingsResponse(
    val ok: Boolean = false,
    val hide_name: Boolean = false,
    val shown_as: String? = null,
)
