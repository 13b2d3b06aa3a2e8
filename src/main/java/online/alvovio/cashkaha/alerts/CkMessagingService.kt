package online.alvovio.cashkaha.alerts

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import app.atm.AppHolder
import kotlinx.coroutines.runBlocking

/** Thin shim: sets up the app context, then runs the real work in a blocking coroutine. */
class CkMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        // Initialised on every message, before any work, so the handler never depends on another
        // entry point having set it.
        AppHolder.initialize(applicationContext)
        // runBlocking keeps this callback from returning until evaluation finishes, so the work is
        // not cut off when the handler exits.
        runBlocking { evaluateIncoming(this@CkMessagingService, message) }
    }

    override fun onNewToken(token: String) {
        AppHolder.initialize(applicationContext)
        runBlocking { refreshRegistration(token, this@CkMessagingService) }
    }
}
