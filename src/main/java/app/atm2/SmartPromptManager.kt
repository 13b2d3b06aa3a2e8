package app.atm2

import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import app.atm.AppHolder
import app.map2.LocaleUtils
import app.map2.LocaleUtils.formatString
import app.map2.LocaleUtils.localizedResources
import app.welvetro.JsonUtil
import app.welvetro.LocalStore
import app.welvetro.SessionReset
import app.welvetro.StoreReport
import java.io.IOException
import kotlinx.coroutines.flow.first
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import online.alvovio.cashkaha.R
import online.alvovio.cashkaha.data.Atm
import online.alvovio.cashkaha.data.MyReport
import online.alvovio.cashkaha.data.ReportRequest

/**
 * The smart prompt: after a dwell at an ATM, asks once per ATM within [PROMPT_WINDOW_MS] whether it
 * has cash, and sends the answer picked from the notification as a report.
 */
object SmartPromptManager {
    /** One prompt per ATM within this window. */
    const val PROMPT_WINDOW_MS = 6 * 60 * 60_000L

    /** One entry of the smart-prompt log (LocalStore.smartPromptLogKey). */
    @Serializable
    data class PromptRecord(val atm: String, val name: String, val at: Long)

    val promptLogSerializer = ListSerializer(PromptRecord.serializer())

    /** The stored log, newest first; an unreadable log reads as empty. */
    fun promptLog(prefs: Preferences): List<PromptRecord> = prefs[LocalStore.smartPromptLogKey]
        ?.let { runCatching { JsonUtil.json.decodeFromString(promptLogSerializer, it) }.getOrNull() }
        .orEmpty()

    /** Turns smart prompts on or off; on sets the geofences round the nearest ATMs, off removes them. */
    suspend fun setEnabled(context: Context, on: Boolean) {
        // The switch is stored before the geofences change.
        AppHolder.database.dataStore.edit { it[LocalStore.smartPromptKey] = on }
        if (on) AtmGeofenceManager.refreshGeofences(context) else AtmGeofenceManager.removeGeofences(context)
    }

    /** Prompts for each ATM of [ids] not prompted for within the window, with smart prompts on. */
    suspend fun promptForAtm(context: Context, ids: List<String>, now: Long) {
        val db = AppHolder.database
        val state = db.savedState.first()
        // With smart prompts off nothing is fetched, logged or shown.
        if (!state.smartOn) return
        var atms = db.getAtmCache()?.atms.orEmpty()
        // A fence set after a fetch that was never cached (e.g. after a boot) is looked up again.
        if (ids.any { id -> atms.none { it.placeId == id } }) {
            db.getLocation()?.let { (lat, lng) ->
                runCatching { atms = atms + AppHolder.api.fetchAtms(lat, lng, 300).atms }
            }
        }
        // A missing or empty stored language falls back to the current one.
        val lang = state.lang.orEmpty().ifEmpty { LocaleUtils.currentLanguage() }
        for (id in ids) {
            // An id still unknown gets no log entry, so a later call can prompt for it.
            val atm = atms.firstOrNull { it.placeId == id } ?: continue
            var fresh = false
            // The check and the write share one edit, and DataStore runs edits one at a time, so
            // two calls for the same ATM can't both find it fresh.
            db.dataStore.edit { prefs ->
                // Entries older than the window are dropped; the list replaces the stored log.
                val log = promptLog(prefs).filter { now - it.at < PROMPT_WINDOW_MS }
                fresh = log.none { it.atm == id }
                // The new entry goes first, keeping the log newest first.
                val records = if (fresh) listOf(PromptRecord(id, atm.name, now)) + log else log
                prefs[LocalStore.smartPromptLogKey] = JsonUtil.json.encodeToString(promptLogSerializer, records)
            }
            // The log entry is written even when the prompt can't be posted, so that ATM waits out
            // the window anyway.
            if (fresh) showPrompt(context, lang, atm)
        }
    }

    /** "Is there cash at …?" with one report action per status; the answer's notice replaces it. */
    private fun showPrompt(ctx: Context, lang: String, atm: Atm) {
        if (!SmartNotifier.canPostNotifications(ctx)) return
        val res = ctx.localizedResources(lang)
        val note = NotificationCompat.Builder(ctx, "smart_prompt")
            .setSmallIcon(R.drawable.ic_atm)
            .setColor(0xFF16A34A.toInt())
            .setContentTitle(res.getString(R.string.smart_prompt_title))
            .setContentText(res.formatString(R.string.smart_prompt_text, "name" to atm.name))
            .setAutoCancel(true)
        for ((status, label) in listOf(
            "cash" to R.string.smart_action_cash,
            "no_cash" to R.string.smart_action_no_cash,
            "down" to R.string.smart_action_down,
        )) {
            // Each ATM and status gets its own request code, so the three actions keep separate
            // intents.
            note.addAction(0, res.getString(label),
                SmartNotifier.reportPendingIntent(ctx, atm, status, "${atm.placeId}:$status".hashCode()))
        }
        // The "smart:" tag differs from the alerts' "alert:", so a prompt and an alert for one ATM
        // don't replace each other.
        runCatching { NotificationManagerCompat.from(ctx).notify("smart:${atm.placeId}".hashCode(), note.build()) }
    }

    /**
     * Sends [status] for the ATM from the prompt's position (the ATM's fence) with the device id and
     * the session, as the report sheet does, and returns the text of the outcome.
     */
    suspend fun sendReport(
        context: Context, atmId: String, name: String, lat: Double, lng: Double, status: String?,
    ): String {
        val db = AppHolder.database
        val res = context.localizedResources(db.savedState.first().lang.orEmpty())
        val body = ReportRequest(
            place_id = atmId, status = status ?: "cash", lat = lat, lng = lng, acc = 0,
            device_id = db.getOrCreateId(), client = "android",
        )
        val sessionToken = db.getSessionToken()
        val reported = try {
            var r = AppHolder.api.postReport(body, sessionToken)
            // Session rejected: drop it and send once more without.
            if (!r.ok && r.error == "bad_session") {
                db.dataStore.edit { SessionReset(it) }
                r = AppHolder.api.postReport(body, sessionToken = null)
            }
            r
        } catch (e: IOException) {
            return res.formatString(R.string.smart_report_failed, "name" to name)
        }
        if (!reported.ok) return when (reported.error) {
            "rate_limited" -> res.formatString(R.string.smart_report_wait, "name" to name, "min" to (reported.retry_in_min ?: 10))
            "too_far" -> res.formatString(R.string.smart_report_too_far, "name" to name)
            else -> res.formatString(R.string.smart_report_failed, "name" to name)
        }
        // The report is stored only after the server accepted it, with the send time rather than
        // the prompt time.
        db.dataStore.edit {
            StoreReport(it, MyReport(atmId, name, body.status, System.currentTimeMillis(), true, reported.dry_run, reported.reason))
        }
        return res.formatString(R.string.smart_report_ok, "name" to name)
    }
}
