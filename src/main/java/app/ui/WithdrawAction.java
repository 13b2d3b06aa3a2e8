/*
 * Compose function that renders ScreenContent2.InfoRow from an icon, two strings, a long count and
 * a retry callback.
 */
package app.ui;

import runtime.ComposeComposer;
import runtime.RecomposeScopeImplKt;
import core.Unit;
import functions.ComposeFunction0;
import functions.ComposeFunction2;
import vector.ImageVector;

public final class WithdrawAction implements ComposeFunction2 {
    public final ImageVector vector;
    public final String key;
    public final String text;
    public final long count;
    public final ComposeFunction0 onRetry;
    public final int flags;
    public final int repeat;

    /**
     * Parameters fill fields in order: icon, name, desc, amount, callback, flags2 and repeats go
     * to vector, key, text, count, onRetry, flags and repeat.
     */
    public WithdrawAction(
            ImageVector icon,
            String name,
            String desc,
            long amount,
            ComposeFunction0 callback,
            int flags2,
            int repeats
    ) {
        vector = icon;
        key = name;
        text = desc;
        count = amount;
        onRetry = callback;
        flags = flags2;
        repeat = repeats;
    }

    @Override
    public final Object invoke(Object composerState, Object changedFlags) {
        ComposeComposer composer = (ComposeComposer) composerState;
        ((Integer) changedFlags).getClass();
        // The mask input is flags with the lowest bit set, so flags 2 gives 3; repeat is passed
        // last, after the composer and the mask.
        int mask = RecomposeScopeImplKt.updateChangedFlags(flags | 1);
        ScreenContent2.InfoRow(vector, key, text, count, onRetry, composer, mask, repeat);
        return Unit.INSTANCE;
    }
}
