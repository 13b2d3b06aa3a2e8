/*
 * Stored ATM entry: only id, name, lat and lng lack defaults, so decoding requires them, while
 * missing flags take their defaults.
 */
package online.alvovio.cashkaha.data

import kotlinx.serialization.Serializable

@Serializable
data class SavedAtm(
    val id: String,
    val name: String,
    val lat: Double,
    val lng: Double,
    val on: Boolean = true,
    val whenCash: Boolean = true,
    val whenOut: Boolean = false,
    val when500: Boolean = false,
    val lastStatus: String? = null,
    val last500: Boolean = false,
)
