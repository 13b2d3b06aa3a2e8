/*
 * Replays a MapScreenKt.MapSheet call with the captured camera centre, zoom, ATM list, padding
 * values, mode, and the recenter and dismiss callbacks. The recorded changed flags are passed
 * along with them.
 */
package app.map2;

import java.util.List;

import base.Unit;
import functions.ComposeFunction0;
import functions.ComposeFunction2;
import insets.PaddingValues;
import runtime.ComposeComposer;
import runtime.ComposerKt;
import ui.Modifier;

public final class GeoJsonComposable implements ComposeFunction2 {
    public final double latitude;
    public final double longitude;
    public final Modifier modifier;
    public final double zoom;
    /**
     * Declared as Object, but it is only ever assigned from the constructor's List parameter, so
     * the (List) cast in invoke always succeeds, including when the value is null.
     */
    public final Object atms;
    public final PaddingValues paddingValues;
    public final int mode;
    public final ComposeFunction0 onRecenter;
    public final ComposeFunction0 onDismiss;
    public final int changed;

    public GeoJsonComposable(double latitude, double longitude, Modifier modifier, double zoom, List atms, PaddingValues paddingValues, int mode, ComposeFunction0 onRecenter, ComposeFunction0 onDismiss, int changed) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.modifier = modifier;
        this.zoom = zoom;
        this.atms = atms;
        this.paddingValues = paddingValues;
        this.mode = mode;
        this.onRecenter = onRecenter;
        this.onDismiss = onDismiss;
        this.changed = changed;
    }

    @Override // functions.ComposeFunction2
    public final Object invoke(Object composerArg, Object changedArg) {
        ComposeComposer composer = (ComposeComposer) composerArg;
        ((Integer) changedArg).intValue();
        // Sets the low bit of the stored flags before updateChangedFlags, so changed 2 becomes 3.
        // The composer and the adjusted flags follow the nine captured values in the order
        // MapSheet declares them.
        int iUpdateChangedFlags = ComposerKt.updateChangedFlags(this.changed | 1);
        MapScreenKt.MapSheet(this.latitude, this.longitude, this.modifier, this.zoom, (List) this.atms, this.paddingValues, this.mode, this.onRecenter, this.onDismiss, composer, iUpdateChangedFlags);
        return Unit.INSTANCE;
    }
}
