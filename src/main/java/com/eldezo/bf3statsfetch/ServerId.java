/*
 * Immutable pair of a server id string and its platform, which fetchServerLookup turns into the
 * request URL and the id form field.
 */
package com.eldezo.bf3statsfetch;

import com.eldezo.bf3statsfetch.entities.Platform;

public class ServerId {
    private final String id;
    private final Platform platform;

    public ServerId(String id, Platform platform) {
        this.id = id;
        this.platform = platform;
    }

    public String getId() {
        return id;
    }

    public Platform getPlatform() {
        return platform;
    }
}
