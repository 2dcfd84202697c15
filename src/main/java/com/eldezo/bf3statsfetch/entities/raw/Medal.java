package com.eldezo.bf3statsfetch.entities.raw;

import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataEntity;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

public class Medal implements DataEntity {

    public String name;
    public String desc;
    /**
     * The needed value to complete the medal at this level.
     */
    public long needed;
    /**
     * Stat name for the counter of # of times medal was gotten.
     */
    private String count;
    /**
     * The current progression value on the medal, for this level.
     */
    private String curr;
    /**
     * Image url of medal.
     */
    public String img_small;
    /**
     * Image url of medal.
     */
    public String img_medium;
    /**
     * Image url of medal.
     */
    public String img_large;
    /**
     * Singularity of stat-name which is used for progress value.
     */
    public String nname;

    public long getCount(Player player) {
        return player.stat.values.get(count).longValue();
    }

    public long getCurr(Player player) {
        return player.stat.values.get(curr).longValue();
    }

    /**
     * Progress within the current level only: curr 250 with needed 100 gives 50 / 100 = 0.5. A
     * needed of 0 counts as fully complete and avoids dividing by zero.
     */
    public double getPercentCompleted(Player player) {
        if (needed == 0) {
            return 1.0;
        }
        
        double percentCompleted = getCurr(player) % needed;
        percentCompleted /= needed;
        if (percentCompleted > 1.0) {
            percentCompleted = 1.0;
        }
        
        return percentCompleted;
    }

    /**
     * Shows the same within-level remainder as getPercentCompleted. Expects needed to be nonzero,
     * since % by zero throws ArithmeticException.
     */
    public String getProgressText(Player player) {
        long current = getCurr(player) % needed;
        long total = needed;
        // Hour stats are stored in seconds; integer division truncates, so 5400 becomes 1.
        if (nname.startsWith("hours")) {
            // Seconds to hours
            current /= 60 * 60;
            total /= 60 * 60;
        }
        return String.format("%d / %d %s", current, total, nname);
    }
}
