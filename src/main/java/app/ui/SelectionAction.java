/*
 * Click action for one value in a set-valued selection. It first gives the category state the
 * value "cash" if that state holds null. It then writes back the selected set with value added
 * when mode is true, or removed when mode is false.
 */
package app.ui;

import runtime.ComposeState;
import core.Unit;
import collections.SetOps;
import functions.ComposeFunction0;

import java.util.Set;

public final class SelectionAction implements ComposeFunction0 {
    public final boolean mode;
    public final String value;
    public final ComposeState category;
    public final ComposeState selected;

    public SelectionAction(boolean flag, String item, ComposeState state, ComposeState holder) {
        mode = flag;
        value = item;
        category = state;
        selected = holder;
    }

    @Override
    public final Object invoke() {
        ComposeState state = category;
        Object current = state.getValue();
        if ((String) current == null) {
            state.setValue("cash");
        }

        ComposeState holder = selected;
        current = holder.getValue();
        Set next;

        if (mode) {
            // Because the result is a Set, adding a value already present, or removing one that is
            // absent, leaves its contents unchanged.
            next = SetOps.plus((Set) current, value);
        } else {
            next = SetOps.minus((Set) current, value);
        }

        holder.setValue(next);
        return Unit.INSTANCE;
    }
}
