/*
 * Replayable composable with two targets chosen by kind. Kind 0 comes from the second constructor
 * and calls MapComposables.markerComposable with MarkerOptions and a String detail. Kind 1 comes
 * from the first constructor and calls AtmDetailScreen.StatusBanner with an Integer detail and an
 * OlderReport. The detail and payload fields are untyped, so their types follow the constructor
 * that ran, and invoke casts them back.
 */
package app.map2;

import base.Unit;
import composables.MapComposables;
import functions.ComposeFunction2;
import app.welvetro.OlderReport;
import runtime.ComposeComposer;
import runtime.ComposerKt;
import app.ui.AtmDetailScreen;
import ui.MarkerOptions;

public final class MarkerComposable implements ComposeFunction2 {
    public final int kind;
    public final String label;
    public final int value;
    /**
     * An Integer under kind 1 and a String under kind 0. Reading it as the wrong type throws
     * ClassCastException.
     */
    public final Object detail;
    public final boolean enabled;
    public final Object payload;

    /**
     * Always produces kind 1, so invoke takes the StatusBanner branch.
     */
    public MarkerComposable(String label, int value, Integer detail, boolean enabled, OlderReport olderReport, int changed) {
        this.kind = 1;
        this.label = label;
        this.value = value;
        this.detail = detail;
        this.enabled = enabled;
        this.payload = olderReport;
    }

    @Override // functions.ComposeFunction2
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.kind) {
            case 0: {
                ComposeComposer composer = (ComposeComposer) composerArg;
                ((Integer) changedArg).intValue();
                int iUpdateChangedFlags = ComposerKt.updateChangedFlags(1);
                // value goes last here, after the composer and the flags, while StatusBanner takes
                // it second. The two targets do not share an argument order.
                MapComposables.markerComposable(this.label, (MarkerOptions) this.payload, (String) this.detail, this.enabled, composer, iUpdateChangedFlags, this.value);
                return Unit.INSTANCE;
            }
            default: {
                ComposeComposer composer2 = (ComposeComposer) composerArg;
                ((Integer) changedArg).intValue();
                int iUpdateChangedFlags2 = ComposerKt.updateChangedFlags(1);
                OlderReport olderReport = (OlderReport) this.payload;
                AtmDetailScreen.StatusBanner(this.label, this.value, (Integer) this.detail, this.enabled, olderReport, composer2, iUpdateChangedFlags2);
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Always produces kind 0. The payload holds MarkerOptions, which the kind 0 branch casts back.
     */
    public MarkerComposable(String label, MarkerOptions markerOptions, String detail, boolean enabled, int changed, int value) {
        this.kind = 0;
        this.label = label;
        this.payload = markerOptions;
        this.detail = detail;
        this.enabled = enabled;
        this.value = value;
    }
}
