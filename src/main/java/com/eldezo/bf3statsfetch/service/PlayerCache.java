package com.eldezo.bf3statsfetch.service;

import com.eldezo.bf3statsfetch.PlayerId;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;
import com.eldezo.bf3statsfetch.utilties.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory player cache keyed by PlayerId. Entries are valid for 30 minutes after insertion.
 * Backed by a plain HashMap with no locking.
 */
public class PlayerCache {

    private final Map<PlayerId,PlayerEntry> players = new HashMap<PlayerId,PlayerEntry>();

    /**
     * Test if playerId is in cache
     * @param playerId player global/x360 id
     * @return true if playerId is cache, false otherwise
     */
    public boolean hasPlayer(PlayerId playerId) {
        if (!players.containsKey(playerId)) {
            return false;
        } else {
            final PlayerEntry entry = players.get(playerId);
            // Expired entries are never removed; they are only reported as absent here.
            return isValidTimestamp(entry.timestamp);
        }
    }
    
    /**
     * Returns the given player from cache
     * @param playerId player global/x360 id
     * @return matching player
     * @throws IllegalArgumentException if playerId do not exist
     */
    public Player getPlayer(PlayerId playerId) {
        // No expiry check here, so callers test hasPlayer first to avoid getting a stale player.
        if (!players.containsKey(playerId)) {
            throw new IllegalArgumentException(playerId.getName() + " not found in cache");
        }
        
        return players.get(playerId).player;
    }

    /**
     * Adds a player to the cache
     * @param player player to cache
     */
    public void putPlayer(Player player) {
        PlayerEntry entry = new PlayerEntry(player, System.currentTimeMillis());
        // Putting the same player again replaces the entry and restarts its 30-minute window.
        players.put(new PlayerId(player),entry);
    }

    private static boolean isValidTimestamp(long timestamp) {
        return System.currentTimeMillis() - timestamp <= Constants.CACHE_LIFE_TIME;
    }
    
    private static class PlayerEntry {
        public final Player player;
        public final long timestamp;

        public PlayerEntry(Player player, long timestamp) {
            this.player = player;
            this.timestamp = timestamp;
        }
    }
}
