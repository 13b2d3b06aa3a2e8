package online.alvovio.cashkaha.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Cached nearby-ATM payload. */
@Serializable
data class AtmCache(
    @SerialName("at") val at: Long,
    @SerialName("lat") val lat: Double,
    @SerialName("lng") val lng: Double,
    @SerialName("radiusM") val radiusM: Int = 300,
    @SerialName("accCapM") val accCapM: Int = 150,
    @SerialName("recent") val recent: Int = 0,
    @SerialName("atms") val atms: List<Atm>,
)
