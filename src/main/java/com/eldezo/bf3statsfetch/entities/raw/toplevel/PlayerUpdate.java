/*
 * Same shape as a lookup response: the common fields plus the queued task.
 */
package com.eldezo.bf3statsfetch.entities.raw.toplevel;

/**
 * Response to a signed player update.
 */
public class PlayerUpdate extends GenericResponse {
    public Task task;
}
