/*
 * Compose function that renders AtmScreens.AtmResultsSheet with a view model, an ArrayList, a
 * modifier, four callbacks and a boolean, all fixed at construction. Its mask comes from the
 * stored flags with the lowest bit set: flags 0 gives 1, flags 6 gives 7, and flags 1 stays 1.
 */
package app.ui;

import runtime.ComposeComposer;
import runtime.RecomposeScopeImplKt;
import core.Unit;
import compose.Modifier;
import app.atm.AtmMapViewModel;
import functions.ComposeFunction0;
import functions.ComposeFunction1;
import functions.ComposeFunction2;

import java.util.ArrayList;

public final class MainScreenAction implements ComposeFunction2 {
    public final AtmMapViewModel viewModel;
    public final ArrayList list;
    public final Modifier callback;
    public final ComposeFunction1 onSelect;
    public final ComposeFunction0 onDismiss;
    public final ComposeFunction1 onConfirm;
    public final boolean enabled;
    public final ComposeFunction1 onCancel;
    public final int flags;

    /**
     * Parameter names differ from the fields they fill: check becomes onSelect, action onDismiss,
     * use onConfirm, state enabled, insets onCancel and code flags.
     */
    public MainScreenAction(
            AtmMapViewModel model,
            ArrayList data,
            Modifier call,
            ComposeFunction1 check,
            ComposeFunction0 action,
            ComposeFunction1 use,
            boolean state,
            ComposeFunction1 insets,
            int code
    ) {
        viewModel = model;
        list = data;
        callback = call;
        onSelect = check;
        onDismiss = action;
        onConfirm = use;
        enabled = state;
        onCancel = insets;
        flags = code;
    }

    @Override
    public final Object invoke(Object composerState, Object changedFlags) {
        ComposeComposer composer = (ComposeComposer) composerState;
        ((Integer) changedFlags).getClass();
        int mask = RecomposeScopeImplKt.updateChangedFlags(flags | 1);
        AtmScreens.AtmResultsSheet(viewModel, list, callback, onSelect, onDismiss, onConfirm, enabled, onCancel, composer, mask);
        return Unit.INSTANCE;
    }
}
