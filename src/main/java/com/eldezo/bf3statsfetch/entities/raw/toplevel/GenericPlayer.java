package com.eldezo.bf3statsfetch.entities.raw.toplevel;

import com.eldezo.bf3statsfetch.PlayerIdentity;
import com.eldezo.bf3statsfetch.entities.Platform;

import java.util.Date;

public abstract class GenericPlayer extends GenericResponse implements Comparable<GenericPlayer> {

	private static final long serialVersionUID = 42L;
	/**
	 * Last time this player was updated.
	 */
	public Date date_update;
	/**
	 * Name of player.
	 */
	public String name;
	/**
	 * Platform name on player.
	 */
	public String plat;
	/**
	 * Profile language, example "en"
	 */
	public String language;
	/**
	 * Date on the first time the player was found and updated.
	 */
	public Date date_insert;
	/**
	 * Country-code for player.
	 */
	public String country;
	/**
	 * Name of country.
	 */
	public String country_name;
	public String country_img;

	public Platform getPlatform() {
		return Platform.fromString(plat);
	}

	public PlayerIdentity getPlayerId() {
		return new PlayerIdentity(this);
	}

	@Override
	public int compareTo(GenericPlayer o) {
		return name.compareTo(o.name);
	}

	@Override
	public boolean equals(Object obj) {
		// getClass, not instanceof, so a Player never equals a DataStructure with the same name
		// and platform.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		
		final GenericPlayer other = (GenericPlayer) obj;
		if ((this.plat == null) ? (other.plat != null) : !this.plat.equals(other.plat)) {
			return false;
		}
		if ((this.name == null) ? (other.name != null) : !this.name.equals(other.name)) {
			return false;
		}
		return true;
	}


	/**
	 * Uses exactly the fields equals compares, plat and name, so equal players hash alike.
	 */
	@Override
	public int hashCode() {
		int hash = 7;
		hash = 59 * hash + (this.plat != null ? this.plat.hashCode() : 0);
		hash = 59 * hash + (this.name != null ? this.name.hashCode() : 0);
		return hash;
	}
}
