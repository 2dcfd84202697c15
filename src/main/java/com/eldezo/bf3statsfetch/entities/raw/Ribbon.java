/*
 * Describes a ribbon award. Its count is not stored here but read at call time from the player's
 * short-form stat values, using the stat name kept in count.
 */
package com.eldezo.bf3statsfetch.entities.raw;

import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataEntity;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

public class Ribbon implements DataEntity {

    public String name;
    public String desc;
    public String img_medium;
    public String img_large;
    /**
     * The "stat name" for the count of the ribbon.
     */
    private String count;

    public long getCount(Player player) {
        return player.stat.values.get(count).longValue();
    }
}
