package online.alvovio.cashkaha.data

import kotlinx.serialization.Required
import kotlinx.serialization.Serializable

/** Wire shape: {token, device_id, place_ids[], enabled} + app_vc. */
@Serializable
data class PushRegisterRequest(
    val token: String,
    val device_id: String,
    val place_ids: List<String>,
    val enabled: Boolean,
    @Required val app_vc: Int = 10,
)
