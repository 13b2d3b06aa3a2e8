/*
 * Wraps an ATM card render as a two-argument compose function. The constructor keeps a saved ATM,
 * its row, a label and three callbacks. Each invoke hands them, with the current composer, to
 * ScreenContent2.AtmCard. The mask always comes from the fixed constant 65, never from the flags
 * passed in.
 */
package app.ui;

import runtime.ComposeComposer;
import runtime.RecomposeScopeImplKt;
import core.Unit;
import app.atm.Row;
import functions.ComposeFunction0;
import functions.ComposeFunction1;
import functions.ComposeFunction2;
import online.alvovio.cashkaha.data.SavedAtm;

public final class AtmDetailAction implements ComposeFunction2 {
    public final SavedAtm atm;
    public final Row data;
    public final String label;
    public final ComposeFunction0 onOpen;
    public final ComposeFunction1 onCall;
    public final ComposeFunction0 onShare;

    public AtmDetailAction(
            SavedAtm item,
            Row row,
            String title,
            ComposeFunction0 onOpenLink,
            ComposeFunction1 onCallphone,
            ComposeFunction0 onShareLink,
            int flags
    ) {
        atm = item;
        data = row;
        label = title;
        onOpen = onOpenLink;
        onCall = onCallphone;
        onShare = onShareLink;
    }

    @Override
    public final Object invoke(Object composerState, Object changedFlags) {
        // The second argument is only cast to Integer and dereferenced, so a null or non-Integer
        // value throws here; its number is not used.
        ComposeComposer composer = (ComposeComposer) composerState;
        ((Integer) changedFlags).getClass();
        int mask = RecomposeScopeImplKt.updateChangedFlags(65);
        ScreenContent2.AtmCard(atm, data, label, onOpen, onCall, onShare, composer, mask);
        return Unit.INSTANCE;
    }
}
