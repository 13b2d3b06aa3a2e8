/*
 * Zero-argument action that writes a status code into one state holder and ErrorStatus.INSTANCE
 * into another. Kind 0 writes "no_cash", and any other kind writes "down".
 */
package app.ui;

import runtime.ComposeState;
import core.Unit;
import collections.ErrorStatus;
import functions.ComposeFunction0;

public final class StateResetAction implements ComposeFunction0 {
    public final int kind;
    public final ComposeState status;
    public final ComposeState state;

    public StateResetAction(ComposeState value, ComposeState holder, int priority) {
        kind = priority;
        status = value;
        state = holder;
    }

    @Override
    public final Object invoke() {
        ErrorStatus error;
        switch (this.kind) {
            case 0:
                // The two branches differ only in the status string; the second holder always
                // receives the same singleton.
                status.setValue("no_cash");
                error = ErrorStatus.INSTANCE;
                state.setValue(error);
                return Unit.INSTANCE;
            default:
                status.setValue("down");
                error = ErrorStatus.INSTANCE;
                state.setValue(error);
                return Unit.INSTANCE;
        }
    }
}
