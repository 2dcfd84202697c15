/*
 * Plain data with one public Date; date_check stays null until it is filled from the source.
 */
package com.eldezo.bf3statsfetch.entities.raw;

import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataEntity;

import java.util.Date;

/**
 * Common part of a player's stats and of the data structure: when the stats were last checked.
 */
public class Statistics implements DataEntity {
    public Date date_check;
}
