/*
 * Parsed bundle of one player's stats plus optional dogtag data from two sources. fromRaw turns a
 * RawPlayerData into this bundle, and the player's identity is taken from the Player part.
 */
package com.eldezo.bf3stats2;

import com.eldezo.bf3statsfetch.PlayerIdentity;
import com.eldezo.bf3statsfetch.ResponseParser;
import com.eldezo.bf3statsfetch.battlelog.BattlelogDogtagsClient;
import com.eldezo.bf3statsfetch.battlelog.entities.BlDogtags;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Dogtags;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

public class PlayerData {
	public final Player player;
	public final Dogtags dogtags;
	public final BlDogtags blDogtags;

	public PlayerData(Player player, Dogtags dogtags, BlDogtags blDogtags) {
		this.player = player;
		this.dogtags = dogtags;
		this.blDogtags = blDogtags;
	}

	public PlayerIdentity getPlayerId() {
		return player.getPlayerId();
	}

	public boolean matchesPlayerId(PlayerIdentity pid) {
		// Matching is delegated to PlayerIdentity.equals.
		return this.getPlayerId().equals(pid);
	}


	public static PlayerData fromRaw(ResponseParser parser, BattlelogDogtagsClient dogtagsParser,
			RawPlayerData data) {
		Player player = parser.readPlayer(data.playerBytes);
		// Each dogtag part is parsed only when its bytes exist and otherwise stays null, while
		// playerBytes is always passed to readPlayer.
		Dogtags dogtags = data.dogtagsBytes == null ? null : parser.readDogtags(data.dogtagsBytes);
		BlDogtags blDogtags = data.blDogtagsBytes != null ? dogtagsParser.parseDogtags(data.blDogtagsBytes) : null;

		return new PlayerData(player, dogtags, blDogtags);
	}
}
