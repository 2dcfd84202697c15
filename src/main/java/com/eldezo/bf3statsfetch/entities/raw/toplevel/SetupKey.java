/*
 * Adds the new ident and key, both raw strings, to GenericResponse's common fields.
 */
package com.eldezo.bf3statsfetch.entities.raw.toplevel;

/**
 * Response to a key setup: the new client identity and its key.
 */
public class SetupKey extends GenericResponse {
    public String ident;
    public String key;
}
