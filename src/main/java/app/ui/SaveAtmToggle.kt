package app.ui

import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.viewModelScope
import app.atm.AtmMapViewModel
import app.atm.CreateSearch
import kotlinx.coroutines.launch
import online.alvovio.cashkaha.data.SavedAtm

/**
 * A saved ATM's alert switch: stores the new value with [update] (by default the ATM's alerts
 * on/off) and asks the notification permission when switched on while [permissionGranted] is false.
 */
class SaveAtmToggle(
    val viewModel: AtmMapViewModel,
    val atm: SavedAtm,
    val permissionGranted: Boolean,
    val launcher: ActivityResultLauncher<String>,
    val context: Context,
    val update: (Boolean) -> (SavedAtm) -> SavedAtm = ::AtmFlagUpdater,
) : (Boolean) -> Unit {

    override fun invoke(p1: Boolean) {
        val enabled = p1
        val updater = update(enabled)
        // The update is launched without waiting. The permission request below can therefore run
        // before it completes.
        viewModel.viewModelScope.launch { CreateSearch(viewModel, atm.id, updater).run() }
        // Permission is requested only when switching on while permissionGranted is false.
        if (enabled && !this.permissionGranted) {
            requestNotificationPermission(this.launcher, this.context)
        }
    }
}
