/*
 * Each getter resolves one of its stat-name fields against the given player's stat map, so one
 * Equipment describes an item and can read any player's values.
 */
package com.eldezo.bf3statsfetch.entities.raw;

import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataEntity;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

/**
 * A gadget; the stat fields are stat names, read from the player's stats. An item that has no such
 * stat reads 0.
 */
public class Equipment implements DataEntity {
    public String name;
    public String img;
    private String time, kills, repairs, revives, spawns, spots;

    /**
     * Looks the stat name up in player.stat.values and converts the stored number with longValue,
     * so a fractional value is truncated.
     */
    private static long value(Player player, String stat) {
        return player.stat.values.get(stat).longValue();
    }

    public long getTime(Player player) { return value(player, time); }
    public long getKills(Player player) { return value(player, kills); }
    public long getRepairs(Player player) { return value(player, repairs); }
    public long getRevives(Player player) { return value(player, revives); }
    public long getSpawns(Player player) { return value(player, spawns); }
    public long getSpots(Player player) { return value(player, spots); }
}
