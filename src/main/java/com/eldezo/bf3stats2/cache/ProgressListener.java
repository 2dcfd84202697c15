/*
 * Receives steps from PlayerStatsManager, for example 0.1 at the start and 0.8 before dogtags.
 */
package com.eldezo.bf3stats2.cache;

import com.eldezo.bf3statsfetch.PlayerIdentity;

/**
 * Progress of a lookup or update; progress is a fraction from 0 to 1. Called off the UI thread.
 */
public interface ProgressListener {
	void reportProgress(PlayerIdentity player, String currentAction, double progress);
}
