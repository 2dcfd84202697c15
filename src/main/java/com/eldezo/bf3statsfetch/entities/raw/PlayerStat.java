package com.eldezo.bf3statsfetch.entities.raw;

import java.util.Map;

/**
 * Player reads nextranks[0] as the next rank; null or empty means top rank.
 */
public class PlayerStat extends Statistics {

    /**
     * Current rank of player.
     */
    public Rank rank;
    /**
     * Rankings of the player.
     */
    public Map<String, Ranking> ranking;
    /**
     * List of next ranks.
     */
    public Rank[] nextranks;
}
