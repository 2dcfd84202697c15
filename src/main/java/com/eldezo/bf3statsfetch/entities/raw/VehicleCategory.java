package com.eldezo.bf3statsfetch.entities.raw;

import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataEntity;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

import java.util.List;

/**
 * Category stats are looked up by stat name in the player's short-form values; star and unlocks
 * are nested definitions.
 */
public class VehicleCategory implements DataEntity {

    public String name;
    public ServiceStar star;
    /**
     * List of unlocks for this vehicle category.
     */
    public List<Unlock> unlocks;
    /**
     * Stat for total kills for this vehicle category.
     */
    private String kills;
    /**
     * Stat for total time played in this vehicle category.
     */
    private String time;
    /**
     * Stat for total score in this vehicle category.
     */
    private String score;

    /**
     * 30 kills over 600 seconds gives 3.0. Zero time returns 0 instead of dividing.
     */
    public double getKillsMinute(Player player) {
        double time = getTime(player);
        if (time == 0) {
            return 0;
        }
        return (60.0 * getKills(player)) / time;
    }

    public double getTime(Player player) {
        return player.stat.values.get(time).doubleValue();
    }

    public long getKills(Player player) {
        return player.stat.values.get(kills).longValue();
    }

    public long getScore(Player player) {
        return player.stat.values.get(score).longValue();
    }
}
