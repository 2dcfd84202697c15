/*
 * Raw API entity filled field by field; name and image stay null until set.
 */
package com.eldezo.bf3statsfetch.entities.raw;

import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataEntity;

/**
 * A dogtag taken from another player; image names its picture.
 */
public class Dogtag implements DataEntity {
    public String name;
    public String image;
}
