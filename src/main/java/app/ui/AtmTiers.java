/*
 * Holds a fixed list of four amount ranges and maps an amount to the position of its range by
 * scanning the list from the end.
 */
package app.ui;

import collections.ListBuilders;

import java.util.List;
import java.util.ListIterator;

public abstract class AtmTiers {
    /**
     * Lower bounds run 0, 100, 300, 1000 in ascending order, which the backward scan in index
     * relies on; only the from bound is read there.
     */
    public static final List TIERS = ListBuilders.listOf(new LabelRange[]{
            new LabelRange(2131558522, 0, 100),
            new LabelRange(2131558525, 100, 300),
            new LabelRange(2131558523, 300, 1000),
            new LabelRange(2131558524, 1000, null)
    });

    // Index of the last tier whose lower bound is not above the amount, or 0 if none.
    public static int index(int amount) {
        List items = TIERS;
        ListIterator iterator = items.listIterator(items.size());
        boolean match = false;

        while (iterator.hasPrevious()) {
            LabelRange item = (LabelRange) iterator.previous();
            if (amount >= item.from) {
                match = true;
                break;
            }
        }

        // After previous() returns an element, nextIndex() equals that element's index: 250 stops
        // at the 100 tier, giving 1; 1000 gives 3; -5 matches nothing, so -1 becomes 0.
        int result = match ? iterator.nextIndex() : -1;
        int index = result;

        if (index < 0) {
            index = 0;
        }

        return index;
    }
}
