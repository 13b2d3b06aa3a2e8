/*
 * Holds a modifier, size, alignment, colour, shape spec, changed flags and defaults mask for one
 * MapComposables.symbol call, so the composer can repeat it.
 */
package app.map2;

import base.Unit;
import composables.MapComposables;
import functions.ComposeFunction2;
import layout.Alignment;
import material.ShapeSpec;
import runtime.ComposeComposer;
import runtime.ComposerKt;
import ui.Modifier;

public final class SymbolComposable implements ComposeFunction2 {
    public final Modifier modifier;
    public final float size;
    public final Alignment alignment;
    public final long color;
    public final ShapeSpec shapeSpec;
    public final int changed;
    public final int defaults;

    public SymbolComposable(Modifier modifier, float size, Alignment alignment, long color, ShapeSpec shapeSpec, int changed, int defaults) {
        this.modifier = modifier;
        this.size = size;
        this.alignment = alignment;
        this.color = color;
        this.shapeSpec = shapeSpec;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override // functions.ComposeFunction2
    public final Object invoke(Object composerArg, Object changedArg) {
        ComposeComposer composer = (ComposeComposer) composerArg;
        ((Integer) changedArg).intValue();
        // The stored changed value has its lowest bit set before updateChangedFlags, so 10 becomes
        // 11. The defaults mask follows the flags as the last argument and is not adjusted.
        int iUpdateChangedFlags = ComposerKt.updateChangedFlags(this.changed | 1);
        MapComposables.symbol(this.modifier, this.size, this.alignment, this.color, this.shapeSpec, composer, iUpdateChangedFlags, this.defaults);
        return Unit.INSTANCE;
    }
}
