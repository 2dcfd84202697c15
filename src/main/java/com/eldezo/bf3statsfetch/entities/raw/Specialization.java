package com.eldezo.bf3statsfetch.entities.raw;

/**
 * Specialization for soldiers.
 */
public class Specialization extends Unlock {

    /**
     * Only adds a description; progress and percent rules come from Unlock.
     */
    public String desc;
}
