/*
 * Immutable per-player summary of dogtags: every field is final and set once by the constructor,
 * and dogtag is the raw entity of the tag taken last.
 */
package com.eldezo.bf3statsfetch.entities;

import com.eldezo.bf3statsfetch.entities.raw.Dogtag;

import java.util.Date;

/**
 * The dogtags taken from one player: how many, when last, and the last one.
 */
public class DogtagStats {
    public final int count;
    public final String playername;
    public final Date lastTaken;
    public final Dogtag dogtag;

    public DogtagStats(int count, String playername, Date lastTaken, Dogtag dogtag) {
        this.count = count;
        this.playername = playername;
        this.lastTaken = lastTaken;
        this.dogtag = dogtag;
    }
}
