package app.map2

import android.util.Log

/** Debug lines of the app under one log tag. */
object DebugLog {
    fun log(message: String) {
        // All messages go out at debug level under the one tag, so filtering on it shows them all.
        Log.d("Cashkaha", message)
    }
}
