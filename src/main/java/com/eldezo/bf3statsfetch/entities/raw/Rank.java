/*
 * Plain data with public mutable fields, filled from the source as is; each image size has its own
 * field.
 */
package com.eldezo.bf3statsfetch.entities.raw;

import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataEntity;

/**
 * A rank: its number, name and base score; as a next rank, the score left to reach it.
 */
public class Rank implements DataEntity {
    public int nr;
    public String name;
    public long score;
    public long left;
    public String img_small;
    public String img_medium;
    public String img_large;
}
