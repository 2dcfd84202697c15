package com.eldezo.bf3statsfetch.entities.raw;

import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataEntity;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

/**
 * Weapon/vehicle for star or "service stars".
 * Contains progression status for needed counts for the next stars of the weapon/vehicle
 */
public class ServiceStar implements DataEntity {

    /**
     * Current (and total) count of stars on the item.
     */
    private String count;
    /**
     * Stat name for the progression of the current star.
     */
    private String curr;
    /**
     * The needed count to get the next star.
     */
    public long needed;
    /**
     * The needed count to get the next star, in singular form. See {@link #needed}.
     */
    public String nname;
    /**
     * URL for image.
     */
    public String img;

    public long getCount(Player player) {
        return player.stat.values.get(count).longValue();
    }

    public long getCurr(Player player) {
        return player.stat.values.get(curr).longValue();
    }

    /**
     * Unlike Medal and Unlock, a needed of 0 gives 0 here. Within-star progress: curr 1250, needed
     * 100 gives 50 / 100 = 0.5.
     */
    public double getPercentCompleted(Player player) {
        return needed == 0 ? 0 : (((double) (getCurr(player) % needed)) / needed);
    }

    /**
     * Same remainder as above, e.g. "50 / 100 kills"; a needed of 0 gives "?" instead.
     */
    public String getProgressString(Player player) {
        return needed == 0 ? "?" : String.format("%d / %d %s", getCurr(player) % needed, needed, nname);
    }
}
