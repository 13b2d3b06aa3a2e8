/*
 * Compose function for the ATM detail area that sends a view model, a string and two callbacks to
 * one of two AtmDetailScreen renderers. Kinds 0 and 2 draw AtmDetail, while kind 1 and every other
 * value, such as 3, 4 or -1, draw ReportSheet. The mask is always built from the constant 9,
 * whatever flags the runtime passes in.
 */
package app.ui;

import runtime.ComposeComposer;
import runtime.RecomposeScopeImplKt;
import core.Unit;
import app.atm.AtmMapViewModel;
import functions.ComposeFunction0;
import functions.ComposeFunction2;

public final class ServiceAction implements ComposeFunction2 {
    public final int kind;
    public final AtmMapViewModel viewModel;
    public final String text;
    public final ComposeFunction0 onFirst;
    public final ComposeFunction0 onSecond;

    /**
     * ok becomes onFirst and close becomes onSecond, and both renderers receive them in that
     * order, so swapping the constructor arguments swaps which callback each renderer receives
     * first.
     */
    public ServiceAction(AtmMapViewModel model, String info, ComposeFunction0 ok, ComposeFunction0 close, int never, int id) {
        kind = id;
        viewModel = model;
        text = info;
        onFirst = ok;
        onSecond = close;
    }

    @Override
    public final Object invoke(Object composerState, Object changedFlags) {
        ComposeComposer composer = (ComposeComposer) composerState;
        ((Integer) changedFlags).getClass();
        int mask;
        switch (this.kind) {
            case 0:
                mask = RecomposeScopeImplKt.updateChangedFlags(9);
                AtmDetailScreen.AtmDetail(viewModel, text, onFirst, onSecond, composer, mask);
                return Unit.INSTANCE;
            case 1:
                mask = RecomposeScopeImplKt.updateChangedFlags(9);
                AtmDetailScreen.ReportSheet(viewModel, text, onFirst, onSecond, composer, mask);
                return Unit.INSTANCE;
            case 2:
                mask = RecomposeScopeImplKt.updateChangedFlags(9);
                AtmDetailScreen.AtmDetail(viewModel, text, onFirst, onSecond, composer, mask);
                return Unit.INSTANCE;
            default:
                mask = RecomposeScopeImplKt.updateChangedFlags(9);
                AtmDetailScreen.ReportSheet(viewModel, text, onFirst, onSecond, composer, mask);
                return Unit.INSTANCE;
        }
    }
}
