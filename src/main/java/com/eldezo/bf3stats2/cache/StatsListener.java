package com.eldezo.bf3stats2.cache;

import com.eldezo.bf3stats2.PlayerData;

/**
 * Told by PlayerStatsManager when the current player's stats or the stored players change.
 * onPlayerChanged may arrive off the UI thread; onStatsRefreshed comes on the UI thread.
 */
public interface StatsListener {
	void onPlayerChanged(PlayerData playerData);

	void onStatsRefreshed();
}
