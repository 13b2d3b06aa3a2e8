/*
 * Replays a MapComposables.circle call with the captured text, width and height. The flags it
 * passes are a fixed constant run through updateChangedFlags.
 */
package app.map2;

import base.Unit;
import composables.MapComposables;
import functions.ComposeFunction2;
import runtime.ComposeComposer;
import runtime.ComposerKt;

public final class CircleComposable implements ComposeFunction2 {
    public final String text;
    public final float width;
    public final float height;

    public CircleComposable(String text, float width, float height, int changed) {
        this.text = text;
        this.width = width;
        this.height = height;
    }

    @Override // functions.ComposeFunction2
    public final Object invoke(Object composerArg, Object changedArg) {
        ComposeComposer composer = (ComposeComposer) composerArg;
        ((Integer) changedArg).intValue();
        // No stored flags are involved, so every replay passes the same constant. The incoming
        // changedArg is unboxed and ignored.
        int iUpdateChangedFlags = ComposerKt.updateChangedFlags(433);
        MapComposables.circle(this.text, this.width, this.height, composer, iUpdateChangedFlags);
        return Unit.INSTANCE;
    }
}
