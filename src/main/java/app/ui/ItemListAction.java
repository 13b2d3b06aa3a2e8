/*
 * Compose function that renders AtmScreens.NearestCashCard for a stored list and modifier. Both
 * branches of the kind switch make the same call with the constant 49, so every kind produces the
 * same card.
 */
package app.ui;

import runtime.ComposeComposer;
import runtime.RecomposeScopeImplKt;
import core.Unit;
import compose.Modifier;
import functions.ComposeFunction2;

import java.util.List;

public final class ItemListAction implements ComposeFunction2 {
    public final int kind;
    public final List listInput;
    public final Modifier onFetch;

    public ItemListAction(List items, Modifier call, int priority, int id) {
        kind = id;
        // The assignment keeps the list reference, so NearestCashCard sees the list's contents as
        // they are when invoke runs.
        listInput = items;
        onFetch = call;
    }

    @Override
    public final Object invoke(Object composerState, Object changedFlags) {
        int mask;
        ComposeComposer composer = (ComposeComposer) composerState;
        ((Integer) changedFlags).getClass();
        switch (this.kind) {
            case 0:
                mask = RecomposeScopeImplKt.updateChangedFlags(49);
                AtmScreens.NearestCashCard(listInput, onFetch, composer, mask);
                return Unit.INSTANCE;
            default:
                mask = RecomposeScopeImplKt.updateChangedFlags(49);
                AtmScreens.NearestCashCard(listInput, onFetch, composer, mask);
                return Unit.INSTANCE;
        }
    }
}
