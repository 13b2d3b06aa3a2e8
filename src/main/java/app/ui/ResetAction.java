/*
 * Zero-argument action on the map view model. Kind 0 passes an empty string to setQuery, and any
 * other kind starts a ToggleServiceJob with false on the view model's coroutine scope.
 */
package app.ui;

import androidx.lifecycle.ViewModelKt;
import app.atm.AtmMapViewModel;
import app.atm.ToggleServiceJob;
import async.BuildersKt;
import core.Unit;
import functions.ComposeFunction0;

public final class ResetAction implements ComposeFunction0 {
    public final int kind;
    public final AtmMapViewModel viewModel;

    public ResetAction(AtmMapViewModel action, int value) {
        kind = value;
        viewModel = action;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                viewModel.setQuery("");
                return Unit.INSTANCE;
            default:
                AtmMapViewModel model = viewModel;
                // viewModelScope ties the job to the view model, so the job is cancelled when the
                // view model is cleared; invoke returns without waiting for it.
                BuildersKt.launch(ViewModelKt.getViewModelScope(model), null, null, new ToggleServiceJob(model, false, null), 3);
                return Unit.INSTANCE;
        }
    }
}
