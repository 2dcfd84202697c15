/*
 * Capture record for one dogtag, found by its index in BlDogtagsSeen, with a count and a time.
 */
package com.eldezo.bf3statsfetch.battlelog.entities;

import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataEntity;

import java.util.Date;

public class BlDogtagSeen implements DataEntity {
    public String name;
    public int counter;
    public Date timestamp;
}
