/*
 * Replayable composable that serves two different targets and picks one by kind. The first
 * constructor stores an AtmMapViewModel, an icon and a subtitle for MapComponents.MapScreen. The
 * second stores a Row and two actions for MapComposables.mapAction. The generic target, decoration
 * and extra fields hold different types depending on which constructor ran, and invoke casts them
 * back to match.
 */
package app.map2;

import app.atm.AtmMapViewModel;
import app.atm.Row;
import base.Unit;
import composables.MapComposables;
import functions.ComposeFunction0;
import functions.ComposeFunction2;
import runtime.ComposeComposer;
import runtime.ComposerKt;
import vector.ImageVector;

public final class MapActionComposable implements ComposeFunction2 {
    public final int kind;
    /**
     * An AtmMapViewModel for kinds 0 and 1 and a Row for kind 2. Each branch in invoke casts it to
     * the type its constructor stored.
     */
    public final Object target;
    public final String title;
    public final Object decoration;
    public final Object extra;

    /**
     * Only kinds 0 and 1 suit this constructor. Any other kind reaches the default branch, which
     * casts the view model to Row and throws ClassCastException.
     */
    public MapActionComposable(AtmMapViewModel viewModel, String title, ImageVector icon, String subtitle, int changed, int kind) {
        this.kind = kind;
        this.target = viewModel;
        this.title = title;
        this.decoration = icon;
        this.extra = subtitle;
    }

    @Override // functions.ComposeFunction2
    public final Object invoke(Object composerArg, Object changedArg) {
        // Kinds 0 and 1 run the same MapScreen call. Each branch sets the lowest flag bit through
        // updateChangedFlags with the constant 1.
        switch (this.kind) {
            case 0: {
                ComposeComposer composer = (ComposeComposer) composerArg;
                ((Integer) changedArg).intValue();
                int iUpdateChangedFlags = ComposerKt.updateChangedFlags(1);
                MapComponents.MapScreen((AtmMapViewModel) this.target, this.title, (ImageVector) this.decoration, (String) this.extra, composer, iUpdateChangedFlags);
                return Unit.INSTANCE;
            }
            case 1: {
                ComposeComposer composer2 = (ComposeComposer) composerArg;
                ((Integer) changedArg).intValue();
                int iUpdateChangedFlags2 = ComposerKt.updateChangedFlags(1);
                MapComponents.MapScreen((AtmMapViewModel) this.target, this.title, (ImageVector) this.decoration, (String) this.extra, composer2, iUpdateChangedFlags2);
                return Unit.INSTANCE;
            }
            default: {
                ComposeComposer composer3 = (ComposeComposer) composerArg;
                ((Integer) changedArg).intValue();
                int iUpdateChangedFlags3 = ComposerKt.updateChangedFlags(1);
                // extra holds the click action and decoration holds the dismiss action, as set in
                // the second constructor, so they reach mapAction in that order.
                MapComposables.mapAction((Row) this.target, this.title, (ComposeFunction0) this.extra, (ComposeFunction0) this.decoration, composer3, iUpdateChangedFlags3);
                return Unit.INSTANCE;
            }
        }
    }

    public MapActionComposable(Row row, String title, ComposeFunction0 onClick, ComposeFunction0 onDismiss, int changed) {
        this.kind = 2;
        this.target = row;
        this.title = title;
        this.extra = onClick;
        this.decoration = onDismiss;
    }
}
