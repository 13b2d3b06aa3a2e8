package app.atm2

import android.content.BroadcastReceiver
import android.content.Context
import app.atm.AppHolder
import app.map2.LocaleUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

class LocationUpdateTask(
    private val context: Context,
    private val query: String,
    private val language: String,
    private val latitude: Double,
    private val longitude: Double,
    private val unit: String?,
    private val result: BroadcastReceiver.PendingResult,
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            AppHolder.initialize(context)
            // The report is computed first so the prompt can show its result.
            val report = SmartPromptManager.submitCashReport(
                context,
                query,
                language,
                latitude,
                longitude,
                unit,
            )

            // State is read after the report is submitted.
            val state = AppHolder.database.savedState.first()
            // Falls back to the device language when no language is stored.
            SmartNotifier.showSmartPrompt(
                context,
                state.lang.orEmpty().ifEmpty { LocaleUtils.currentLanguage() },
                query,
                report,
            )
        } finally {
            // Always finishes the pending broadcast, even if submitting the report or showing the
            // prompt throws.
            result.finish()
        }
    }

}
