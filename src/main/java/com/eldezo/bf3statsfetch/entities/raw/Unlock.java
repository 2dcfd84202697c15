package com.eldezo.bf3statsfetch.entities.raw;

import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataEntity;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

public class Unlock implements DataEntity {

    public String id;
    public String name;
    /**
     * Singular version of the needed stat name.
     */
    public String nname;
    /**
     * URL for image.
     */
    public String img;
    /**
     * Type of the element.
     */
    public String type;
    /**
     * The stat name for the current progress to unlock.
     */
    private String curr;
    /**
     * The needed value to unlock.
     */
    public long needed;

    public long getCurr(Player player) {
        return player.stat.values.get(curr).longValue();
    }

    /**
     * Total progress, no modulo: curr 150 with needed 100 is clamped to 1.0. A needed of 0 counts
     * as unlocked.
     */
    public double getPercentCompleted(Player player) {
        if (needed == 0) {
            return 1.0;
        }
        
        double percentCompleted = getCurr(player);
        percentCompleted /= needed;
        if (percentCompleted > 1.0) {
            percentCompleted = 1.0;
        }
        
        return percentCompleted;
    }

    /**
     * Raw values, so text like "150 / 100 kills" can exceed the target.
     */
    public String getProgressText(Player player) {
        return String.format("%d / %d %s", getCurr(player), needed, nname);
    }
}
