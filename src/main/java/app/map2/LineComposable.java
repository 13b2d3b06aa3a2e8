/*
 * Replays a MapComposables.line call with the captured text, stroke width and three colours: the
 * main colour, the track colour and the background colour. The flags are a fixed constant.
 */
package app.map2;

import base.Unit;
import composables.MapComposables;
import functions.ComposeFunction2;
import runtime.ComposeComposer;
import runtime.ComposerKt;

public final class LineComposable implements ComposeFunction2 {
    public final String text;
    public final float width;
    public final long color;
    public final long trackColor;
    public final long backgroundColor;

    public LineComposable(String text, float width, long color, long trackColor, long backgroundColor, int changed) {
        this.text = text;
        this.width = width;
        this.color = color;
        this.trackColor = trackColor;
        this.backgroundColor = backgroundColor;
    }

    @Override // functions.ComposeFunction2
    public final Object invoke(Object composerArg, Object changedArg) {
        ComposeComposer composer = (ComposeComposer) composerArg;
        ((Integer) changedArg).intValue();
        // A constant is used instead of any stored flags, so each replay passes the same value.
        // The changedArg is unboxed and discarded, and it must still be an Integer.
        int iUpdateChangedFlags = ComposerKt.updateChangedFlags(24625);
        MapComposables.line(this.text, this.width, this.color, this.trackColor, this.backgroundColor, composer, iUpdateChangedFlags);
        return Unit.INSTANCE;
    }
}
