/*
 * Captures a modifier, a colour, the changed flags and the defaults mask so that
 * MapComposables.recomposeModifier can be replayed with the same inputs.
 */
package app.map2;

import base.Unit;
import composables.MapComposables;
import functions.ComposeFunction2;
import runtime.ComposeComposer;
import runtime.ComposerKt;
import ui.Modifier;

public final class ModifierRecomposeAction implements ComposeFunction2 {
    public final Modifier modifier;
    public final long color;
    public final int changed;
    public final int defaults;

    public ModifierRecomposeAction(Modifier modifier, long color, int changed, int defaults) {
        this.modifier = modifier;
        this.color = color;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override // functions.ComposeFunction2
    public final Object invoke(Object composerArg, Object changedArg) {
        ComposeComposer composer = (ComposeComposer) composerArg;
        ((Integer) changedArg).intValue();
        // Only bit 0 of the stored flags is forced, so changed 2 becomes 3. The defaults mask is
        // passed unaltered after the flags, and the incoming changedArg value is ignored.
        int iUpdateChangedFlags = ComposerKt.updateChangedFlags(this.changed | 1);
        MapComposables.recomposeModifier(this.modifier, this.color, composer, iUpdateChangedFlags, this.defaults);
        return Unit.INSTANCE;
    }
}
