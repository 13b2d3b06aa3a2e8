package app.ui

import android.content.Context
import app.atm.AtmMapViewModel
import app.atm.CreateSearch
import online.alvovio.cashkaha.data.SavedAtm

class SaveAtmToggle(
    val viewModel: AtmMapViewModel,
    val atm: SavedAtm,
    val flag: Boolean,
    val launcher: d.f_2,
    val context: Context
) : j3.c_2<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        val enabled = p1 as Boolean
        val atm = this.atm
        val updater = AtmFlagUpdater(enabled)
        val vm = this.viewModel
        val id = atm.id
        // The update is launched without waiting. The permission request below can therefore run
        // before it completes.
        u3.x_2.r(androidx.lifecycle.X_2.i(vm), null, null, CreateSearch(vm, id, updater, null), 3)
        // Permission is requested only when switching on while flag is false.
        if (enabled && !this.flag) {
            ScreenContent2.requestNotificationPermission(this.launcher, this.context)
        }
        return Unit
    }
}
