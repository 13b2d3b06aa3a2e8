/*
 * Builds the notification pieces for the smart prompt. It covers the permission check, a broadcast
 * PendingIntent that carries an ATM report to ReportActionReceiver, and a short notification
 * showing the report's result.
 */
package app.atm2

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.map2.LocaleUtils
import online.alvovio.cashkaha.R
import online.alvovio.cashkaha.data.Atm
import online.alvovio.cashkaha.smart.ReportActionReceiver

internal object SmartNotifier {
    /**
     * Before Android 13 no runtime permission is needed, but notifications must still be enabled
     * for the app.
     */
    fun canPostNotifications(ctx: Context) =
        (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED) &&
            NotificationManagerCompat.from(ctx).areNotificationsEnabled()

    /**
     * code is the request code that keeps PendingIntents apart. Reusing a code replaces the extras
     * of the earlier one, because of FLAG_UPDATE_CURRENT.
     */
    fun reportPendingIntent(ctx: Context, atm: Atm, status: String, code: Int): PendingIntent? =
        PendingIntent.getBroadcast(
            ctx, code,
            Intent(ctx, ReportActionReceiver::class.java)
                .setAction("example.cashkaha.SMART_REPORT")
                .putExtra("atm", atm.placeId)
                .putExtra("name", atm.name)
                .putExtra("lat", atm.lat)
                .putExtra("lng", atm.lng)
                .putExtra("status", status),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

    /** The report's outcome in place of the smart prompt's notification. */
    fun showReportOutcome(ctx: Context, lang: String?, atmId: String?, text: String) {
        if (!canPostNotifications(ctx)) return
        // A null language is passed on as an empty string.
        val res = with(LocaleUtils) { ctx.localizedResources(lang.orEmpty()) }
        // The notification dismisses itself after 15 s or when tapped.
        val note = NotificationCompat.Builder(ctx, "smart_prompt")
            .setSmallIcon(R.drawable.ic_atm)
            .setColor(0xFF16A34A.toInt())
            .setContentTitle(res.getString(R.string.smart_prompt_title))
            .setContentText(text)
            .setAutoCancel(true)
            .setTimeoutAfter(15_000)
            .build()
        runCatching {
            // The ID is derived from the ATM id, so a repeat for the same ATM replaces the earlier
            // notification. A null atmId hashes the text "smart:null". Errors while posting are
            // swallowed.
            NotificationManagerCompat.from(ctx).notify("smart:$atmId".hashCode(), note)
        }
    }
}
