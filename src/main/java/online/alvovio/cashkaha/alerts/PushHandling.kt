package online.alvovio.cashkaha.alerts

import android.content.Context
import app.alerts.AlertChecker
import app.atm.AppHolder
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.JsonPrimitive
import online.alvovio.cashkaha.data.Atm
import online.alvovio.cashkaha.data.Details
import online.alvovio.cashkaha.data.PushRegisterRequest

/**
 * A push message carries one ATM's new status (place_id, status; name, lat, lng and notes when
 * known). A saved ATM's status goes through the saved-ATM alert rules; any other ATM is ignored.
 */
suspend fun evaluateIncoming(context: Context, message: RemoteMessage) {
    val data = message.data
    val id = data["place_id"] ?: return
    val status = data["status"] ?: return
    // Reads the saved map once. A message for an ATM that is not saved, or one lacking place_id or
    // status, is dropped.
    val saved = AppHolder.database.savedState.first().saved[id] ?: return
    // The message's name and coordinates win over the saved ones. A missing or unparsable lat or
    // lng falls back to the saved value.
    val atm = Atm(
        id, data["name"] ?: saved.name,
        data["lat"]?.toDoubleOrNull() ?: saved.lat, data["lng"]?.toDoubleOrNull() ?: saved.lng,
        status = status, details = data["notes"]?.let { Details(JsonPrimitive(it)) },
    )
    // Without a location only the saved-ATM rules apply.
    AlertChecker.checkAlerts(context, listOf(atm), null)
}

/** Registers [token] with the server with this device's id, the saved ATMs' ids and the notifications switch. */
suspend fun refreshRegistration(token: String, context: Context) {
    val db = AppHolder.database
    val state = db.savedState.first()
    // getOrCreateId makes and stores the device id on the first registration.
    AppHolder.api.registerPush(PushRegisterRequest(token, db.getOrCreateId(), state.saved.keys.toList(), state.notifOn))
}
