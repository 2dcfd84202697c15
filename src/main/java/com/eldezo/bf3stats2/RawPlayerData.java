/*
 * Unparsed bytes for a player's stats and two dogtag responses; PlayerData.fromRaw accepts null
 * dogtag arrays.
 */
package com.eldezo.bf3stats2;

public class RawPlayerData {
	public final byte[] playerBytes;
	public final byte[] dogtagsBytes;
	public final byte[] blDogtagsBytes;



	public RawPlayerData(byte[] playerBytes, byte[] dogtagsBytes, byte[] blDogtagsBytes) {
		this.playerBytes = playerBytes;
		this.dogtagsBytes = dogtagsBytes;
		this.blDogtagsBytes = blDogtagsBytes;
	}
}
