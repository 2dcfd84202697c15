/*
 * Holds one player's rank summary, built either from a fetched Player via fromPlayer or from a
 * simple_stats row joined with its player row. toPlayer turns it back into a PlayerIdentity.
 */
package com.eldezo.bf3stats2.a;

import com.eldezo.bf3statsfetch.PlayerIdentity;
import com.eldezo.bf3statsfetch.entities.Platform;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

public class PlayerRankStats {

    public final String name;
    public final Platform platform;
    public final long totalPointsToNextRank;
    public final long currentPointsToNextRank;
    public final long rankNumber;
    public final String mediumImg;
    public final String battlelogId;

	public PlayerRankStats(long totalPointsToNextRank, long currentPointsToNextRank, Platform platform, String name, long rankNumber, String mediumImg, String battlelogId) {
		this.totalPointsToNextRank = totalPointsToNextRank;
		this.currentPointsToNextRank = currentPointsToNextRank;
		this.platform = platform;
		this.name = name;
		this.rankNumber = rankNumber;
		this.mediumImg = mediumImg;
		this.battlelogId = battlelogId;
	}

    /**
     * Only the name and platform carry over; the rank fields are dropped.
     */
    public PlayerIdentity toPlayer() {
        return new PlayerIdentity(name, platform);
    }

	/**
	 * Reads the rank image and number through player.stats.rank, so a Player without stats or rank
	 * data fails here with a NullPointerException.
	 */
	public static PlayerRankStats fromPlayer(Player player) {
		String name = player.name;
		Platform platform = player.getPlatform();
		long totalPointsToNextRank = player.getTotalPointsToNextRank();
		long currentPointsToNextRank = player.getCurrentPointToNextRank();
		String mediumImg = player.stats.rank.img_medium;
		long rankNumber = player.stats.rank.nr;
		String battlelogId = player.battlelog;
		
		return new PlayerRankStats(totalPointsToNextRank, currentPointsToNextRank, platform, name, rankNumber, mediumImg, battlelogId);
	}
}
