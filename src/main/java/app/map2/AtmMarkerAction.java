/*
 * Zero-argument action tied to one ATM. When invoked, it opens directions to that ATM's latitude
 * and longitude through Navigator, using the context captured at construction, and then returns
 * Unit.
 */
package app.map2;

import android.content.Context;

import base.Unit;
import functions.ComposeFunction0;
import navigation.Navigator;
import online.alvovio.cashkaha.data.Atm;

public final class AtmMarkerAction implements ComposeFunction0 {
    public final int kind;
    public final Context context;
    public final Atm atm;

    public AtmMarkerAction(Context context, Atm atm, int kind) {
        this.kind = kind;
        this.context = context;
        this.atm = atm;
    }

    @Override // functions.ComposeFunction0
    public final Object invoke() {
        // The 0 branch and the default branch run the same call, so the value of kind never
        // changes which destination is opened.
        switch (this.kind) {
            case 0:
                Atm atm = this.atm;
                Navigator.openDirections(this.context, atm.latitude, atm.longitude);
                break;
            default:
                Atm atm2 = this.atm;
                Navigator.openDirections(this.context, atm2.latitude, atm2.longitude);
                break;
        }
        return Unit.INSTANCE;
    }
}
