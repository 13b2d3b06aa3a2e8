// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (com.google.firebase:firebase-messaging,
// not served here): a plain Service whose callbacks the caller (a test or the run command) invokes to
// deliver a push message or a new registration token.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    /** A push message arrived. */
    open fun onMessageReceived(message: RemoteMessage) {}

    /** The device got a new registration token. */
    open fun onNewToken(token: String) {}
}
