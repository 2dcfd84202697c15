package com.eldezo.bf3statsfetch.service;

import com.eldezo.bf3statsfetch.PlayerId;
import com.eldezo.bf3statsfetch.ResponseException;
import com.eldezo.bf3statsfetch.ServerId;
import com.eldezo.bf3statsfetch.StatsFetcher;
import com.eldezo.bf3statsfetch.UserSignature;
import com.eldezo.bf3statsfetch.battlelog.BattlelogFetcher;
import com.eldezo.bf3statsfetch.battlelog.entities.BlDogtags;
import com.eldezo.bf3statsfetch.entities.ResultError;
import com.eldezo.bf3statsfetch.entities.ResultStatus;
import com.eldezo.bf3statsfetch.entities.TaskResult;
import com.eldezo.bf3statsfetch.entities.TaskState;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Dogtags;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.GenericResponse;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.PlayerLookup;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.PlayerUpdate;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.ServerLookup;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.SetupKey;
import com.eldezo.bf3statsfetch.utilties.UnixTime;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.PriorityQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Drives the stats API: requests lookups or updates, polls until results are ready, rotates API
 * keys from the KeyStore, follows the server clock, and caches finished players.
 */
public class StatsService {

    /**
     * Managed calls give up at iteration 4, which means at most 5 requests per call.
     */
    private static final int MAX_TRIES = 4;
    private static final int RETRY_DELAY_UPDATE = 4500;
    private static final int READY_WAIT_DELAY = 3000;
    private static final int MANAGED_ITERATION_DELAY = 500;

    private final StatsFetcher statsFetcher;
    private final BattlelogFetcher blFetcher;
    private final PriorityQueue<KeyQueueElement> keyQueue;
    private final KeyStore keyStore;
    private final PlayerCache playerCache;
    private final Logger logger;

    /**
     * Server time minus local time in UnixTime units. It is added to every signature timestamp and
     * is recalculated whenever the server reports INVALID_TIME.
     */
    private long timeDelta;

    /**
     * The key that signed the latest request, so a rejected key is the one removed.
     */
    private KeyQueueElement lastUsedKey;

    public StatsService(KeyStore keyStore) {
        this.statsFetcher = new StatsFetcher();
        this.blFetcher = new BattlelogFetcher();
        this.keyStore = keyStore;
        this.keyQueue = new PriorityQueue<KeyQueueElement>();
        this.playerCache = new PlayerCache();
        this.logger = Logger.getLogger("BF3STATS");

        // Every stored key starts in the queue stamped with the current time.
        fillKeyQueue();

        logger.setLevel(Level.INFO);
    }

    /**
     * Perform a lookup
     * @param playerID global/x360 id
     * @return player if found
     * @throws IOException if an IO exception happens
     * @throws ResponseException if the response is an error response
     */
    public Player lookupPlayer(PlayerId playerID) throws IOException, ResponseException {
        try {
            Player player;
            if (playerCache.hasPlayer(playerID)) {
                player = playerCache.getPlayer(playerID);
            } else {
                // Lookup API: request an update of the player data
                PlayerLookup lookup = managedLookup(playerID, 0);

                // Allowed responses
                if (lookup.getStatus()==ResultStatus.ADDED ||
                    lookup.getStatus()==ResultStatus.EXISTS ||
                    lookup.getStatus()==ResultStatus.TASK) {
                    // Wait for task completed
                    while(lookup.task != null && lookup.task.getState() != TaskState.FINISHED) {
                        // Polls every 4.5 s with no limit of its own. The loop ends only when the
                        // task finishes, the task disappears, or managedLookup throws.
                        Thread.sleep(RETRY_DELAY_UPDATE);

                        lookup = managedLookup(playerID, 0);
                    }

                    // No task means error
                    if (lookup.task == null) {
                        // This also covers a task that vanishes partway through polling.
                        throw new ResponseException(lookup);
                    }

                    if (lookup.task.getResult() == TaskResult.NOT_FOUND) {
                        // Task returned not found
                        throw new IllegalArgumentException(playerID.getName() + " not found on server (" + playerID.getPlatform() + ")");
                    }
                } else {
                    // Invalid response
                    throw new ResponseException(lookup);
                }

                // Player info API (Stats)
                Thread.sleep(READY_WAIT_DELAY);
                // Stats are refetched every 3 s while the status stays PI_FOUND. Any status other
                // than DATA after that is an error.
                player = statsFetcher.fetchPlayer(playerID);
                while(player.getStatus()==ResultStatus.PI_FOUND) {
                    Thread.sleep(READY_WAIT_DELAY);
                    player = statsFetcher.fetchPlayer(playerID);
                }

                if (player.getStatus() != ResultStatus.DATA) {
                    throw new ResponseException(player);
                }

                // Late start variables
                player.blDogtags = downloadBlDogtagsOrNull(player);
                // Battlelog dogtags are best effort and may be null, but a failed stats dogtag
                // download aborts the lookup.
                player.dogtags = downloadDogtags(playerID);

                // Bind servers
                player.server = lookupServer(player.getServerId());

                // Add to cache
                playerCache.putPlayer(player);
            }

            // Only fully populated players reach the cache. A cache hit skips all network calls.
            return player;

        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * Perform lookup and download.
     * Each perform a lookup before downloading a Player entity.
     * See {@link #lookupPlayer(com.eldezo.bf3statsfetch.PlayerId)}
     * @param players list of players to perform updates on
     * @return a list of players after updates
     * @throws IOException
     * @throws ResponseException
     */
    public List<Player> updatePlayers(List<Player> players) throws IOException, ResponseException {
        // Trigger updates
        for(Player player : players) {
            // Every uncached player's update is requested up front, before the second loop waits
            // on any single one.
            final PlayerId playerId = new PlayerId(player);
            if (!playerCache.hasPlayer(playerId)) {
                try {
                    managedUpdate(playerId, 0);
                } catch (InterruptedException ex) {
                    throw new RuntimeException(ex);
                }
            }
        }
        
        // Fetch updates
        List<Player> result = new ArrayList<Player>();
        for(Player player : players) {
            // Each updatePlayer call sends its own update request and waits for it. Results come
            // back in input order.
            result.add(updatePlayer(player));
        }
        
        // Return results
        return result;
    }

    /**
     * Perform lookup and download.
     * Each perform a lookup before downloading a Player entity.
     * See {@link #lookupPlayer(com.eldezo.bf3statsfetch.PlayerId)}
     * @param oldPlayer player to update
     * @return updated player
     * @throws com.eldezo.bf3statsfetch.ResponseException if an error response is received
     * @throws java.io.IOException if an IO exception occures
     */
    public Player updatePlayer(Player oldPlayer) throws ResponseException, IOException {
        try {
            final PlayerId playerID = oldPlayer.getPlayerId();
            Player player;
            if (playerCache.hasPlayer(playerID)) {
                player = playerCache.getPlayer(playerID);
            } else {
                // Update API: request an update of the player data
                PlayerUpdate update = managedUpdate(playerID, 0);

                // Allowed responses
                if (update.getStatus()==ResultStatus.ADDED ||
                    update.getStatus()==ResultStatus.EXISTS ||
                    update.getStatus()==ResultStatus.TASK) {

                    // Late start variables
                    BlDogtags blDogtags = downloadBlDogtagsOrNull(oldPlayer);
                    Dogtags dogtags = downloadDogtags(playerID);

                    // Wait for task completed
                    while(update.task != null && update.task.getState() != TaskState.FINISHED) {
                        Thread.sleep(RETRY_DELAY_UPDATE);

                        update = managedUpdate(playerID, 0);
                    }

                    // No task means error
                    if (update.task == null) {
                        throw new ResponseException(update);
                    }

                    if (update.task.getResult() == TaskResult.NOT_FOUND) {
                        // Task returned not found
                        throw new IllegalArgumentException(playerID.getName() + " not found on server (" + playerID.getPlatform() + ")");
                    }

                    // Player info API (Stats)
                    Thread.sleep(READY_WAIT_DELAY);
                    player = statsFetcher.fetchPlayer(playerID);
                    // Stats are refetched every 3 s while data comes back whose date_check is more
                    // than 30 minutes behind the server-adjusted time. For example, a date_check 40
                    // minutes old keeps polling. There is no attempt limit.
                    long currentTime = Calendar.getInstance().getTimeInMillis() + timeDelta;
                    // Within half an hour is up to date
                    while(player.getStatus()==ResultStatus.DATA && currentTime - player.stats.date_check.getTime() > 1000 * 60 * 30) {
                        Thread.sleep(READY_WAIT_DELAY);
                        player = statsFetcher.fetchPlayer(playerID);
                        currentTime = Calendar.getInstance().getTimeInMillis() + timeDelta;
                    }

                    if (player.getStatus() != ResultStatus.DATA) {
                        throw new ResponseException(player);
                    }

                    // Bind old variables
                    player.blDogtags = blDogtags;
                    player.dogtags = dogtags;
                } else {
                    // Invalid response
                    throw new ResponseException(update);
                }

                // Bind servers
                player.server = lookupServer(player.getServerId());

                // Add to cache
                playerCache.putPlayer(player);
            }

            return player;

        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Downloads information about a players dogtags
     * @param playerId player global/x360 id
     * @return dogtags instance
     * @throws IOException if an IO exception occurs
     * @throws ResponseException if the server responded with an error response
     */
    public Dogtags downloadDogtags(PlayerId playerId) throws IOException, ResponseException {
        Dogtags dogtags = statsFetcher.fetchDogtags(playerId);

        // Any status other than DOGTAGS is treated as an error response.
        if (dogtags.getStatus() != ResultStatus.DOGTAGS) {
            throw new ResponseException(dogtags);
        }

        return dogtags;
    }

    /**
     * Downloads information about a given server id
     * @param serverId server id or null
     * @return server lookup instance, or null if serverId is null
     * @throws ResponseException if the response was an error response
     * @throws IOException if an IO exception happens
     */
    public ServerLookup lookupServer(ServerId serverId) throws ResponseException, IOException {
        // A player with no server id gets a null server and no request is made.
        if (serverId == null) {
            return null;
        }

        ServerLookup server = statsFetcher.fetchServerLookup(serverId);
        if (server.getStatus() != ResultStatus.FOUND) {
            throw new ResponseException(server);
        }

        return server;
    }

    /**
     * Returns null on any failure, including a URL that does not match the pattern and a
     * non-success Battlelog reply.
     */
    private BlDogtags downloadBlDogtagsOrNull(Player player) {
        BlDogtags dogtags = null;
        try {
            dogtags = blFetcher.fetchDogtags(player);
        } catch (Exception ignored) {
            // Battlelog dogtags are optional
        }

        return dogtags;
    }

    /**
     * Perform a player download without preforming a lookup
     * It may happen that the data downloaded is outdated
     * @param playerID player global/x360 id
     * @return player if found
     * @throws IOException if an IO exception happens
     * @throws ResponseException if the response is an error response
     */
    public Player downloadPlayer(PlayerId playerID) throws IOException, ResponseException {
        // Skips the lookup step, so the data may be old. Unlike lookupPlayer, no server is bound.
        Player player;
        if (playerCache.hasPlayer(playerID)) {
            player = playerCache.getPlayer(playerID);
        } else {
            player = statsFetcher.fetchPlayer(playerID);
            if (player.getStatus() != ResultStatus.DATA) {
                throw new ResponseException(player);
            }

            player.dogtags = downloadDogtags(playerID);
            player.blDogtags = downloadBlDogtagsOrNull(player);

            playerCache.putPlayer(player);
        }

        return player;
    }

    public long getTimeDelta() {
        return timeDelta;
    }

    public void setTimeDelta(long timeDelta) {
        this.timeDelta = timeDelta;
    }

    /**
     * All keys start with equal timestamps, so their initial order is left to the PriorityQueue.
     */
    private void fillKeyQueue() {
        int counter = 0;
        for(KeyStore.KeyIdent key : keyStore) {
            keyQueue.offer(new KeyQueueElement(key,UnixTime.now()));
            counter++;
        }
        logger.info(String.format("KeyStoreLoaded(count=%d)",counter));
    }

    /**
     * Recursive retry. iteration counts attempts already made, and every retry sleeps 500 ms
     * before sending.
     */
    private PlayerLookup managedLookup(PlayerId player, int iteration) throws IOException, ResponseException, InterruptedException {
        if (iteration > 0) {
            Thread.sleep(MANAGED_ITERATION_DELAY);
        }

        PlayerLookup lookup = statsFetcher.fetchPlayerLookup(player, createUserSignature());

        // The limit is checked after the request, so at iteration MAX_TRIES a response that would
        // be retried is thrown.
        if (iteration >= MAX_TRIES && isFailedReply(lookup)) {
            throw new ResponseException(lookup);
        }

        if (lookup.getStatus() == ResultStatus.NO_RESPONSE) {
            // No response
            lookup = managedLookup(player,iteration+1);
        } else if (lookup.getStatus() == ResultStatus.NO_TASK) {
            // On the first NO_TASK the call is retried with the next key. On later ones a new key
            // is fetched first.
            if (iteration >= 1) {
                fetchKey(0);
            }
            lookup = managedLookup(player,iteration+1);
        } else if (lookup.isErrorResponse()) {
            if (lookup.getError() == ResultError.INVALID_TIME) {
                // The server's reported time resets timeDelta, and the retry's signature uses it.
                timeDelta = UnixTime.toUnixTime(lookup.time) - UnixTime.now();
                lookup = managedLookup(player,iteration+1);
            } else if (hasExceededLimits(lookup)) {
                // The new key is queued with timestamp 0, so the retry signs with it.
                fetchKey(0);
                lookup = managedLookup(player,iteration+1);
            } else if (hasInvalidIdentKey(lookup)) {
                keyQueue.remove(lastUsedKey);
                keyStore.removeKey(lastUsedKey.keyIdent);
                lookup = managedLookup(player,iteration+1);
            } else {
                // Unhandled
                throw new ResponseException(lookup);
            }
        }

        return lookup;
    }

    /**
     * Same retry policy as managedLookup, applied to the update API.
     */
    private PlayerUpdate managedUpdate(PlayerId player, int iteration) throws IOException, ResponseException, InterruptedException {
        if (iteration > 0) {
            Thread.sleep(MANAGED_ITERATION_DELAY);
        }

        PlayerUpdate update = statsFetcher.fetchPlayerUpdate(player, createUserSignature());

        if (iteration >= MAX_TRIES && isFailedReply(update)) {
            throw new ResponseException(update);
        }

        if (update.getStatus() == ResultStatus.NO_RESPONSE) {
            // No response
            update = managedUpdate(player,iteration+1);
        } else if (update.getStatus() == ResultStatus.NO_TASK) {
            if (iteration >= 1) {
                fetchKey(0);
            }
            update = managedUpdate(player,iteration+1);
        } else if (update.isErrorResponse()) {
            if (update.getError() == ResultError.INVALID_TIME) {
                timeDelta = UnixTime.toUnixTime(update.time) - UnixTime.now();
                update = managedUpdate(player,iteration+1);
            } else if (hasExceededLimits(update)) {
                fetchKey(0);
                update = managedUpdate(player,iteration+1);
            } else if (hasInvalidIdentKey(update)) {
                keyQueue.remove(lastUsedKey);
                keyStore.removeKey(lastUsedKey.keyIdent);
                update = managedUpdate(player,iteration+1);
            } else {
                // Unhandled
                throw new ResponseException(update);
            }
        }

        return update;
    }

    /**
     * Picks the least recently used key, restamps it with the current local time and requeues it,
     * so keys rotate in turn. An empty queue gets one new key first.
     */
    private UserSignature createUserSignature() throws IOException, ResponseException {
        if (keyQueue.isEmpty()) {
            fetchKey(0);
        }

        KeyQueueElement keyelem = keyQueue.poll();
        // The signature uses the server-adjusted time; the queue order uses local time.
        long timeStamp = UnixTime.now()+timeDelta;
        keyelem.timestamp = UnixTime.now();
        keyQueue.offer(keyelem);
        lastUsedKey = keyelem;

        return new UserSignature(keyelem.keyIdent.ident,keyelem.keyIdent.key,timeStamp);
    }

    /**
     * No response, no task or an error: a reply without the result asked for, which the last try
     * throws.
     */
    private static boolean isFailedReply(GenericResponse response) {
        return response.getStatus() == ResultStatus.NO_RESPONSE ||
                response.getStatus() == ResultStatus.NO_TASK || response.isErrorResponse();
    }

    private boolean hasExceededLimits(GenericResponse response) {
        return (response.getError() == ResultError.OVER_LOOKUP_LIMITS ||
                response.getError() == ResultError.OVER_UPDATE_LIMIT);
    }

    private boolean hasInvalidIdentKey(GenericResponse response) {
        // These errors make the key unusable, and the caller removes it from the KeyStore.
        return Arrays.asList(
                ResultError.INVALID_IDENT,
                ResultError.IDENT_NOT_FOUND,
                ResultError.IDENT_LOCKED,
                ResultError.SIGNATURE_WRONG
        ).contains(response.getError());
    }

    /**
     * Asks for a new key signed with the master key. INVALID_TIME adjusts timeDelta and retries,
     * and the retries stop once iteration reaches MAX_TRIES. Other errors are thrown. Each key
     * obtained is added to the KeyStore as well as the queue.
     */
    private void fetchKey(int iteration) throws IOException, ResponseException {

        UserSignature master = new UserSignature(keyStore.master.ident,
                keyStore.master.key,
                UnixTime.now()+timeDelta);
        
        SetupKey keyFetch = statsFetcher.fetchSetupKey(master);
        if (keyFetch.isErrorResponse()) {
            if (iteration >= MAX_TRIES) {
                throw new ResponseException(keyFetch);
            } else if (keyFetch.getError() == ResultError.INVALID_TIME) {
                // Adjust to the server's time and retry
                timeDelta = UnixTime.toUnixTime(keyFetch.time) - UnixTime.now();
                fetchKey(iteration + 1);
            } else {
                // Unhandled exception
                throw new ResponseException(keyFetch);
            }
        } else if (keyFetch.getStatus() == ResultStatus.OK) {
            KeyStore.KeyIdent keyident = new KeyStore.KeyIdent(keyFetch.ident,keyFetch.key);
            keyStore.addKey(keyident);
            // Timestamp 0 sorts ahead of every key stamped with the current time, so this key is
            // used next.
            keyQueue.offer(new KeyQueueElement(keyident,0));
        } else {
            throw new ResponseException(keyFetch);
        }
    }

    /**
     * Queue entry ordered by last use time, oldest first.
     */
    private static class KeyQueueElement implements Comparable<KeyQueueElement>
    {
        private final KeyStore.KeyIdent keyIdent;
        private long timestamp;

        public KeyQueueElement(KeyStore.KeyIdent keyIdent, long timestamp) {
            this.keyIdent = keyIdent;
            this.timestamp = timestamp;
        }

        @Override
        public int compareTo(KeyQueueElement o) {
            return compare(timestamp, o.timestamp);
        }

        /**
         * An explicit three-way comparison avoids the overflow that casting the difference of two
         * longs to int can produce.
         */
        public static int compare(long x, long y) {
            return (x < y) ? -1 : ((x == y) ? 0 : 1);
        }
    }
}
