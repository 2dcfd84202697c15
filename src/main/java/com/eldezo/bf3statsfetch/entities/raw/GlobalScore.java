/*
 * Maps each stat kind to a stat name and reads its value from the player passed to every getter;
 * the three ratio methods combine two such reads through ratio. No value is stored here, so one
 * instance serves any player.
 */
package com.eldezo.bf3statsfetch.entities.raw;

import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataEntity;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

/**
 * Global combat and team stats; each field is the stat name whose value in the player's stats it
 * reads. Ratios with a zero divisor are 0.
 */
public class GlobalScore implements DataEntity {
    /**
     * Each string is a key into player.stat.values rather than a value; the getters below pass
     * them through unchanged.
     */
    private String kills, deaths, wins, losses, shots, hits, headshots, longesths, killstreakbonus,
            vehicledestroyed, vehicledestroyassist, killassists, damagaassists, suppression, revives,
            resupplies, heals, repairs, rounds, elo, elo_games, time;

    private static long value(Player player, String stat) {
        return player.stat.values.get(stat).longValue();
    }

    /**
     * Guards the divide: with b 0 it returns 0 rather than Infinity or NaN; ratio(30, 12) gives
     * 2.5 and ratio(30, 0) gives 0.
     */
    private static double ratio(long a, long b) {
        return b == 0 ? 0 : (double) a / b;
    }

    public long getKills(Player player) { return value(player, kills); }
    public long getDeaths(Player player) { return value(player, deaths); }
    public long getWins(Player player) { return value(player, wins); }
    public long getLosses(Player player) { return value(player, losses); }
    public long getShots(Player player) { return value(player, shots); }
    public long getHits(Player player) { return value(player, hits); }
    public long getHeadshots(Player player) { return value(player, headshots); }
    public long getLongesths(Player player) { return value(player, longesths); }
    public long getKillstreakbonus(Player player) { return value(player, killstreakbonus); }
    public long getVehicledestroyed(Player player) { return value(player, vehicledestroyed); }
    public long getVehicledestroyassist(Player player) { return value(player, vehicledestroyassist); }
    public long getKillassists(Player player) { return value(player, killassists); }
    public long getDamagaassists(Player player) { return value(player, damagaassists); }
    public long getSuppression(Player player) { return value(player, suppression); }
    public long getRevives(Player player) { return value(player, revives); }
    public long getResupplies(Player player) { return value(player, resupplies); }
    public long getHeals(Player player) { return value(player, heals); }
    public long getRepairs(Player player) { return value(player, repairs); }
    public long getRounds(Player player) { return value(player, rounds); }
    public long getElo(Player player) { return value(player, elo); }
    public long getEloGames(Player player) { return value(player, elo_games); }
    public long getTime(Player player) { return value(player, time); }

    /**
     * Reads kills and deaths separately, so 45 kills and 0 deaths give 0, the same as a player
     * with no kills at all.
     */
    public double getKillDeathRatio(Player player) { return ratio(getKills(player), getDeaths(player)); }
    /**
     * Same scheme for wins over losses; a player who never lost gets 0, not an unbounded ratio.
     */
    public double GetWinLossRatio(Player player) { return ratio(getWins(player), getLosses(player)); }
    /** A fraction of the shots that hit. */
    public double getAccuracy(Player player) { return ratio(getHits(player), getShots(player)); }
}
