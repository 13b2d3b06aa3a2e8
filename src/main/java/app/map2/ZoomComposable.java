/*
 * Captures every argument of a MapComposables.zoom call so the composer can invoke it again. These
 * are the brush, modifier, size, two colours, enabled state, text, click action, changed flags and
 * defaults mask.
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

public final class ZoomComposable implements ComposeFunction2 {
    public final Brush brush;
    public final Modifier modifier;
    public final float size;
    public final long color;
    public final long secondaryColor;
    public final boolean enabled;
    public final String text;
    public final ComposeFunction0 onClick;
    public final int changed;
    /**
     * Reaches zoom as the final argument after the flags, unchanged. It is kept apart from
     * changed, which is the only value that gets adjusted.
     */
    public final int defaults;

    public ZoomComposable(Brush brush, Modifier modifier, float size, long color, long secondaryColor, boolean enabled, String text, ComposeFunction0 onClick, int changed, int defaults) {
        this.brush = brush;
        this.modifier = modifier;
        this.size = size;
        this.color = color;
        this.secondaryColor = secondaryColor;
        this.enabled = enabled;
        this.text = text;
        this.onClick = onClick;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override // functions.ComposeFunction2
    public final Object invoke(Object composerArg, Object changedArg) {
        ComposeComposer composer = (ComposeComposer) composerArg;
        ((Integer) changedArg).intValue();
        // Bit 0 of the stored flags is forced before updateChangedFlags, so changed 0 becomes 1
        // and changed 12 becomes 13. changedArg is unboxed and its value is thrown away, so only
        // the captured flags influence the call.
        int iUpdateChangedFlags = ComposerKt.updateChangedFlags(this.changed | 1);
        MapComposables.zoom(this.brush, this.modifier, this.size, this.color, this.secondaryColor, this.enabled, this.text, this.onClick, composer, iUpdateChangedFlags, this.defaults);
        return Unit.INSTANCE;
    }
}
