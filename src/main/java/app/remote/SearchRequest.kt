package app.remote

import android.content.Context
import android.location.Geocoder

/**
 * Place search for [SubmitReport][app.atm.SubmitReport]: the position of the first place the
 * platform geocoder finds for [query], or null (also when the device has no geocoder). Blocking;
 * callers run it on the IO dispatcher.
 */
class SearchRequest(val context: Context, val query: String) {

    /**
     * The blocking form of getFromLocationName is deprecated on newer platforms.
     */
    @Suppress("DEPRECATION")
    fun run(): Pair<Double, Double>? = if (!Geocoder.isPresent()) null else try {
        // At most one result is asked for; a null or empty list gives null.
        Geocoder(context).getFromLocationName(query, 1)?.firstOrNull()?.let { it.latitude to it.longitude }
    } catch (e: java.io.IOException) {
        // No geocoder service or no network: nothing found.
        null
    }
}
