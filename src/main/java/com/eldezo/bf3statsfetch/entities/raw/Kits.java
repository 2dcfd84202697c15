/*
 * Groups the five kits of a player's statistics.
 */
package com.eldezo.bf3statsfetch.entities.raw;

import com.eldezo.bf3statsfetch.entities.GeneralUnlock;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataEntity;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

import java.util.ArrayList;
import java.util.List;

public class Kits implements DataEntity {
    public Kit assault;
    public Kit engineer;
    public Kit recon;
    public Kit support;
    public Kit general;

    /**
     * Concatenates each kit's unlocks in the fixed order assault, engineer, recon, support,
     * general. Every kit must be non-null, because each one is called directly.
     */
    public List<GeneralUnlock> getKitUnlocks(FullStat fullStat, Player player) {
        List<GeneralUnlock> unlocks = new ArrayList<GeneralUnlock>();
        unlocks.addAll(assault.getAllUnlocks(fullStat, player));
        unlocks.addAll(engineer.getAllUnlocks(fullStat, player));
        unlocks.addAll(recon.getAllUnlocks(fullStat, player));
        unlocks.addAll(support.getAllUnlocks(fullStat, player));
        unlocks.addAll(general.getAllUnlocks(fullStat, player));
        return unlocks;
    }
}
