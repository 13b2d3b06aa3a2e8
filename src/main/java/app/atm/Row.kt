/*
 * Pairs an ATM with a distance value, distKm.
 */
package app.atm

import online.alvovio.cashkaha.data.Atm

data class Row(
    val atm: Atm,
    val distKm: Double,
)
