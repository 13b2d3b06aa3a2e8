/*
 * Replays a MapComposables.polyline call with the captured text, modifier, enabled state, brush,
 * width, height and click action. No changed flags are stored on the object.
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

public final class PolylineComposable implements ComposeFunction2 {
    public final String text;
    public final Modifier modifier;
    public final boolean enabled;
    public final Brush brush;
    public final float width;
    public final float height;
    public final ComposeFunction0 onClick;

    public PolylineComposable(String text, Modifier modifier, boolean enabled, Brush brush, float width, float height, ComposeFunction0 onClick, int changed) {
        this.text = text;
        this.modifier = modifier;
        this.enabled = enabled;
        this.brush = brush;
        this.width = width;
        this.height = height;
        this.onClick = onClick;
    }

    @Override // functions.ComposeFunction2
    public final Object invoke(Object composerArg, Object changedArg) {
        ComposeComposer composer = (ComposeComposer) composerArg;
        ((Integer) changedArg).intValue();
        // A fixed constant is passed through updateChangedFlags in place of recorded flags, so
        // every replay sends the same value. The changedArg must be an Integer, but its value is
        // not used.
        int iUpdateChangedFlags = ComposerKt.updateChangedFlags(24577);
        MapComposables.polyline(this.text, this.modifier, this.enabled, this.brush, this.width, this.height, this.onClick, composer, iUpdateChangedFlags);
        return Unit.INSTANCE;
    }
}
