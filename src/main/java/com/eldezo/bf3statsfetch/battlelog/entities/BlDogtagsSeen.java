/*
 * Capture records keyed by dogtag index, with one map for each group.
 */
package com.eldezo.bf3statsfetch.battlelog.entities;

import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataEntity;

import java.util.Map;

public class BlDogtagsSeen implements DataEntity {
    public Map<Integer, BlDogtagSeen> basic, advanced;
}
