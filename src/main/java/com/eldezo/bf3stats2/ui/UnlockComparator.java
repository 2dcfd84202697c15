/*
 * Compares unlocks for one player by completion, scaled to thousandths.
 */
package com.eldezo.bf3stats2.ui;

import com.eldezo.bf3statsfetch.entities.raw.Unlock;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

import java.util.Comparator;

/* Orders unlocks by completion, most completed first. */
class UnlockComparator implements Comparator {
    private final Player player;

    public UnlockComparator(Player player) {
        this.player = player;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareProgress((Unlock)lhs, (Unlock)rhs);
    }

    public int compareProgress(Unlock lhs, Unlock rhs) {
        // For example, rhs 0.75 and lhs 0.5 give 750 - 500 = 250, putting lhs after rhs.
        // Differences under 0.001 truncate to 0 and count as equal.
        return (int) ((rhs.getPercentCompleted(player) * 1000.0)
                - (lhs.getPercentCompleted(player) * 1000.0));
    }
}
