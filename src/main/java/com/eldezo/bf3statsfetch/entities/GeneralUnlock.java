/*
 * Holds one unlock's name, image, display texts and curr/needed pair, and derives a fraction, a
 * percentage and the amount left from them. Instances compare by that fraction.
 */
package com.eldezo.bf3statsfetch.entities;

/**
 * Class for representing the progress towards an unlock.
 */
public class GeneralUnlock implements Comparable<GeneralUnlock> {
    public String name;
    public long needed;
    public long curr;
    public String img;
    public String progressText;
    public String scoreLeftText;

    /**
     * With curr 378 and needed 500 the fraction is 0.756, which formats as "75.6 %".
     */
    public String getPercentString() {
        return String.format("%.1f %%", getProgress() * 100.0);
    }

    public long getNeededScoreLeft() {
        return needed - curr;
    }

    public double getProgress() {
        return ((double)curr / (double)needed);
    }

    @Override
    public int compareTo(GeneralUnlock another) {
        // Orders by progress ascending, so sorting puts the least complete unlocks first.
        return getProgress() > another.getProgress() ? 1 : getProgress() < another.getProgress() ? -1 : 0;
    }
}
