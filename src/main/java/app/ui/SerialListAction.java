/*
 * Compose function whose kind chooses between two renderers for one stored Serializable. Kinds 0
 * and 1 treat it as an ArrayList for AtmScreens.NearSummaryText, and any other kind treats it as a
 * String for MapTitle.Title. Both paths build the mask from the stored flags with the lowest bit
 * set, and pass the stored value2 after the mask.
 */
package app.ui;

import runtime.ComposeComposer;
import runtime.RecomposeScopeImplKt;
import core.Unit;
import compose.Modifier;
import app.atm.map.MapTitle;
import functions.ComposeFunction2;

import java.io.Serializable;
import java.util.ArrayList;

public final class SerialListAction implements ComposeFunction2 {
    public final int kind;
    public final Serializable parcel;
    public final Modifier callback;
    public final int value2;
    public final int flags;

    /**
     * Arguments map by position, not name: gap goes to flags, item to value2 and tag to kind.
     */
    public SerialListAction(Serializable info, Modifier call, int gap, int item, int tag) {
        kind = tag;
        parcel = info;
        callback = call;
        value2 = item;
        flags = gap;
    }

    @Override
    public final Object invoke(Object composerState, Object changedFlags) {
        ComposeComposer composer = (ComposeComposer) composerState;
        ((Integer) changedFlags).getClass();
        int mask;
        switch (this.kind) {
            case 0:
                mask = RecomposeScopeImplKt.updateChangedFlags(flags | 1);
                AtmScreens.NearSummaryText((ArrayList) parcel, callback, composer, mask, value2);
                return Unit.INSTANCE;
            case 1:
                mask = RecomposeScopeImplKt.updateChangedFlags(flags | 1);
                AtmScreens.NearSummaryText((ArrayList) parcel, callback, composer, mask, value2);
                return Unit.INSTANCE;
            default:
                mask = RecomposeScopeImplKt.updateChangedFlags(flags | 1);
                // If parcel is not a String, this cast throws ClassCastException, so kind and the
                // stored object's type must agree, just as they must for the ArrayList casts
                // above.
                MapTitle.Title((String) parcel, callback, composer, mask, value2);
                return Unit.INSTANCE;
        }
    }
}
