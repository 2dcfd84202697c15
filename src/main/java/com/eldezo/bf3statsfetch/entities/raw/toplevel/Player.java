/*
 * Holds one player's response, including rank data, and works out progress toward the next rank
 * from the current rank's score and the first entry of nextranks. The raw response bytes are kept
 * in a transient field, so Java serialization leaves them out.
 */
package com.eldezo.bf3statsfetch.entities.raw.toplevel;

import com.eldezo.bf3statsfetch.BackedDataEntity;
import com.eldezo.bf3statsfetch.entities.raw.PlayerStat;
import com.eldezo.bf3statsfetch.entities.raw.StatisticsValues;

import java.util.Date;

public class Player extends GenericPlayer implements BackedDataEntity {

    /**
     * Last time this player/soldier was seen.
     */
    public Date date_lastseen;
    /**
     * Link to soldier's battlelog.
     */
    public String battlelog;
    /**
     * Short form stat information.
     */
    public StatisticsValues stat;
    /**
     * A recursive structure that lists more data points & values.
     */
    public PlayerStat stats;
    private transient byte[] data;

    public long getTotalPointsToNextRank() {
        long toNextRank = 0;
        if (!isAtLastRank()) {
            long currentRankXPBase = stats.rank.score;
            long nextRankXPBase = stats.nextranks[0].score;
            // For example, a current rank score of 10000 and a next rank score of 15000 give 5000.
            toNextRank = nextRankXPBase - currentRankXPBase;
        }
        return toNextRank;
    }

    public long getCurrentPointToNextRank() {
        // Progress made is the span minus the points left: a span of 5000 with 1200 left returns
        // 3800.
        return isAtLastRank() ? 0 : getTotalPointsToNextRank() - stats.nextranks[0].left;
    }

    private boolean isAtLastRank() {
        // A null or empty nextranks counts as the last rank, and both progress methods then return
        // 0.
        return stats.nextranks == null || stats.nextranks.length == 0;
    }

    @Override
    public void clearUnderlyingData() {
        data = null;

    }

    @Override
    public byte[] getUnderlyingData() {
        return data;
    }

    public void setUnderlyingData(byte[] data) {
        this.data = data;
    }
}
