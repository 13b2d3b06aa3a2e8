/*
 * Captures the arguments of a MapComposables.fill call so the composer can invoke it again. These
 * are the text, modifier, enabled state, brush, colour, size and click action, together with the
 * caller's changed and default flags.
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

public final class FillComposable implements ComposeFunction2 {
    public final String text;
    public final Modifier modifier;
    public final boolean enabled;
    public final Brush brush;
    public final long color;
    public final float width;
    public final float height;
    public final ComposeFunction0 onClick;
    public final int changed;
    /**
     * Passed through unchanged as the final argument of fill, after the flags, and never combined
     * with changed.
     */
    public final int defaults;

    public FillComposable(String text, Modifier modifier, boolean enabled, Brush brush, long color, float width, float height, ComposeFunction0 onClick, int changed, int defaults) {
        this.text = text;
        this.modifier = modifier;
        this.enabled = enabled;
        this.brush = brush;
        this.color = color;
        this.width = width;
        this.height = height;
        this.onClick = onClick;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override // functions.ComposeFunction2
    public final Object invoke(Object composerArg, Object changedArg) {
        ComposeComposer composer = (ComposeComposer) composerArg;
        ((Integer) changedArg).intValue();
        // The lowest bit of the stored changed value is forced on first, so changed 4 becomes 5.
        // The defaults mask stays separate and is not passed through updateChangedFlags.
        int iUpdateChangedFlags = ComposerKt.updateChangedFlags(this.changed | 1);
        MapComposables.fill(this.text, this.modifier, this.enabled, this.brush, this.color, this.width, this.height, this.onClick, composer, iUpdateChangedFlags, this.defaults);
        return Unit.INSTANCE;
    }
}
