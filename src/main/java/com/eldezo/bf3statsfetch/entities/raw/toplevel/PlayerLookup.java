/*
 * Adds the queued task to the common response fields of GenericResponse.
 */
package com.eldezo.bf3statsfetch.entities.raw.toplevel;

/**
 * Response to a signed player lookup.
 */
public class PlayerLookup extends GenericResponse {
    public Task task;
}
