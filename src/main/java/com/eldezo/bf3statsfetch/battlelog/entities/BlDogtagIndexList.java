/*
 * Lists of dogtag indices for the basic and advanced groups, matched against
 * BlDogtagDbEntry.index.
 */
package com.eldezo.bf3statsfetch.battlelog.entities;

import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataEntity;

import java.util.List;

public class BlDogtagIndexList implements DataEntity {
    public List<Integer> basic, advanced;
}
