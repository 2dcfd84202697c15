/*
 * Calls the bf3stats.com HTTP API and turns each JSON reply into a typed result object. Every
 * public fetch method follows the same path: it builds a form-encoded POST to a platform-specific
 * URL, executes it on the shared client, hands the body stream to StatsParser, logs a one-line
 * summary, then consumes the entity so the pooled connection is released. The update, setup-key
 * and lookup calls go over https and are signed. Their data field is a Base64-encoded JSON object
 * built from the UserSignature, and their sig field is an HMAC of that exact string under the
 * signature's key.
 */
package com.eldezo.bf3statsfetch;

import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataStructure;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Dogtags;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.PlayerLookup;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.PlayerUpdate;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.ServerLookup;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.SetupKey;
import com.eldezo.bf3statsfetch.utilties.Base64;
import com.eldezo.bf3statsfetch.utilties.Constants;
import com.eldezo.bf3statsfetch.utilties.GZipInterceptor;
import com.eldezo.bf3statsfetch.utilties.Hmac256Hash;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Download and parse statistics from bf3stats.com.
 *
 */
public class StatsFetcher {
    /**
     * Sent as the opt form field by fetchPlayer. fetchDataStructure posts the same player field
     * but sends STRUCTURE_ONLY_OPTION instead, and that difference is what makes the two replies
     * parse into different types.
     */
    private final static String PLAYER_VALUES_OPTION = "clear,raw,rank,nextranks,imgInfo,nozero,urls,ranking,rankingInfo,lastseen";
    private final static String STRUCTURE_ONLY_OPTION = "all,keys, assignments, assignmentsInfo, assignmentsName, vehCatsGroup";
    /**
     * Shared by every fetch method to turn response bodies into entities.
     */
    private final StatsParser statsParser = new StatsParser();
    /**
     * Used only to build the JSON payloads of the signed requests, never to read replies.
     */
    private final ObjectMapper mapper = new ObjectMapper();
    /**
     * Logger.getLogger returns the one logger registered under this name, so the INFO level set in
     * the constructor applies to every user of that name.
     */
    private final Logger logger = Logger.getLogger("BF3STATS");
    /**
     * Created once in the constructor with timeouts, pooled connections and the gzip interceptor,
     * then reused by every request.
     */
    private final DefaultHttpClient httpClient;

    public StatsFetcher() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, Constants.CONN_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, Constants.SOCKET_TIMEOUT);
        // Turns off the Expect: 100-continue handshake, so each POST sends its form body at once
        // instead of first waiting for an interim reply.
        params.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Plain sockets serve http on port 80 and the default SSL factory serves https on 443. The
        // signed calls need the https scheme, the others use http.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // The thread-safe manager lets concurrent fetches share this one client. Each fetch must
        // hand its connection back by consuming the response entity, otherwise the connection
        // stays leased and later requests can block waiting for one.
        ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);
        httpClient = new DefaultHttpClient(connectionManager, params);
        // One GZipInterceptor object is registered on both the request chain and the response
        // chain.
        GZipInterceptor gzip = new GZipInterceptor();
        httpClient.addRequestInterceptor(gzip);
        httpClient.addResponseInterceptor(gzip);

        logger.setLevel(Level.INFO);
    }

    /**
     * Posts the player name and PLAYER_VALUES_OPTION to the player endpoint of the id's platform
     * and returns the parsed Player. An IOException from the request or from the parse reaches the
     * caller, and the finally block still runs.
     */
    public Player fetchPlayer(PlayerId playerId) throws IOException {
        Player parsed = null;
        HttpResponse httpResponse = null;
        try {
            HttpPost post = new HttpPost(String.format(
                    "http://api.bf3stats.com/%s/player/", playerId.getPlatform().asParameterValue()));
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("player", playerId.getName()));
            params.add(new BasicNameValuePair("opt", PLAYER_VALUES_OPTION));

            // UrlEncodedFormEntity declares UnsupportedEncodingException. It is rethrown unchecked
            // below, so callers only have to handle IOException.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
            post.setEntity(entity);
            httpResponse = this.httpClient.execute(post);
            // StatsParser closes the content stream after reading it, whether or not parsing
            // succeeds.
            parsed = statsParser.parsePlayer(httpResponse.getEntity().getContent());
            logger.info(String.format("PlayerDownload(player=%s, platform=%s, status=%s, error=%s)",
                                      parsed.name, parsed.plat, parsed.status, parsed.error));
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        } finally {
            try {
                // Consuming the entity releases the pooled connection. If execute threw,
                // httpResponse is still null; the exception raised here is caught and ignored, so
                // the original error is the one that propagates.
                httpResponse.getEntity().consumeContent();
            } catch (Exception ex) {
            }
        }
        return parsed;
    }

    /**
     * Posts the server id to the server endpoint for its platform and returns the parsed
     * ServerLookup. Connection release and error handling work the same way as in fetchPlayer.
     */
    public ServerLookup fetchServerLookup(ServerId serverId) throws IOException {
        ServerLookup serverLookup = null;
        HttpResponse httpResponse = null;
        try {
            String host = String.format("http://api.bf3stats.com/%s/server/", serverId.getPlatform().asParameterValue());
            HttpPost httpPost = new HttpPost(host);
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("id", serverId.getId()));

            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters);
            httpPost.setEntity(entity);
            httpResponse = this.httpClient.execute(httpPost);
            serverLookup = this.statsParser.parseServerLookup(httpResponse.getEntity().getContent());

            // The line logs the caller's id and platform name together with the status and error
            // from the reply.
            logger.info(String.format("ServerDownload(id=%s, platform=%s, status=%s, error=%s)",
                                      serverId.getId(), serverId.getPlatform().asPrettyName(), serverLookup.status, serverLookup.error));

        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        } finally {
            try {
                httpResponse.getEntity().consumeContent();
            } catch (Exception ex) {
            }
        }
        return serverLookup;
    }

    /**
     * Downloads the stats data structure from bf3stats.com.
     *
     * @return the parsed data structure.
     */
    public DataStructure fetchDataStructure(PlayerId player) throws IOException {
        DataStructure structure = null;
        HttpResponse httpResponse = null;
        try {
            // Uses the same endpoint and player field as fetchPlayer; only the opt value differs.
            // The reply is read as a DataStructure, and nothing is logged for this call.
            HttpPost post = new HttpPost(String.format("http://api.bf3stats.com/%s/player/", player.getPlatform().asParameterValue()));
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("player", player.getName()));
            parameters.add(new BasicNameValuePair("opt", STRUCTURE_ONLY_OPTION));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters);
            post.setEntity(entity);
            httpResponse = this.httpClient.execute(post);
            structure = statsParser.parseDataStructure(httpResponse.getEntity().getContent());
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        } finally {
            try {
                httpResponse.getEntity().consumeContent();
            } catch (Exception ex) {
            }
        }
        return structure;
    }

    /**
     * Signed https call to the playerupdate endpoint. data is the encoded payload from
     * generatePlayerUpdateData, and sig is its HMAC under signature.key. The returned PlayerUpdate
     * may carry a task, whose state and result are logged.
     */
    public PlayerUpdate fetchPlayerUpdate(PlayerId player, UserSignature signature) throws IOException {
        PlayerUpdate parsed = null;
        HttpResponse httpResponse = null;
        try {
            HttpPost post = new HttpPost(String.format("https://api.bf3stats.com/%s/playerupdate/", player.getPlatform().asParameterValue()));
            String data = generatePlayerUpdateData(player, signature);
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("data", data));
            // sig is computed over the very string sent as data, not over the raw JSON, so both
            // form fields must come from the same data value.
            parameters.add(new BasicNameValuePair("sig", generateSignature(data, signature)));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters);
            post.setEntity(entity);
            httpResponse = this.httpClient.execute(post);
            parsed = statsParser.parsePlayerUpdate(httpResponse.getEntity().getContent());
            // task can be missing from the reply, so its state and result are read only when it is
            // non-null; otherwise null is logged.
            logger.info(String.format("ManagedUpdate(player=%s, platform=%s, status=%s, error=%s, task.state=%s, task.result=%s)",
                                      player.getName(), player.getPlatform().asParameterValue(), parsed.status, parsed.error, parsed.task == null ? null : parsed.task.state, parsed.task != null ? parsed.task.result : null));
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        } finally {
            try {
                httpResponse.getEntity().consumeContent();
            } catch (Exception ex) {
            }
        }
        return parsed;
    }

    /**
     * Downloads a new setup key.
     *
     * @return a result object with the key, or an error.
     */
    public SetupKey fetchSetupKey(UserSignature signature) throws IOException {
        SetupKey keyFetch = null;
        HttpResponse httpResponse = null;
        try {
            // Unlike the other calls, this URL has no platform segment, and its payload holds only
            // time and ident.
            HttpPost post = new HttpPost("https://api.bf3stats.com/global/setupkey/");
            String data = generateSetupKeyData(signature);
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("data", data));
            parameters.add(new BasicNameValuePair("sig", generateSignature(data, signature)));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters);
            post.setEntity(entity);
            httpResponse = this.httpClient.execute(post);
            keyFetch = statsParser.parseSetupKey(httpResponse.getEntity().getContent());
            // the key itself is a secret and is never written to the log
            logger.info(String.format("FetchKey(key=%s, ident=%s, status=%s, error=%s)",
                                      keyFetch.key == null ? null : "***", keyFetch.ident, keyFetch.status, keyFetch.error));
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        } finally {
            try {
                httpResponse.getEntity().consumeContent();
            } catch (Exception ex) {
            }
        }
        return keyFetch;
    }

    public PlayerLookup fetchPlayerLookup(PlayerId player, UserSignature signature) throws IOException {
        PlayerLookup parsed = null;
        HttpResponse httpResponse = null;
        try {
            // Signed https call built like fetchPlayerUpdate but posted to playerlookup. Its
            // payload has no type field, and the optional task is logged with the same null
            // checks.
            HttpPost post = new HttpPost(String.format("https://api.bf3stats.com/%s/playerlookup/", player.getPlatform().asParameterValue()));
            String data = generatePlayerLookupData(player, signature);
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("data", data));
            parameters.add(new BasicNameValuePair("sig", generateSignature(data, signature)));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters);
            post.setEntity(entity);
            httpResponse = this.httpClient.execute(post);
            parsed = statsParser.parsePlayerLookup(httpResponse.getEntity().getContent());
            logger.info(String.format("ManagedLookup(player=%s, platform=%s, status=%s, error=%s, task.state=%s, task.result=%s)",
                                      player.getName(), player.getPlatform().asParameterValue(), parsed.status, parsed.error, parsed.task == null ? null : parsed.task.state, parsed.task != null ? parsed.task.result : null));
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        } finally {
            try {
                httpResponse.getEntity().consumeContent();
            } catch (Exception ex) {
            }
        }
        return parsed;
    }

    /**
     * Downloads dogtags from bf3stats.
     */
    public Dogtags fetchDogtags(PlayerId playerId) throws IOException {
        Dogtags dogtags = null;
        HttpResponse httpResponse = null;
        try {
            // Unsigned http call that sends only the player field, with no opt value. The Dogtags
            // reply is logged with its status and error.
            HttpPost httpPost = new HttpPost(String.format(
                    "http://api.bf3stats.com/%s/dogtags/", playerId.getPlatform().asParameterValue()));
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("player", playerId.getName()));

            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters);
            httpPost.setEntity(entity);
            httpResponse = this.httpClient.execute(httpPost);
            dogtags = statsParser.parseDogtags(httpResponse.getEntity().getContent());
            logger.info(String.format("FetchDogtags(player=%s, platform=%s, status=%s, error=%s)",
                                      playerId.getName(), playerId.getPlatform().asParameterValue(), dogtags.status, dogtags.error));
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        } finally {
            try {
                httpResponse.getEntity().consumeContent();
            } catch (Exception ex) {
            }
        }
        return dogtags;
    }


    /**
     * Returns Hmac256Hash.generateHash of the encoded data under signature.key. A
     * GeneralSecurityException is rethrown unchecked, so the fetch methods need not declare it.
     */
    private String generateSignature(String data, UserSignature signature) {
        try {
            return Hmac256Hash.generateHash(data, signature.key);
        } catch (GeneralSecurityException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Builds a JSON object with time and ident taken from the signature, the player name, and type
     * set to "direct". Its text is then encoded with Base64.encodeToString, option 10, and the
     * result serves both as the data field and as the input to generateSignature.
     */
    private String generatePlayerUpdateData(PlayerId player, UserSignature signature) {
        ObjectNode node = mapper.createObjectNode();
        node.put("time", signature.unixTimestamp);
        node.put("ident", signature.ident);
        node.put("player", player.getName());
        node.put("type", "direct");
        String asString = node.toString();
        return Base64.encodeToString(asString.getBytes(), 10);
    }

    /**
     * Setup-key payload: only time and ident, encoded the same way as the player update payload.
     */
    private String generateSetupKeyData(UserSignature signature) {
        ObjectNode node = mapper.createObjectNode();
        node.put("time", signature.unixTimestamp);
        node.put("ident", signature.ident);

        String asString = node.toString();
        return Base64.encodeToString(asString.getBytes(), 10);
    }

    /**
     * Lookup payload: the update payload without the type field, encoded the same way.
     */
    private String generatePlayerLookupData(PlayerId player, UserSignature signature) {
        ObjectNode node = mapper.createObjectNode();
        node.put("time", signature.unixTimestamp);
        node.put("ident", signature.ident);
        node.put("player", player.getName());
        String asString = node.toString();
        return Base64.encodeToString(asString.getBytes(), 10);
    }
}
