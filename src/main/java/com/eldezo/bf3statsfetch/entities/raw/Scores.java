/*
 * Holds one stat name per score kind and reads values only when a getter is given a player, so the
 * same mapping serves every player.
 */
package com.eldezo.bf3statsfetch.entities.raw;

import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataEntity;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

/**
 * Score kinds; each field is the stat name whose value in the player's stats is that score.
 */
public class Scores implements DataEntity {
    /**
     * Stat names, not scores; the class has no constructor or setters, so they are assigned from
     * outside it.
     */
    private String score, assault, engineer, support, recon, vehicleall, award, unlock, team, squad, bonus, objective, general;

    /**
     * Shared by every getter: the field's stat name is the map key, and the stored number comes
     * back through longValue.
     */
    private static long value(Player player, String stat) {
        return player.stat.values.get(stat).longValue();
    }

    public long getScore(Player player) { return value(player, score); }
    public long getAssault(Player player) { return value(player, assault); }
    public long getEngineer(Player player) { return value(player, engineer); }
    public long getSupport(Player player) { return value(player, support); }
    public long getRecon(Player player) { return value(player, recon); }
    public long getVehicleall(Player player) { return value(player, vehicleall); }
    public long getAward(Player player) { return value(player, award); }
    public long getUnlock(Player player) { return value(player, unlock); }
    public long getTeam(Player player) { return value(player, team); }
    public long getSquad(Player player) { return value(player, squad); }
    public long getBonus(Player player) { return value(player, bonus); }
    public long getObjective(Player player) { return value(player, objective); }
    public long getGeneral(Player player) { return value(player, general); }
}
