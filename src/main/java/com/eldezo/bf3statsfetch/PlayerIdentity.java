/*
 * Immutable value that pairs a player name with a Platform; ApiClient uses it to build request
 * paths and parameters. Equality and hash code cover both fields, so equal identities act as the
 * same map key. The String constructor resolves the platform through Platform.fromString.
 */
package com.eldezo.bf3statsfetch;

import com.eldezo.bf3statsfetch.entities.Platform;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.GenericPlayer;

import java.io.Serializable;

/**
 * Identify a player by name and platform.
 */
public class PlayerIdentity implements Serializable{

  private final String name;
  private final Platform platform;

  public PlayerIdentity(String name, String platform) { this(name, Platform.fromString(platform)); }
  public PlayerIdentity(GenericPlayer player){
    this(player.name, player.getPlatform());
  }

  public PlayerIdentity(String name, Platform platform) {
    this.name = name;
    this.platform = platform;
  }

  public Platform getPlatform() { return platform; }

  public String getName() { return name; }

  @Override public String toString() { return String.format("%s (%s)", name, platform.asPrettyName()); }

  @Override public boolean equals(Object obj) {
    boolean eq = false;
    if (obj != null && this.getClass() == obj.getClass()) {
      PlayerIdentity rhs = (PlayerIdentity) obj;
      // The getClass comparison means a subclass instance never equals a PlayerIdentity. Platforms
      // are compared by reference, and a null name matches only another null name.
      eq = (name == null ? rhs.name == null : name.equals(rhs.name)) && platform == rhs.platform;
    }
    return eq;
  }

  @Override public int hashCode() {
    // With name and platform both null, the hash is 61 * (61 * 3) = 11163; each non-null field
    // adds its own hashCode before the next multiply.
    int result = 3;
    result = 61 * result + ((name != null) ? name.hashCode() : 0);
    result = 61 * result + ((platform != null) ? platform.hashCode() : 0);
    return result;
  }
}
