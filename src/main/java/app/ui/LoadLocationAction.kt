/*
 * No-argument action that hands a view-model job for text to u3.x_2.r: mode 0 builds
 * LoadReportAction, any other mode SubmitReportJob.
 */
package app.ui

import app.atm.AtmMapViewModel
import app.atm.LoadReportAction
import app.atm.SubmitReportJob

class LoadLocationAction(val viewModel: AtmMapViewModel, val text: String, val mode: Int) : j3.a_2<Any?> {

    override fun invoke(): Any? {
        val viewModel = this.viewModel
        // Every nonzero mode, not only 1, takes the submit branch.
        if (this.mode == 0) {
            u3.x_2.r(
                androidx.lifecycle.X_2.i(viewModel),
                null,
                null,
                LoadReportAction(viewModel, this.text, null),
                3
            )
        } else {
            u3.x_2.r(
                androidx.lifecycle.X_2.i(viewModel),
                null,
                null,
                SubmitReportJob(viewModel, this.text, null),
                3
            )
        }
        return Unit
    }
}
