/*
 * Compose function that renders ScreenContent2.ToggleOption with a stored key, a boolean value and
 * a completion callback, using a mask built from the constant 1.
 */
package app.ui;

import runtime.ComposeComposer;
import runtime.RecomposeScopeImplKt;
import core.Unit;
import functions.ComposeFunction0;
import functions.ComposeFunction2;

public final class ToggleFlagAction implements ComposeFunction2 {
    public final String key;
    public final boolean value;
    public final ComposeFunction0 onDone;

    public ToggleFlagAction(String name, boolean flag, ComposeFunction0 callback, int action) {
        key = name;
        value = flag;
        onDone = callback;
    }

    @Override
    public final Object invoke(Object composerState, Object changedFlags) {
        ComposeComposer composer = (ComposeComposer) composerState;
        ((Integer) changedFlags).getClass();
        // The runtime's changed flags are cast and checked but leave this mask unchanged.
        int mask = RecomposeScopeImplKt.updateChangedFlags(1);
        ScreenContent2.ToggleOption(key, value, onDone, composer, mask);
        return Unit.INSTANCE;
    }
}
