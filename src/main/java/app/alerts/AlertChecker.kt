package app.alerts

import android.content.Context
import online.alvovio.cashkaha.data.Atm

// TEMPORARY: filled with the saved-ATM alerts.
object AlertChecker {
    suspend fun checkAlerts(context: Context, atms: List<Atm>, location: Pair<Double, Double>?) {}
}
