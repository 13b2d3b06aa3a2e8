/*
 * Compose function that renders AtmScreens.AtmMapScreen for the stored view model and four
 * callbacks, with the current composer and a mask built from the constant 9. The callbacks reach
 * the screen in the order onChange, onSubmit, onClear, onFocus, which matches the constructor's
 * update, check, action, use.
 */
package app.ui;

import runtime.ComposeComposer;
import runtime.RecomposeScopeImplKt;
import core.Unit;
import app.atm.AtmMapViewModel;
import functions.ComposeFunction0;
import functions.ComposeFunction1;
import functions.ComposeFunction2;

public final class FormAction implements ComposeFunction2 {
    public final AtmMapViewModel viewModel;
    public final ComposeFunction1 onChange;
    public final ComposeFunction0 onSubmit;
    public final ComposeFunction0 onClear;
    public final ComposeFunction1 onFocus;

    public FormAction(
            AtmMapViewModel model,
            ComposeFunction1 update,
            ComposeFunction0 check,
            ComposeFunction0 action,
            ComposeFunction1 use,
            int code
    ) {
        viewModel = model;
        onChange = update;
        onSubmit = check;
        onClear = action;
        onFocus = use;
    }

    @Override
    public final Object invoke(Object composerState, Object changedFlags) {
        // The changed flags are only checked to be a non-null Integer; they do not feed the mask.
        ComposeComposer composer = (ComposeComposer) composerState;
        ((Integer) changedFlags).getClass();
        int mask = RecomposeScopeImplKt.updateChangedFlags(9);
        AtmScreens.AtmMapScreen(viewModel, onChange, onSubmit, onClear, onFocus, composer, mask);
        return Unit.INSTANCE;
    }
}
