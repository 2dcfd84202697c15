package com.eldezo.bf3statsfetch.entities.raw;

import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataEntity;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

public class Vehicle implements DataEntity {

    public String name;
    public String desc;
    public String img;
    /**
     * Name of the vehicle category.
     */
    public String category;
    /**
     * Stat for total vehicle kills.
     */
    private String kills;
    /**
     * Stat for total time played in vehicle.
     */
    private String time;
    /**
     * Stat for total # destroyed.
     */
    private String destroys;

    /**
     * Time is divided as seconds: 30 kills over 600 gives 3.0 per minute. Zero time returns 0
     * rather than dividing.
     */
    public double getKillsMinute(Player player) {
        double time = getTime(player);
        if (time == 0) {
            return 0;
        }
        return (60.0 * getKills(player)) / time;
    }

    /**
     * Read as double so the rate keeps fractions; counts are read as long.
     */
    public double getTime(Player player) {
        return player.stat.values.get(time).doubleValue();
    }

    public long getKills(Player player) {
        return player.stat.values.get(kills).longValue();
    }

    public long getDestroyed(Player player) {
        return player.stat.values.get(destroys).longValue();
    }
}
