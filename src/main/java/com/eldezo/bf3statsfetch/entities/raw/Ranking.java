/*
 * Holds one ranking of a player for a named stat, where r is the player's place and c is the
 * number of ranked players, and formats both the place and the value for display.
 */
package com.eldezo.bf3statsfetch.entities.raw;

import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataEntity;

public class Ranking implements DataEntity {

    public String name;
    private double v;
    private int r;
    private int c;

    public int getRank() {
        return r;
    }

    public int getTotalRanks() {
        return c;
    }

    public double getTopPercentage() {
        return (double) r / c;
    }

    public String getTopPercentageString() {
        // A rank of 0 prints "-". Otherwise, for example, r 50 and c 1000 give 0.05, which prints
        // as "5 %" because the cast to int truncates.
        return r == 0 ? "-" : String.format("%d %%", (int) (100 * getTopPercentage()));
    }
    
    public String getValueString() {
        // The keywords are checked in this order, so a name holding both "percentage" and "ratio"
        // formats as a percentage.
        if (name.contains("percentage")) {
            return String.format("%.1f %%", v);
        } else if (name.contains("distance")) {
            return String.format("%sm", v);
        } else if (name.contains("ratio") || name.contains("minute") || name.contains("round")) {
            return String.format("%.2f", v);
        } else {
            return Integer.toString((int) v);
        }
    }
}
