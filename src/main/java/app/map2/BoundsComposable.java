/*
 * Holds the arguments of one MapComposables.bounds call so the composer can replay it later with
 * the same brush, colours, width, height and radius, plus the caller's changed flags.
 */
package app.map2;

import base.Unit;
import composables.MapComposables;
import functions.ComposeFunction2;
import painting.Brush;
import runtime.ComposeComposer;
import runtime.ComposerKt;

public final class BoundsComposable implements ComposeFunction2 {
    public final Brush brush;
    public final long color;
    public final long secondaryColor;
    public final float width;
    public final float height;
    public final float radius;
    public final int changed;

    public BoundsComposable(Brush brush, long color, long secondaryColor, float width, float height, float radius, int changed) {
        this.brush = brush;
        this.color = color;
        this.secondaryColor = secondaryColor;
        this.width = width;
        this.height = height;
        this.radius = radius;
        this.changed = changed;
    }

    @Override // functions.ComposeFunction2
    public final Object invoke(Object composerArg, Object changedArg) {
        ComposeComposer composer = (ComposeComposer) composerArg;
        ((Integer) changedArg).intValue();
        // The stored flags get their lowest bit set before updateChangedFlags, so 6 becomes 7 and
        // 7 stays 7. The incoming changedArg is unboxed but its value is not used, though it must
        // still be an Integer.
        int iUpdateChangedFlags = ComposerKt.updateChangedFlags(this.changed | 1);
        MapComposables.bounds(this.brush, this.color, this.secondaryColor, this.width, this.height, this.radius, composer, iUpdateChangedFlags);
        return Unit.INSTANCE;
    }
}
