/*
 * Represents one class kit. getAllUnlocks converts its unlock array into GeneralUnlock records,
 * using the FullStat for equipment names, total score and assignment progress. The private key
 * fields name the player stats that the time and score getters read.
 */
package com.eldezo.bf3statsfetch.entities.raw;

import com.eldezo.bf3statsfetch.RankTable;
import com.eldezo.bf3statsfetch.entities.GeneralUnlock;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataEntity;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

import java.util.ArrayList;
import java.util.List;

public class Kit implements DataEntity {
    public String name;
    public String type;
    public ServiceStar star;
    public Unlock[] unlocks;
    private String timer;
    private String timeu;
    private String time;
    private String score;

    public List<GeneralUnlock> getAllUnlocks(FullStat fullStat, Player player) {
        List<GeneralUnlock> unlocks = new ArrayList<GeneralUnlock>();
        for (Unlock unlock : this.unlocks) {
            GeneralUnlock genericUnlock = new GeneralUnlock();
            // Kit items take their display name from the equipment map keyed by unlock.id, so that
            // entry must exist.
            if (unlock.type.equals("kititem")) {
                genericUnlock.name = fullStat.equipment.get(unlock.id).name;
            }
            else {
                genericUnlock.name = unlock.name;
            }

            genericUnlock.curr = unlock.getCurr(player);
            genericUnlock.needed = unlock.needed;
            genericUnlock.img = unlock.img;
            // Rank is tested before needed == 1, so a rank unlock always uses rank scoring. That
            // branch rescales curr and needed exactly as FullStat.getSpecializationUnlocks does,
            // measuring from player.stats.rank.score to the target rank's score.
            if (unlock.nname.equals("Rank")) {
                int neededRank = (int)unlock.needed;
                genericUnlock.progressText = "Reach rank " + neededRank;

                genericUnlock.needed = RankTable.get(neededRank).neededScore - player.stats.rank.score;
                genericUnlock.curr = fullStat.scores.getScore(player) - player.stats.rank.score;
                genericUnlock.scoreLeftText = String.format("%d score left", RankTable.get((int)unlock.needed).neededScore - fullStat.scores.getScore(player));
            }
            else if (unlock.needed == 1) {
                // Unlocked by an assignment: progress is tracked in hundredths of a percent
                genericUnlock.progressText = "Assignment: " + unlock.nname;
                // A criteria progress of 0.75678 becomes curr 7567 after the int cast, which
                // GeneralUnlock shows as 75.7 %. The assignment named by nname must exist, or
                // getAssignmentFromName throws.
                genericUnlock.curr = (int)(10000.0 * fullStat.getAssignmentFromName(unlock.nname).getCriteriaProgressPercent(player));
                genericUnlock.needed = 10000;
                genericUnlock.scoreLeftText = "";
            }
            else {
                // Plain counters keep the raw curr and needed set above and show them as "curr /
                // needed name".
                genericUnlock.progressText = String.format("%d / %d %s", unlock.getCurr(player), unlock.needed, unlock.nname);
                genericUnlock.scoreLeftText = String.format("%d score left", unlock.needed - unlock.getCurr(player));
            }

            unlocks.add(genericUnlock);
        }

        return unlocks;
    }

    /**
     * Each time and score getter reads the stat named by its private key from the player's stat
     * values.
     */
    public double getTime(Player player) {
        return player.stat.values.get(this.time).doubleValue();
    }

    public double getTimeUs(Player player) {
        return player.stat.values.get(this.timeu).doubleValue();
    }

    public double getTimeRussia(Player player) {
        return player.stat.values.get(this.timer).doubleValue();
    }

    public long getScore(Player player) {
        return player.stat.values.get(this.score).longValue();
    }

}
