// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging, not
// served here): a push message's key/value data.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>)
