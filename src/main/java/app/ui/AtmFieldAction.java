/*
 * Zero-argument action over a saved ATM whose kind picks what the callback receives: kind 0 sends
 * the ATM's id, and any other kind sends the opposite of its on flag.
 */
package app.ui;

import core.Unit;
import functions.ComposeFunction0;
import functions.ComposeFunction1;
import online.alvovio.cashkaha.data.SavedAtm;

public final class AtmFieldAction implements ComposeFunction0 {
    public final int kind;
    public final ComposeFunction1 callback;
    public final SavedAtm atm;

    public AtmFieldAction(ComposeFunction1 handler, SavedAtm item, int id) {
        kind = id;
        callback = handler;
        atm = item;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                String atmId = atm.id;
                callback.invoke(atmId);
                return Unit.INSTANCE;
            default:
                // XOR with true negates, so on true sends false and on false sends true; the
                // result is boxed before the callback gets it.
                Boolean enabled = atm.on ^ true;
                callback.invoke(enabled);
                return Unit.INSTANCE;
        }
    }
}
