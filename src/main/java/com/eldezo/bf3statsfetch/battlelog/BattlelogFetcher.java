/*
 * Downloads a player's dogtag stats from the Battlelog site over HTTP and turns local JSON files
 * into a dogtag database, using one shared Jackson mapper and one pooled HTTP client. The
 * constructor sets up both before any call can use them. fetchDogtags(Player) pulls the name and
 * numeric id out of the player's Battlelog URL and hands them to the string overload, which builds
 * the request URL, parses the body and throws for any reply that is not a success. parseDogtagDB
 * swaps each entry's string ids for the text they map to in a translations file.
 */
package com.eldezo.bf3statsfetch.battlelog;

import com.eldezo.bf3statsfetch.battlelog.db.BlDogtagDbEntry;
import com.eldezo.bf3statsfetch.battlelog.db.BlDogtagRawDB;
import com.eldezo.bf3statsfetch.battlelog.entities.BlDogtags;
import com.eldezo.bf3statsfetch.entities.Platform;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;
import com.eldezo.bf3statsfetch.json.DateDeserializer;
import com.eldezo.bf3statsfetch.json.DateSerializer;
import com.eldezo.bf3statsfetch.utilties.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.Version;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.module.SimpleModule;
import org.codehaus.jackson.type.TypeReference;

public class BattlelogFetcher {
    /**
     * Shared by the fetch and database code; setupMapper configures it once in the constructor.
     */
    private final ObjectMapper mapper = new ObjectMapper();
    /**
     * Assigned only in setupHttpClient and reused for every request.
     */
    private DefaultHttpClient httpClient;

    /**
     * Group 1 is the path segment just before the last "/stats/" and group 2 is the digits after
     * it. For example, ".../soldier/Name/stats/123456/pc/" gives "Name" and "123456". At least one
     * character other than a digit must follow the digits.
     */
    private final Pattern blIdPattern = Pattern.compile(".+/(.+?)/stats/(\\d+)(?!\\d).+", Pattern.DOTALL);

    public BattlelogFetcher() {
        setupMapper();
        setupHttpClient();
    }

    public BlDogtags fetchDogtags(Player player) throws IOException, DogtagsDownloadException {
        // Pattern.matcher throws NullPointerException if the player has no battlelog URL.
        Matcher matcher = blIdPattern.matcher(player.battlelog);
        // A URL without a "/stats/<digits>" part is a caller error, so it is reported unchecked
        // rather than as a download failure.
        if (!matcher.find()) {
            throw new IllegalArgumentException("Cannot find battelog id from battlelog url");
        }

        String playerName = matcher.group(1);

        String battleLogId = matcher.group(2);

        return fetchDogtags(playerName, battleLogId, player.getPlatform());
    }

    public BlDogtags fetchDogtags(String playerName, String playerId, Platform platform) throws IOException, DogtagsDownloadException {

        // The platform number must be an integer type for %d. For example, "Name" and "123456"
        // give .../dogtagsPopulateStats/Name/123456/0/<platform>/0/.
        String fetchUrl = String.format("http://battlelog.battlefield.com/bf3/soldier/dogtagsPopulateStats/%s/%s/0/%d/0/",
                playerName, playerId, platform.asNumber());

        HttpGet httpGet = new HttpGet(fetchUrl);
        // Stays null if execute throws. The NullPointerException this causes in finally is
        // swallowed there, so the original exception still propagates.
        HttpEntity entity = null;
        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            entity = httpResponse.getEntity();
            InputStream content = entity.getContent();
            BlDogtags dogtags = mapper.readValue(content, BlDogtags.class);
            // Any body that is not message OK and type success becomes a DogtagsDownloadException, so
            // callers only receive successful dogtags.
            validateDogtags(dogtags);
            return dogtags;
        } finally {
            try {
                // Consuming the entity lets the pooled connection be reused whether parsing
                // succeeded or threw.
                entity.consumeContent();
            } catch (Exception ignored) {}
        }
    }

    public BlDogtagRawDB parseDogtagDB() throws FileNotFoundException, IOException {
        // Both file names resolve against the process working directory.
        BlDogtagRawDB db = mapper.readValue(new File("dogtags.json"),BlDogtagRawDB.class);
        File translations = new File("surfacetranslations.json");
        TypeReference<HashMap<String, Object>> typeRef
                = new TypeReference<HashMap<String, Object>>() {};
        // Maps string ids to values. An id absent from this map gives null, so toString throws and
        // the whole parse fails.
        HashMap<String,Object> stringDb = mapper.readValue(translations,typeRef);

        // Basic and advanced entries are resolved the same way. The ids are cleared afterwards, so
        // each entry keeps only its resolved name and description.
        for (BlDogtagDbEntry dogtag : db.basic.values()) {
            dogtag.desc = stringDb.get(dogtag.descriptionSID).toString();
            dogtag.name = stringDb.get(dogtag.nameSID).toString();
            dogtag.nameSID = null;
            dogtag.descriptionSID = null;
        }
        for (BlDogtagDbEntry dogtag : db.advanced.values()) {
            dogtag.desc = stringDb.get(dogtag.descriptionSID).toString();
            dogtag.name = stringDb.get(dogtag.nameSID).toString();
            dogtag.nameSID = null;
            dogtag.descriptionSID = null;
        }
        return db;
    }

    private void setupMapper() {
        // Extra properties in a reply are skipped instead of failing the whole mapping.
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Lenient parsing accepts unquoted field names and single-quoted strings.
        mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
        mapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);

        // Each call derives a new checker from the current one, so both steps combine: fields of
        // any visibility are bound and getters are ignored.
        mapper.setVisibilityChecker(mapper.getVisibilityChecker()
                .withFieldVisibility(JsonAutoDetect.Visibility.ANY));

        mapper.setVisibilityChecker(mapper.getVisibilityChecker()
                .withGetterVisibility(JsonAutoDetect.Visibility.NONE));

        // Every Date is read and written through the project's own serializer pair.
        SimpleModule module = new SimpleModule("MyModule", new Version(1, 0, 0, null));
        module.addSerializer(Date.class, new DateSerializer());
        module.addDeserializer(Date.class, new DateDeserializer());
        mapper.registerModule(module);
    }

    private void validateDogtags(BlDogtags dogtags) throws DogtagsDownloadException {
        // The comparison ignores case, so "ok" or "SUCCESS" pass. A null message or type throws
        // NullPointerException instead.
        if (!dogtags.message.equalsIgnoreCase("OK") || !dogtags.type.equalsIgnoreCase("success")) {
            throw new DogtagsDownloadException(dogtags);
        }
    }

    private void setupHttpClient() {
        HttpParams params = new BasicHttpParams();
        // HttpConnectionParams takes these values in milliseconds, for connecting and for waiting
        // on data.
        HttpConnectionParams.setConnectionTimeout(params, Constants.CONN_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, Constants.SOCKET_TIMEOUT);

        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // The thread-safe manager lets the one client serve requests from several threads.
        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
        httpClient = new DefaultHttpClient(manager, params);
    }
}
