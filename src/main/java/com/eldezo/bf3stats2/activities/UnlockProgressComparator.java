/*
 * Sorts Unlock objects by one player's completion fraction, with the player fixed at construction.
 */
package com.eldezo.bf3stats2.activities;

import com.eldezo.bf3statsfetch.entities.raw.Unlock;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

import java.util.Comparator;

// Orders unlocks by completion, most completed first.
class UnlockProgressComparator implements Comparator {
    private final Player player;

    public UnlockProgressComparator(final Player player) {
        this.player = player;
    }

    @Override public int compare(final Object o1, final Object o2) {
        return comparePercent((Unlock) o1, (Unlock) o2);
    }

    public int comparePercent(final Unlock unlock1, final Unlock unlock2) {
        // Fractions are scaled by 1000 before the int cast, so differences under 0.001 compare as
        // equal. For example, unlock1 at 0.5 and unlock2 at 0.8 give 800 minus 500, which is 300,
        // so unlock2 sorts first.
        return (int) (1000.0 * unlock2.getPercentCompleted(player) - 1000.0 * unlock1.getPercentCompleted(player));
    }
}
