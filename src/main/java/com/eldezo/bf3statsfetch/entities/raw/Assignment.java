/*
 * Describes one assignment and evaluates it against a player. Its count and each criterion read
 * numbers from the player's stat values by key, and the criteria's capped fractions are averaged
 * into one progress value.
 */
package com.eldezo.bf3statsfetch.entities.raw;

import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Assignment implements Serializable {
    public String name;
    public String img;
    public String desc;
    public String extension;
    public String unlock;
    public AssignmentCriteria[] criteria;
    private String count;

    public long getCount(Player player) {
        return player.stat.values.get(count).longValue();
    }

    public List<String> getCriterias(Player player) {
        List<String> conditions = new ArrayList<String>();
        for (AssignmentCriteria criteria : this.criteria) {
            conditions.add(criteria.getStatusString(player));
        }

        return conditions;
    }

    /**
     * Each criterion adds its fraction divided by the number of criteria, so fractions 0.5 and 1.0
     * give 0.25 + 0.5 = 0.75. An empty criteria array counts as fully done.
     */
    public double getCriteriaProgressPercent(Player player) {
        double fullPercent = 0.0;
        if (this.criteria.length == 0) {
            fullPercent = 1.0;
        }
        else {
            for (AssignmentCriteria criteria : this.criteria) {
                fullPercent += criteria.getProgressPercent(player) / this.criteria.length;
            }
        }

        return fullPercent;
    }

    /**
     * Only a count of exactly 1 counts as complete.
     */
    public boolean isCompleted(Player player) {
        return getCount(player) == 1;
    }
}
