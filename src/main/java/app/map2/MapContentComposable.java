/*
 * Replays a MapScreenKt.MapScreen call from its captured arguments. These are the item list,
 * padding values, content padding, sheet state, item-click and camera-moved callbacks, modifier,
 * selected tab, filter-change callback and dismiss action. The composer and the flags follow them
 * in that order, so the composer can run the same screen again without rebuilding these values.
 */
package app.map2;

import java.util.ArrayList;

import base.ContentPadding;
import base.Unit;
import functions.ComposeFunction0;
import functions.ComposeFunction1;
import functions.ComposeFunction2;
import insets.PaddingValues;
import runtime.ComposeComposer;
import runtime.ComposerKt;
import sheet.SheetState;
import ui.Modifier;

public final class MapContentComposable implements ComposeFunction2 {
    /**
     * A raw ArrayList that is passed to MapScreen as is. Its element type is set by MapScreen's
     * own declaration.
     */
    public final ArrayList items;
    public final PaddingValues paddingValues;
    public final ContentPadding contentPadding;
    public final SheetState sheetState;
    public final ComposeFunction1 onItemClick;
    /**
     * A two-argument callback, unlike the one-argument item and filter callbacks beside it.
     */
    public final ComposeFunction2 onCameraMoved;
    public final Modifier modifier;
    /**
     * Passed as a plain int. No range is checked before it reaches MapScreen.
     */
    public final int selectedTab;
    public final ComposeFunction1 onFilterChange;
    public final ComposeFunction0 onDismiss;
    public final int changed;

    public MapContentComposable(ArrayList items, PaddingValues paddingValues, ContentPadding contentPadding, SheetState sheetState, ComposeFunction1 onItemClick, ComposeFunction2 onCameraMoved, Modifier modifier, int selectedTab, ComposeFunction1 onFilterChange, ComposeFunction0 onDismiss, int changed) {
        this.items = items;
        this.paddingValues = paddingValues;
        this.contentPadding = contentPadding;
        this.sheetState = sheetState;
        this.onItemClick = onItemClick;
        this.onCameraMoved = onCameraMoved;
        this.modifier = modifier;
        this.selectedTab = selectedTab;
        this.onFilterChange = onFilterChange;
        this.onDismiss = onDismiss;
        this.changed = changed;
    }

    @Override // functions.ComposeFunction2
    public final Object invoke(Object composerArg, Object changedArg) {
        ComposeComposer composer = (ComposeComposer) composerArg;
        ((Integer) changedArg).intValue();
        // The stored flags get their lowest bit set before updateChangedFlags, so changed 16
        // becomes 17. changedArg is unboxed for the type check only, and its value is discarded.
        // All ten captured values are passed in the same positions the constructor received them.
        int iUpdateChangedFlags = ComposerKt.updateChangedFlags(this.changed | 1);
        MapScreenKt.MapScreen(this.items, this.paddingValues, this.contentPadding, this.sheetState, this.onItemClick, this.onCameraMoved, this.modifier, this.selectedTab, this.onFilterChange, this.onDismiss, composer, iUpdateChangedFlags);
        return Unit.INSTANCE;
    }
}
