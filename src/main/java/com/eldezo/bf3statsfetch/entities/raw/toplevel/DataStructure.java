/*
 * Builds a to-do list of unlocks from the full stat tree. It gathers kit, vehicle-category and
 * specialization unlocks, and weapon upgrades if asked. It then drops finished ones and sorts the
 * rest in reverse of GeneralUnlock's natural order.
 */
package com.eldezo.bf3statsfetch.entities.raw.toplevel;

import com.eldezo.bf3statsfetch.entities.GeneralUnlock;
import com.eldezo.bf3statsfetch.entities.raw.FullStat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DataStructure extends GenericPlayer {

    private static final long serialVersionUID = 42L;
    /**
     * A recursive structure that lists more data points & values.
     */
    public FullStat stats;

    /**
     * stats must be set before this is called, since every source is read from it.
     */
    public List<GeneralUnlock> getAllUnlocks(Player player, boolean includeWeaponUpgrades) {
        List<GeneralUnlock> unlocks = new ArrayList<>();
        /*
         * Get accumulated list of all unlocks.
         */
        unlocks.addAll(stats.kits.getKitUnlocks(stats, player));
        unlocks.addAll(stats.getVehicleCategoryUnlocks(player));
        unlocks.addAll(stats.getSpecializationUnlocks(player));

        if (includeWeaponUpgrades) {
            unlocks.addAll(stats.getWeaponUpgradeUnlocks(player));
        }

        /*
         * Filter out finished "unlocks".
         */
        filterDoneUnlocks(unlocks);

        // Filtering runs first so finished entries never reach the sort. The reverse order puts
        // the greatest unlocks, by GeneralUnlock's own compareTo, at the front.
        Collections.sort(unlocks, Collections.reverseOrder());
        return unlocks;
    }

    private void filterDoneUnlocks(List<GeneralUnlock> unlocks) {
        // An explicit Iterator is used so remove() can delete entries during the loop without a
        // ConcurrentModificationException.
        Iterator<GeneralUnlock> unlockIt = unlocks.iterator();
        while (unlockIt.hasNext()) {
            GeneralUnlock unlock = unlockIt.next();
            // An unlock is dropped once curr reaches needed, for example curr 500 with needed 500.
            // An unlock with needed 0 is dropped whatever its progress.
            if (unlock.curr >= unlock.needed || unlock.needed == 0) {
                unlockIt.remove();
            }
        }
    }

    public FullStat getStats() {
        return stats;
    }

    public void setStats(FullStat stats) {
        this.stats = stats;
    }
}
