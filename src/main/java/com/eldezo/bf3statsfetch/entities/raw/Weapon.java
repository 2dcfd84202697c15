package com.eldezo.bf3statsfetch.entities.raw;

import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataEntity;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

import java.util.List;

/**
 * All stat fields are names, resolved against the player's short-form values on each call.
 */
public class Weapon implements DataEntity {

    public String name;
    public String desc;
    public ServiceStar star;
    /**
     * List of unlocks for the weapon. (Accessories)
     */
    public List<Unlock> unlocks;
    /**
     * Image of the weapon.
     */
    public String img;
    /**
     * Stat name for total hits.
     */
    private String hits;
    /**
     * Stat name for total kills.
     */
    private String kills;
    /**
     * Stat name for total shots fired.
     */
    private String shots;
    /**
     * Stat name for total time in seconds with gun.
     */
    private String time;
    /**
     * Stat name for total headshots.
     */
    private String headshots;

    /**
     * Time is in seconds: 45 kills over 900 gives 3.0 per minute. Zero time returns 0.
     */
    public double getKillsMin(Player player) {
        double time = getTime(player);
        if (time == 0) {
            return 0;
        }
        return (60.0 * getKills(player)) / time;
    }

    /**
     * A fraction, not a percentage: 450 hits of 1500 shots gives 0.3. Zero shots returns 0 rather
     * than dividing.
     */
    public double getAccuracy(Player player) {
        long shots = getShots(player);
        if (shots == 0) {
            return 0;
        }
        return ((double) getHits(player)) / shots;
    }

    public double getTime(Player player) {
        return player.stat.values.get(time).doubleValue();
    }

    public long getKills(Player player) {
        return player.stat.values.get(kills).longValue();
    }

    public long getHeadshots(Player player) {
        return player.stat.values.get(headshots).longValue();
    }

    public long getHits(Player player) {
        return player.stat.values.get(hits).longValue();
    }

    public long getShots(Player player) {
        return player.stat.values.get(shots).longValue();
    }
}
