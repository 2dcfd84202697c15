/*
 * Drives a stats API through ApiClient. A lookup or update request is sent with signed credentials
 * and resent every 4.5 seconds until its task finishes, then the player is fetched every 3 seconds
 * until the data is ready. Each request goes through a retry helper that shifts timeOffset toward
 * the server clock on time errors and drops the client identity on identity errors.
 * createCredentials registers a client key with the default identity whenever the keystore holds
 * none, so these calls change the Keystore passed in.
 */
package com.eldezo.bf3statsfetch.client;

import com.eldezo.bf3statsfetch.ApiClient;
import com.eldezo.bf3statsfetch.Credentials;
import com.eldezo.bf3statsfetch.PlayerIdentity;
import com.eldezo.bf3statsfetch.ResponseException;
import com.eldezo.bf3statsfetch.util.UnixTime;
import com.eldezo.bf3statsfetch.entities.ResultError;
import com.eldezo.bf3statsfetch.entities.ResultStatus;
import com.eldezo.bf3statsfetch.entities.TaskResult;
import com.eldezo.bf3statsfetch.entities.TaskState;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Dogtags;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.GenericResponse;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.PlayerLookup;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.PlayerUpdate;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.SetupKey;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.HttpClient;
import org.codehaus.jackson.map.ObjectMapper;

public class StatsClient {
    private final Logger logger = Logger.getLogger("BF3STATS");

    private final ApiClient api;
    private final Keystore keystore;
    /**
     * Seconds added to the local clock to match the server. Starts at 0 and is reset from the
     * server's time on each INVALID_TIME reply; with server time 1000 and local time 990 it
     * becomes 10.
     */
    private long timeOffset;

    public StatsClient(HttpClient httpClient, ObjectMapper objectMapper, Keystore keystore) {
        this.keystore = keystore;

        this.api = new ApiClient(httpClient, objectMapper);

        logger.setLevel(Level.INFO);
    }

    /**
     * Blocks until the player's data is available: starts a lookup, waits for its task, then
     * fetches the player. An interrupt during any sleep surfaces as a RuntimeException wrapping
     * the InterruptedException.
     */
    public Player lookupPlayer(PlayerIdentity reference) throws StatsException, ResponseException {
        try {
            PlayerLookup lookup = startLookup(reference);
            // ADDED, EXISTS and TASK let the call go on to polling; any other status is raised.
            if (lookup.getStatus() != ResultStatus.ADDED &&
                    lookup.getStatus() != ResultStatus.EXISTS &&
                    lookup.getStatus() != ResultStatus.TASK) {
                throw new ResponseException(lookup);
            }

            // Each poll resends the lookup through the retry helper rather than a separate status
            // call, so every round uses fresh credentials and may retry on its own.
            while (lookup.task != null && lookup.task.getState() != TaskState.FINISHED) {
                Thread.sleep(4500);
                lookup = startLookup(reference);
            }
            // Without a task there is no result to check, so the reply is raised. A finished task
            // reporting NOT_FOUND becomes an IllegalArgumentException naming the player and
            // platform.
            if (lookup.task == null) {
                throw new ResponseException(lookup);
            } else {
                if (lookup.task.getResult() == TaskResult.NOT_FOUND) {
                    throw new IllegalArgumentException(reference.getName() + " not found on server (" + reference.getPlatform() + ")");
                }
            }

            // The fetch repeats while the status is PI_FOUND; only DATA is returned.
            Thread.sleep(3000);
            Player player = api.fetchPlayer(reference);
            while (player.getStatus() == ResultStatus.PI_FOUND) {
                Thread.sleep(3000);
                player = api.fetchPlayer(reference);
            }
            if (player.getStatus() != ResultStatus.DATA) {
                throw new ResponseException(player);
            }

            return player;
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same flow as lookupPlayer but with update requests, and the final fetch waits for fresh
     * stats rather than any data.
     */
    public Player updatePlayer(PlayerIdentity reference) throws StatsException, ResponseException {
        try {
            PlayerUpdate update = startUpdate(reference);
            if (update.getStatus() != ResultStatus.ADDED &&
                    update.getStatus() != ResultStatus.EXISTS &&
                    update.getStatus() != ResultStatus.TASK) {
                throw new ResponseException(update);
            }

            while (update.task != null && update.task.getState() != TaskState.FINISHED) {
                Thread.sleep(4500);
                update = startUpdate(reference);
            }
            if (update.task == null) {
                throw new ResponseException(update);
            } else {
                if (update.task.getResult() == TaskResult.NOT_FOUND) {
                    throw new IllegalArgumentException(reference.getName() + " not found on server (" + reference.getPlatform() + ")");
                }
            }

            // Age is measured on server-adjusted time. With local time 1000, offset 10 and
            // date_check 850, the age is 160 > 150, so it fetches again; an age of 150 or less
            // ends the loop.
            Thread.sleep(3000);
            Player player = api.fetchPlayer(reference);
            // poll while data comes back whose stats were checked more than 150 seconds ago
            while (player.getStatus() == ResultStatus.DATA && (UnixTime.currentUnixSeconds() + timeOffset) - UnixTime.toUnixSeconds(player.stats.date_check) > 150) {
                Thread.sleep(3000);
                player = api.fetchPlayer(reference);
            }

            if (player.getStatus() != ResultStatus.DATA) {
                throw new ResponseException(player);
            }

            return player;
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Queues an update without waiting for its task. The reply is dropped once the retry helper
     * accepts it, so only errors reach the caller.
     */
    public void requestUpdate(PlayerIdentity reference) throws StatsException, ResponseException {
        try {
            startUpdate(reference);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A single request with no credentials, retries or polling; any status other than DOGTAGS is
     * raised.
     */
    public Dogtags getDogtags(PlayerIdentity reference) throws ResponseException {
        Dogtags dogtags = api.fetchDogtags(reference);
        if (dogtags.getStatus() != ResultStatus.DOGTAGS) {
            throw new ResponseException(dogtags);
        }
        return dogtags;
    }

    private PlayerLookup startLookup(PlayerIdentity reference) throws StatsException, ResponseException, InterruptedException {
        return lookupWithRetry(reference, 0);
    }

    private PlayerUpdate startUpdate(PlayerIdentity reference) throws StatsException, ResponseException, InterruptedException {
        return updateWithRetry(reference, 0);
    }

    /**
     * Sends the lookup and, on recoverable replies, recurses with currentRetry + 1 after a 500 ms
     * pause. Calls 0 through 3 may retry, so at most five requests go out; on the fifth any failed
     * reply is raised instead. Replies that are neither errors nor NO_RESPONSE or NO_TASK are
     * returned as they are.
     */
    private PlayerLookup lookupWithRetry(PlayerIdentity reference, int currentRetry) throws StatsException, ResponseException, InterruptedException {
        if (currentRetry > 0) Thread.sleep(500);

        PlayerLookup lookup = api.lookupPlayer(reference, createCredentials());
        if (currentRetry < 4) {
            if (lookup.getStatus() == ResultStatus.NO_RESPONSE) {
                lookup = lookupWithRetry(reference, currentRetry + 1);
            } else if (lookup.getStatus() == ResultStatus.NO_TASK) {
                // A limit error on a NO_TASK reply stops the retries at once with a
                // StatsException.
                if (isOverLookupLimit(lookup)) {
                    throw new StatsException("Hourly player stats lookup limit exceeded! (Max 14 per hour)");
                }
                lookup = lookupWithRetry(reference, currentRetry + 1);
            } else if (lookup.isErrorResponse()) {
                if (lookup.getError() == ResultError.INVALID_TIME) {
                    // adopt the server's clock and retry
                    timeOffset = UnixTime.toUnixSeconds(lookup.time) - UnixTime.currentUnixSeconds();
                    lookup = lookupWithRetry(reference, currentRetry + 1);
                } else if (isOverLookupLimit(lookup)) {
                    throw new StatsException("Hourly player stats lookup limit exceeded! (Max 14 per hour)");
                } else if (isInvalidIdent(lookup)) {
                    // Dropping the client identity makes the next createCredentials register a new
                    // key before the retry is sent.
                    keystore.clearClientIdent();
                    lookup = lookupWithRetry(reference, currentRetry + 1);
                } else {
                    throw new ResponseException(lookup);
                }
            }
        } else if (isFailedReply(lookup)) {
            throw new ResponseException(lookup);
        }
        return lookup;
    }

    /**
     * Mirrors lookupWithRetry for update requests, with the same five-request ceiling, 500 ms
     * pause and recovery rules; only the limit message differs.
     */
    private PlayerUpdate updateWithRetry(PlayerIdentity reference, int currentRetry) throws StatsException, ResponseException, InterruptedException {
        if (currentRetry > 0) Thread.sleep(500);

        PlayerUpdate update = api.updatePlayer(reference, createCredentials());
        if (currentRetry < 4) {
            if (update.getStatus() == ResultStatus.NO_RESPONSE) {
                update = updateWithRetry(reference, currentRetry + 1);
            } else if (update.getStatus() == ResultStatus.NO_TASK) {
                if (isOverLookupLimit(update)) {
                    throw new StatsException("Hourly player stats update limits exceeded! (Max 14 per hour)\n" +
                            "Please disable auto-update on startup if you have more than 14 players.");
                }
                update = updateWithRetry(reference, currentRetry + 1);
            } else if (update.isErrorResponse()) {
                if (update.getError() == ResultError.INVALID_TIME) {
                    // adopt the server's clock and retry
                    timeOffset = UnixTime.toUnixSeconds(update.time) - UnixTime.currentUnixSeconds();
                    update = updateWithRetry(reference, currentRetry + 1);
                } else if (isOverLookupLimit(update)) {
                    throw new StatsException("Hourly player stats update limits exceeded! (Max 14 per hour)\n" +
                            "Please disable auto-update on startup if you have more than 14 players.");
                } else if (isInvalidIdent(update)) {
                    // As in the lookup path, the next attempt's createCredentials registers a
                    // fresh key.
                    keystore.clearClientIdent();
                    update = updateWithRetry(reference, currentRetry + 1);
                } else {
                    throw new ResponseException(update);
                }
            }
        } else if (isFailedReply(update)) {
            throw new ResponseException(update);
        }
        return update;
    }

    /**
     * Registers a client key first when the keystore has none, so getIdent and getKey find an
     * identity unless registration threw. The timestamp is local seconds plus timeOffset.
     */
    private Credentials createCredentials() throws ResponseException {
        if (!keystore.hasClientIdent()) {
            registerKey();
        }
        return new Credentials(keystore.getIdent(), keystore.getKey(), UnixTime.currentUnixSeconds() + timeOffset);
    }

    /**
     * No response, no task or an error: a reply without the result asked for, which the last
     * attempt raises.
     */
    private static boolean isFailedReply(GenericResponse response) {
        return response.getStatus() == ResultStatus.NO_RESPONSE || response.getStatus() == ResultStatus.NO_TASK || response.isErrorResponse();
    }

    /**
     * Either limit error counts, for lookups and updates alike.
     */
    private boolean isOverLookupLimit(GenericResponse response) {
        return response.getError() == ResultError.OVER_LOOKUP_LIMITS || response.getError() == ResultError.OVER_UPDATE_LIMIT;
    }

    /**
     * These errors are answered by discarding the client identity so that the retry registers a
     * new one.
     */
    private boolean isInvalidIdent(GenericResponse response) {
        ResultError error = response.getError();
        return error == ResultError.INVALID_IDENT || error == ResultError.IDENT_NOT_FOUND || error == ResultError.IDENT_LOCKED || error == ResultError.SIGNATURE_WRONG;
    }

    private void registerKey() throws ResponseException {
        requestKeyWithRetry(0);
    }

    /**
     * Signs with the default identity, never the client one, to get a new ident and key pair and
     * store it in the keystore. Only INVALID_TIME is retried, up to four times after adjusting
     * timeOffset and with no pause; any other error, or a status other than OK, is raised.
     */
    private void requestKeyWithRetry(int currentRetry) throws ResponseException {
        Credentials credentials = new Credentials(keystore.defaultIdent.ident, keystore.defaultIdent.key, UnixTime.currentUnixSeconds() + timeOffset);
        SetupKey key = api.fetchSetupKey(credentials);
        if (key.isErrorResponse()) {
            if (key.getError() == ResultError.INVALID_TIME) {
                if (currentRetry < 4) {
                    timeOffset = UnixTime.toUnixSeconds(key.time) - UnixTime.currentUnixSeconds();
                    requestKeyWithRetry(currentRetry + 1);
                } else {
                    throw new ResponseException(key);
                }
            } else {
                throw new ResponseException(key);
            }
        } else if (key.getStatus() == ResultStatus.OK) {
            keystore.setClientIdent(new KeyIdent(key.ident, key.key));
        } else {
            throw new ResponseException(key);
        }
    }
}
