/*
 * Zero-argument action that passes the id of the ATM inside the stored row to a one-argument
 * callback, then returns Unit.
 */
package app.ui;

import app.atm.Row;
import functions.ComposeFunction0;
import functions.ComposeFunction1;
import core.Unit;

public final class CopyAtmAction implements ComposeFunction0 {
    public final int action;
    public final ComposeFunction1 callback;
    public final Row data;

    public CopyAtmAction(ComposeFunction1 handler, Row atm, int code) {
        action = code;
        callback = handler;
        data = atm;
    }

    @Override
    public final Object invoke() {
        String id;
        // Every action code, including values outside 0 to 3, takes the same path: it reads
        // data.atm.id when invoke runs and passes it on. A row whose ATM is replaced after
        // construction therefore sends the current id.
        switch (this.action) {
            case 0:
                id = data.atm.id;
                callback.invoke(id);
                return Unit.INSTANCE;
            case 1:
                id = data.atm.id;
                callback.invoke(id);
                return Unit.INSTANCE;
            case 2:
                id = data.atm.id;
                callback.invoke(id);
                return Unit.INSTANCE;
            case 3:
                id = data.atm.id;
                callback.invoke(id);
                return Unit.INSTANCE;
            default:
                id = data.atm.id;
                callback.invoke(id);
                return Unit.INSTANCE;
        }
    }
}
