/*
 * Replays a MapComposables.cameraPosition call with the captured title, enabled state, modifier,
 * shape, label, size, colour and click action, passing them in that order followed by the composer
 * and the flags.
 */
package app.map2;

import base.Unit;
import composables.MapComposables;
import functions.ComposeFunction0;
import functions.ComposeFunction2;
import graphics.Shape;
import runtime.ComposeComposer;
import runtime.ComposerKt;
import ui.Modifier;

public final class CameraPositionComposable implements ComposeFunction2 {
    public final String title;
    public final boolean enabled;
    public final Modifier modifier;
    public final Shape shape;
    public final String label;
    public final float size;
    public final long color;
    public final ComposeFunction0 onClick;

    public CameraPositionComposable(String title, boolean enabled, Modifier modifier, Shape shape, String label, float size, long color, ComposeFunction0 onClick, int changed) {
        this.title = title;
        this.enabled = enabled;
        this.modifier = modifier;
        this.shape = shape;
        this.label = label;
        this.size = size;
        this.color = color;
        this.onClick = onClick;
    }

    @Override // functions.ComposeFunction2
    public final Object invoke(Object composerArg, Object changedArg) {
        ComposeComposer composer = (ComposeComposer) composerArg;
        ((Integer) changedArg).intValue();
        // The flags come from a fixed constant rather than from a stored field, so each replay
        // hands updateChangedFlags the same value. The changedArg is unboxed and discarded, and a
        // non-Integer argument fails the cast.
        int iUpdateChangedFlags = ComposerKt.updateChangedFlags(14352385);
        MapComposables.cameraPosition(this.title, this.enabled, this.modifier, this.shape, this.label, this.size, this.color, this.onClick, composer, iUpdateChangedFlags);
        return Unit.INSTANCE;
    }
}
