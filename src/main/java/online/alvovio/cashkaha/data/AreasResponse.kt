/*
 * Decoded areas reply; missing ok or areas fields fall back to false and an empty map.
 */
package online.alvovio.cashkaha.data

import kotlinx.serialization.Serializable

@Serializable
data class AreasResponse(
    val ok: Boolean = false,
    val areas: Map<String, String> = emptyMap()
)
