/*
 * Zero-argument action on the map view model. Kind 0 launches a SetFlagJob with the negated
 * local.enabled of the current UiState. Any other kind launches InitAppJob and then sets the state
 * holder to false.
 */
package app.ui;

import runtime.ComposeState;
import core.Unit;
import androidx.lifecycle.ViewModelKt;
import app.atm.AtmMapViewModel;
import app.atm.InitAppJob;
import app.atm.SetFlagJob;
import app.atm.UiState;
import functions.ComposeFunction0;
import async.BuildersKt;

public final class ToggleBlockAction implements ComposeFunction0 {
    public final int kind;
    public final AtmMapViewModel viewModel;
    public final ComposeState state;

    public ToggleBlockAction(AtmMapViewModel model, ComposeState holder, int action) {
        kind = action;
        viewModel = model;
        state = holder;
    }

    @Override
    public final Object invoke() {
        AtmMapViewModel model;
        switch (this.kind) {
            case 0:
                // The flag is read from the holder when invoke runs, so enabled true sends false;
                // the holder must contain a UiState here, or the cast throws.
                boolean enabled = !((UiState) state.getValue()).local.enabled;
                model = viewModel;
                BuildersKt.launch(ViewModelKt.getViewModelScope(model), null, null, new SetFlagJob(model, enabled, null), 3);
                return Unit.INSTANCE;
            default:
                model = viewModel;
                BuildersKt.launch(ViewModelKt.getViewModelScope(model), null, null, new InitAppJob(model, null), 3);
                // This branch writes a Boolean into the same holder that kind 0 reads as a
                // UiState, so each instance needs a holder that matches its kind. launch returns
                // at once, so this write does not wait for InitAppJob.
                state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
        }
    }
}
