/*
 * Represents one requirement of an assignment. needed is the target, and the private curr key
 * names the player stat that holds the current value.
 */
package com.eldezo.bf3statsfetch.entities.raw;

import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

import java.io.Serializable;

public class AssignmentCriteria implements Serializable {
    public String nname;
    public long needed;
    private String curr;

    public long getCurr(Player player) {
        return player.stat.values.get(curr).longValue();
    }

    public String getStatusString(Player player) {
        String statusString;

        // Treats the stat as seconds. For example, 5430 divides to 90 whole minutes and prints as
        // 01h30m, and a needed of 36000 prints as 10.
        if (nname.contains("hours")) {
            double minutes = getCurr(player) / 60L;
            long hours = (long)minutes / 60L;
            minutes = minutes % 60.0;
            long neededHours = needed / 60 / 60;

            statusString = String.format("%02dh%02dm of %d - %s", hours, (long)minutes, neededHours, nname);
        }
        else {
            // The value is capped at needed, so overshooting shows the target rather than the raw
            // stat.
            long score = getCurr(player) > needed ? needed : getCurr(player);
            statusString = String.format("%d of %d - %s", score, needed, nname);
        }

        return statusString;
    }

    /**
     * A needed of 0 returns 1.0 before any division. Otherwise the result never exceeds 1.0,
     * because the current value is capped at needed.
     */
    public double getProgressPercent(Player player) {
        if (needed == 0) {
            return 1.0;
        }

        long currScore = getCurr(player) > this.needed ? needed : getCurr(player);
        return (double)currScore / (double)needed;
    }
}
