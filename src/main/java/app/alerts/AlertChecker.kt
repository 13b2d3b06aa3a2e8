package app.alerts

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.datastore.preferences.core.edit
import app.atm.AppHolder
import app.map2.LocaleUtils.localizedResources
import app.welvetro.LocalStore
import geo.Geo
import kotlinx.coroutines.flow.first
import online.alvovio.cashkaha.MainActivity
import online.alvovio.cashkaha.R
import online.alvovio.cashkaha.data.Atm
import online.alvovio.cashkaha.data.SavedAtm

/** What one check saw: the saved ATMs with the status and 500s they were last seen with. */
class AlertSnapshot(val savedById: Map<String, SavedAtm>)

/**
 * Compares freshly fetched ATMs with the saved ATMs' last seen statuses and the near-seen map and
 * posts an "alerts" notification for each change the user asked for; each change is told once.
 */
object AlertChecker {

    suspend fun checkAlerts(context: Context, atms: List<Atm>, location: Pair<Double, Double>?) {
        val store = AppHolder.database
        val state = store.savedState.first()
        val res = context.localizedResources(state.lang ?: "")
        // For a repeated placeId the last ATM wins.
        val byId = atms.associateBy { it.placeId }

        val seen = LinkedHashMap<String, SavedAtm>()
        for (saved in state.saved.values) {
            // A saved ATM missing from this fetch is left out of seen, so its stored last status
            // and last500 stay as they were.
            val atm = byId[saved.id] ?: continue
            val status = atm.effectiveStatus
            // 500s count only while the status is "cash". Losing cash clears last500, so the 500s
            // alert can fire again later.
            val has500 = status == "cash" && atm.details?.denominations().orEmpty().contains("500")
            if (saved.on) {
                // The first match wins, so an ATM gets at most one alert per check, and a status
                // change outranks the 500s alert.
                val textRes = when {
                    status != saved.lastStatus && status == "cash" && saved.whenCash -> R.string.alert_cash
                    status != saved.lastStatus && status == "no_cash" && saved.whenOut -> R.string.alert_out
                    has500 && !saved.last500 && saved.when500 -> R.string.alert_500
                    else -> null
                }
                // With notifications off the new status is still recorded below, so a change seen
                // while off is never told later.
                if (textRes != null && state.notifOn) notify(context, atm.placeId, atm.name, res.getString(textRes), "atm_id")
            }
            seen[saved.id] = saved.copy(lastStatus = status, last500 = has500)
        }

        // Cash within the nearby radius: told once until the ATM is seen without cash or leaves it.
        var nearSeen: Map<String, String>? = null
        if (state.nearAlert && location != null) {
            val before = store.dataStore.data.first().let(LocalStore::nearSeen)
            nearSeen = atms
                .filter { Geo.distance(location.first, location.second, it.lat, it.lng) <= state.nearKm }
                .associate { it.placeId to it.effectiveStatus }
            for ((id, status) in nearSeen) {
                // An id absent from before (it was outside the radius) counts as not cash, so
                // coming back into the radius tells again.
                if (status != "cash" || before[id] == "cash" || !state.notifOn) continue
                val atm = byId.getValue(id)
                // Near cash, the tap opens the report sheet so the user can confirm it.
                notify(context, id, atm.name, res.getString(R.string.alert_near), "report_atm_id")
            }
        }

        val snapshot = AlertSnapshot(seen)
        store.dataStore.edit { prefs ->
            // Only lastStatus and last500 are written back, onto the saved map as it is now.
            LocalStore.putSavedAtms(prefs, LocalStore.savedAtms(prefs).mapValues { (id, v) ->
                snapshot.savedById[id]?.let { v.copy(lastStatus = it.lastStatus, last500 = it.last500) } ?: v
            })
            // Without a near check the stored near-seen map stays as it was.
            nearSeen?.let { LocalStore.putNearSeen(prefs, it) }
        }
    }

    /** Whether the app may post: the permission from Tiramisu on, and notifications enabled. */
    fun canPostNotifications(ctx: Context) =
        (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED) &&
            NotificationManagerCompat.from(ctx).areNotificationsEnabled()

    /** Posts one alert for an ATM (a later one for the same ATM replaces it); a tap opens MainActivity with [extra] = the id. */
    fun notify(ctx: Context, atmId: String, title: String, text: String, extra: String) {
        if (!canPostNotifications(ctx)) return
        val open = PendingIntent.getActivity(
            ctx, "alert:$atmId".hashCode(),
            Intent(ctx, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra(extra, atmId),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val note = NotificationCompat.Builder(ctx, "alerts")
            .setSmallIcon(R.drawable.ic_alert)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        // A failed post is dropped, so checkAlerts still goes on to write what it saw.
        runCatching { NotificationManagerCompat.from(ctx).notify("alert:$atmId".hashCode(), note) }
    }
}
