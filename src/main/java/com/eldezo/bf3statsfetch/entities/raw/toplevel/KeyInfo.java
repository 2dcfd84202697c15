package com.eldezo.bf3statsfetch.entities.raw.toplevel;

/**
 * Response describing an API key: permissions, lookup and update limits with how many remain, and
 * lock state. The key string itself is in key.
 */
public class KeyInfo extends GenericResponse {

    /**
     * Application name/owner of the key.
     */
    public String name;
    /**
     * True if key is allowed to read stats.
     */
    public boolean canlookup;
    /**
     * True if key is allowed to update stats.
     */
    public boolean canupdate;
    /**
     * Parent username/id.
     */
    public String parent;
    /**
     * Identification for key.
     */
    public String ident;
    /**
     * Current update limit.
     */
    public int update_limit;
    /**
     * Current lookup limit.
     */
    public int lookup_limit;
    /**
     * Number of updates left.
     */
    public int update_left;
    /**
     * Number of lookups left.
     */
    public int lookup_left;
    /**
     * True if this key is locked.
     */
    public boolean locked;
    /**
     * The API-key.
     */
    public String key;
}
