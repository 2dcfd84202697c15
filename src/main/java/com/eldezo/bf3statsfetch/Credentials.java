/*
 * Immutable holder for one request's client ident, signing key and time, all set once by the
 * constructor.
 */
package com.eldezo.bf3statsfetch;

/**
 * Identifies and signs one request: the ident and time go into the data, the key signs it.
 */
public class Credentials {
    public final String ident;
    public final String key;
    public final long time;

    public Credentials(String ident, String key, long time) {
        this.ident = ident;
        this.key = key;
        this.time = time;
    }
}
