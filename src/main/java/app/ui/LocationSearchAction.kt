/*
 * One-argument callback whose constructors fix its mode; invoke ignores its argument. Both
 * constructors fill the same untyped fields with different contents, so in mode 0
 * permissionLauncher holds the z3.c_2 scope and resultLauncher the snackbar host. Mode 0 may
 * submit the query together with an ActionRunner in mode 1, which hands showEmptyState to
 * u3.x_2.r; mode 1 leads to the background-location request or the permission dialog.
 */
package app.ui

import I.J0_2
import android.content.Context
import android.content.res.Resources
import app.atm.AtmMapViewModel
import app.atm.UiState
import app.atm.SubmitReport
import app.atm.map.hasLocationPermission

class LocationSearchAction : j3.c_2<Any?, Any?> {

    val mode: Int
    val viewModel: AtmMapViewModel
    val target: Any?
    val permissionLauncher: Any?
    val resultLauncher: Any?
    val resources: Any?

    // mode 0: clears focus and submits the query when no ATM matches it
    constructor(focus: c0.i_2, viewModel: AtmMapViewModel, scope: z3.c_2, host: J0_2, resources: Resources) {
        this.mode = 0
        this.target = focus
        this.viewModel = viewModel
        this.permissionLauncher = scope
        this.resultLauncher = host
        this.resources = resources
    }

    // mode 1: asks for location permission unless it is already granted
    constructor(context: Context, permissionLauncher: d.f_2, resultLauncher: d.f_2, bgLocationDenied: L.b0_2<Any?>, viewModel: AtmMapViewModel) {
        this.mode = 1
        this.target = context
        this.permissionLauncher = permissionLauncher
        this.resultLauncher = resultLauncher
        // Here resources holds the state later passed to requestBackgroundLocation.
        this.resources = bgLocationDenied
        this.viewModel = viewModel
    }

    override fun invoke(p1: Any?): Any? {
        if (this.mode == 0) {
            val focus = this.target as c0.i_2
            val focus2 = focus as androidx.compose.ui.focus.b_2
            focus2.a(8, false, true)
            // Built on every call, even when nothing ends up submitted.
            val runner = ActionRunner(
                this.permissionLauncher as z3.c_2,
                this.resultLauncher as J0_2,
                this.resources as Resources,
                1
            )
            val vm2 = this.viewModel
            val flow = vm2.uiState
            val trimmed = r3.l_2.q0((flow.getValue() as UiState).query).toString()
            val atms2 = AtmMapViewModel.filterAtms((flow.getValue() as UiState).rows, flow.getValue() as UiState)
            // Submits only when filterAtms returns no rows for the current state and the processed
            // query has at least 3 characters; a 2-character query or any match does nothing
            // beyond the focus call.
            if (atms2.isEmpty() && trimmed.length >= 3) {
                u3.x_2.r(androidx.lifecycle.X_2.i(vm2), null, null, SubmitReport(vm2, trimmed, runner, null), 3)
            }
        } else {
            val ctx = this.target as Context
            // With location permission already held, the background request goes through
            // resultLauncher; otherwise fine and coarse are requested together through
            // permissionLauncher.
            if (hasLocationPermission(ctx)) {
                ScreenContent2.requestBackgroundLocation(
                    ctx,
                    this.resultLauncher as d.f_2,
                    this.resources as L.b0_2<UiState>,
                    this.viewModel
                )
            } else {
                val perms = arrayOf(
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION"
                )
                (this.permissionLauncher as d.f_2).a(perms)
            }
        }
        return Unit
    }
}
