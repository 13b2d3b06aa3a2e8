/*
 * Compose function that draws ScreenContent2.StatusDot for the stored boolean, with a mask built
 * from the constant 1.
 */
package app.ui;

import runtime.ComposeComposer;
import runtime.RecomposeScopeImplKt;
import core.Unit;
import functions.ComposeFunction2;

public final class FlagAction implements ComposeFunction2 {
    public final boolean text;

    public FlagAction(int st, boolean flag) {
        text = flag;
    }

    @Override
    public final Object invoke(Object composerState, Object changedFlags) {
        // The passed flags object must be a non-null Integer, though its value is ignored.
        ComposeComposer composer = (ComposeComposer) composerState;
        ((Integer) changedFlags).getClass();
        int mask = RecomposeScopeImplKt.updateChangedFlags(1);
        ScreenContent2.StatusDot(text, composer, mask);
        return Unit.INSTANCE;
    }
}
