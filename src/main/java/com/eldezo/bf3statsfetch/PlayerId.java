/*
 * Identifies a player by name plus platform and converts that pair to and from one string through
 * serialize and the one-argument constructor. equals and hashCode cover both fields, so instances
 * can be used as map keys.
 */
package com.eldezo.bf3statsfetch;

import com.eldezo.bf3statsfetch.entities.Platform;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.GenericPlayer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class PlayerId implements Serializable {
    private final String name;
    private final Platform platform;

    public PlayerId(String name, String platformString) {
        this(name, Platform.fromString(platformString));
    }

    public PlayerId(GenericPlayer player) {
        this(player.name, player.getPlatform());
    }

    /**
     * Expects the form that serialize writes: the URL-encoded name, "&", then the platform value.
     * Encoding turns any "&" in a name into "%26", so the only "&" is the separator. For example,
     * "A B&C" is written as "A+B%26C&" plus the platform and decodes back to "A B&C". A string
     * with no "&" makes args[1] throw ArrayIndexOutOfBoundsException.
     */
    public PlayerId(String serialized) {
        try {
            String[] args = serialized.split("\\&");
            this.name = URLDecoder.decode(args[0], "UTF-8");
            // Round-tripping needs Platform.fromString to accept exactly what asParameterValue
            // returns in serialize.
            this.platform = Platform.fromString(args[1]);
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }

    }

    public PlayerId(String name, Platform platform) {
        this.name = name;
        this.platform = platform;
    }

    public Platform getPlatform() {
        return platform;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return String.format("%s (%s)", name, platform.asPrettyName());
    }

    public String serialize() {
        try {
            return URLEncoder.encode(name, "UTF-8") + "&" + platform.asParameterValue();
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (getClass() != other.getClass()) {
            return false;
        }
        final PlayerId otherId = (PlayerId) other;
        // Names match when both are null or when they are equal; platforms are compared by
        // identity.
        return (this.name == null ? otherId.name == null : this.name.equals(otherId.name))
                && this.platform == otherId.platform;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Starts from 3 and folds in each field as 61 * hash + fieldHash, using 0 for a null
        // field, so equal ids give equal hashes.
        hash = 61 * hash + (this.name != null ? this.name.hashCode() : 0);
        hash = 61 * hash + (this.platform != null ? this.platform.hashCode() : 0);
        return hash;
    }
}
