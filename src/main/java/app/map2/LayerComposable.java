/*
 * Holds the brush, colour, text, modifier, click action and changed flags for one
 * MapComposables.layer call, so the composer can run that call again with identical inputs.
 */
package app.map2;

import base.Unit;
import composables.MapComposables;
import functions.ComposeFunction0;
import functions.ComposeFunction2;
import painting.Brush;
import runtime.ComposeComposer;
import runtime.ComposerKt;
import ui.Modifier;

public final class LayerComposable implements ComposeFunction2 {
    public final Brush brush;
    public final long color;
    public final String text;
    public final Modifier modifier;
    public final ComposeFunction0 onClick;
    public final int changed;

    public LayerComposable(Brush brush, long color, String text, Modifier modifier, ComposeFunction0 onClick, int changed) {
        this.brush = brush;
        this.color = color;
        this.text = text;
        this.modifier = modifier;
        this.onClick = onClick;
        this.changed = changed;
    }

    @Override // functions.ComposeFunction2
    public final Object invoke(Object composerArg, Object changedArg) {
        ComposeComposer composer = (ComposeComposer) composerArg;
        ((Integer) changedArg).intValue();
        // Forcing bit 0 means 0 becomes 1 and 8 becomes 9. The value of the changedArg parameter
        // plays no part in the result.
        int iUpdateChangedFlags = ComposerKt.updateChangedFlags(this.changed | 1);
        MapComposables.layer(this.brush, this.color, this.text, this.modifier, this.onClick, composer, iUpdateChangedFlags);
        return Unit.INSTANCE;
    }
}
