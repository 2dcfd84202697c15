/*
 * One dogtag ready for display: names and image paths from the dogtag database, plus the player's
 * unlock state and capture record.
 */
package com.eldezo.bf3statsfetch.battlelog.db;

import com.eldezo.bf3statsfetch.battlelog.entities.BlDogtagSeen;

public class BlDogtag {
    public String smallImagePath;
    public String mediumImagePath;
    public String description;
    public boolean isUnlocked;
    public BlDogtagSeen takenInfo;
    public String name;


    /**
     * True exactly when a capture record was found for this dogtag.
     */
    public boolean isTaken() {
        return takenInfo != null;
    }
}
