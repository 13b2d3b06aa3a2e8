/*
 * Compose function that renders AtmScreens.ProfileHeader from a view model, a click callback and a
 * modifier. The mask is taken from the stored flags with the lowest bit set.
 */
package app.ui;

import runtime.ComposeComposer;
import runtime.RecomposeScopeImplKt;
import core.Unit;
import compose.Modifier;
import app.atm.AtmMapViewModel;
import functions.ComposeFunction0;
import functions.ComposeFunction2;

public final class ScreenAction implements ComposeFunction2 {
    public final AtmMapViewModel viewModel;
    public final ComposeFunction0 onClick;
    public final Modifier callback;
    public final int flags;

    public ScreenAction(AtmMapViewModel model, ComposeFunction0 call, Modifier modifier, int code) {
        viewModel = model;
        onClick = call;
        callback = modifier;
        flags = code;
    }

    @Override
    public final Object invoke(Object composerState, Object changedFlags) {
        ComposeComposer composer = (ComposeComposer) composerState;
        ((Integer) changedFlags).getClass();
        // For example, flags 4 gives mask input 5; the changed flags the runtime passes to invoke
        // do not affect it.
        int mask = RecomposeScopeImplKt.updateChangedFlags(flags | 1);
        AtmScreens.ProfileHeader(viewModel, onClick, callback, composer, mask);
        return Unit.INSTANCE;
    }
}
