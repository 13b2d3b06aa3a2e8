/*
 * Packs several UI callbacks into one no-argument action: invoke switches on mode and casts the
 * untyped slots target, holder and argument to what that branch needs. Mode 0 shares an ATM as
 * text, mode 1 hands showEmptyState to u3.x_2.r, and mode 2 branches on the location name. Modes
 * 3, 4 and all other values pass a view-model job to u3.x_2.r. Each slot must hold the type its
 * mode casts to, or invoke throws ClassCastException.
 */
package app.ui

import I.J0_2
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import app.atm.AtmMapViewModel
import app.atm.ClearCacheJob
import app.atm.CreateSearch
import app.atm.Row
import app.atm.SaveAtm
import app.atm.SubmitReportJob
import app.atm.UiState
import app.transforms.AtmTransform
import bank.BankLookup
import online.alvovio.cashkaha.data.Atm
import online.alvovio.cashkaha.data.SavedAtm
import java.util.Locale

class ActionRunner(val target: Any?, val holder: Any?, val argument: Any?, val mode: Int) : j3.a_2<Any?> {

    /**
     * Maps query to argument and holder to holder for mode 4, so slot order differs from parameter
     * order.
     */
    constructor(viewModel: AtmMapViewModel, query: String, holder: L.b0_2<Boolean>) : this(
        viewModel,
        holder,
        query,
        4
    )

    override fun invoke(): Any? {
        when (mode) {
            0 -> {
                val intent = Intent("android.intent.action.SEND").setType("text/plain")
                val bankLookup = BankLookup.banks
                val atm = holder as Atm
                val name = BankLookup.displayName(atm.bank)
                val area = argument as String?
                val areaSuffix = if (area == null) "" else " \u00b7 " + area
                val lat = atm.lat
                val lng = atm.lng
                // Locale.US keeps a dot as decimal separator and six digits per coordinate
                // whatever the device locale.
                val query = "https://www.google.com/maps/search/?api=1&query=" +
                    String.format(Locale.US, "%.6f,%.6f", *arrayOf(lat, lng))
                // Example: name "X", area "Y", lat 1.5, lng 2.25 give "X · Y", a newline, then the
                // search link ending in 1.500000,2.250000; a null area drops the separator
                // entirely.
                val text = name + areaSuffix + "\n" + query
                val extraIntent = intent.putExtra("android.intent.extra.TEXT", text)
                // A null title leaves the chooser with its default heading; starting it requires
                // target to be a Context.
                val chooser = Intent.createChooser(extraIntent, null)
                (target as Context).startActivity(chooser)
                return Unit
            }
            1 -> {
                val host = holder as J0_2
                val resources = argument as Resources
                u3.x_2.r(
                    target as z3.c_2,
                    null,
                    null,
                    { showEmptyState(host, resources) },
                    3
                )
                return Unit
            }
            2 -> {
                val state = holder as L.b0_2<UiState>
                val locationName = state.getValue().local.name
                // When r3.l_2.b0 accepts the name, target is run as a callback; otherwise
                // argument's value is set to true.
                if (r3.l_2.b0(locationName)) {
                    (target as j3.a_2<Any?>).invoke()
                } else {
                    (argument as L.b0_2<Boolean>).setValue(true)
                }
                return Unit
            }
            3 -> {
                val viewModel = holder as AtmMapViewModel
                val row = target as Row?
                if (row != null) {
                    val atm = row.atm
                    u3.x_2.r(
                        androidx.lifecycle.X_2.i(viewModel),
                        null,
                        null,
                        SaveAtm(viewModel, atm, null),
                        3
                    )
                } else {
                    val savedAtm = argument as SavedAtm
                    val notifier: j3.c_2<Any?, Any?> = AtmTransform(10)
                    val id = savedAtm.id
                    u3.x_2.r(
                        androidx.lifecycle.X_2.i(viewModel),
                        null,
                        null,
                        CreateSearch(viewModel, id, notifier, null),
                        3
                    )
                }
                return Unit
            }
            4 -> {
                val viewModel = target as AtmMapViewModel
                // The report job is handed over before holder's value is set to false.
                val text = argument as String
                u3.x_2.r(
                    androidx.lifecycle.X_2.i(viewModel),
                    null,
                    null,
                    SubmitReportJob(viewModel, text, null),
                    3
                )
                (holder as L.b0_2<Boolean>).setValue(false)
                return Unit
            }
            else -> {
                // Every mode other than 0 to 4 lands here: holder's current string goes to
                // ClearCacheJob, then argument's value is set to false.
                val text = (holder as L.b0_2<String>).getValue()
                val viewModel = target as AtmMapViewModel
                u3.x_2.r(
                    androidx.lifecycle.X_2.i(viewModel),
                    null,
                    null,
                    ClearCacheJob(viewModel, text, null),
                    3
                )
                (argument as L.b0_2<Boolean>).setValue(false)
                return Unit
            }
        }
    }
}
