/*
 * Checks how StatsClient handles keys and retries, using scripted replies. The Keystore starts
 * with only a default ident, so the first call of each test goes to setupkey, and KEY_OK must be
 * queued first. Every later request must be signed with the ident that reply returns. url and data
 * read back the i-th recorded request, and data pulls the data field out of the form body and
 * decodes its URL-safe Base64 JSON. Request indices therefore follow the order of the queued
 * replies.
 */
package com.eldezo.bf3statsfetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eldezo.bf3statsfetch.client.KeyIdent;
import com.eldezo.bf3statsfetch.client.Keystore;
import com.eldezo.bf3statsfetch.client.StatsClient;
import com.eldezo.bf3statsfetch.client.StatsException;
import com.eldezo.bf3statsfetch.entities.ResultStatus;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;
import com.eldezo.bf3statsfetch.util.JsonMapperFactory;
import com.eldezo.bf3statsfetch.util.UnixTime;

import java.net.URLDecoder;
import java.util.Base64;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

public class StatsClientTest {
    private static final String KEY_OK = "{'status':'ok','ident':'client1','key':'k1'}";
    private static final String NOT_FOUND = "{'status':'task','task':{'state':'finished','result':'notfound'}}";
    private static final PlayerIdentity ALPHA = new PlayerIdentity("Alpha", "pc");

    private final ScriptedHttpClient http = new ScriptedHttpClient();
    private final Keystore keystore = new Keystore(new KeyIdent("default", "defaultkey"), null);
    private final StatsClient client = new StatsClient(http.client(), JsonMapperFactory.create(), keystore);

    @Test
    public void firstLookupSetsUpAKeyThenFetchesThePlayer() throws Exception {
        // Three replies for three requests: key setup, the lookup task, then the player fetch.
        http.answer(KEY_OK)
                .answer("{'status':'task','task':{'state':'finished','result':'found'}}")
                .answer("{'status':'data','name':'Alpha','plat':'pc','stats':{'date_check':1}}");

        Player player = client.lookupPlayer(ALPHA);

        assertEquals("Alpha", player.name);
        assertTrue(url(0).endsWith("/global/setupkey/"));
        assertEquals("default", data(0).get("ident").getTextValue());
        // Request 1, the lookup, is already signed with the ident returned by the setup.
        assertEquals("client1", data(1).get("ident").getTextValue());
        assertEquals("client1", keystore.getIdent());
    }

    @Test
    public void invalidTimeRetriesWithTheServerClock() throws Exception {
        // The server clock is 5000 s ahead of the local one.
        long serverTime = UnixTime.currentUnixSeconds() + 5000;
        // The invalid_time error carries the server time. The retried lookup then gets not found,
        // so the call ends in IllegalArgumentException.
        http.answer(KEY_OK).answer("{'status':'error','error':'invalid_time','time':" + serverTime + "}").answer(NOT_FOUND);
        try {
            client.lookupPlayer(ALPHA);
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("not found"));
        }
        // Request 2 is the retry, and its time must be within 2 s of serverTime to allow for
        // seconds passing during the test.
        assertTrue(Math.abs(data(2).get("time").getLongValue() - serverTime) <= 2);
    }

    @Test
    public void rejectedSignatureRegistersANewKey() throws Exception {
        // After signature_wrong, the client registers a key again (request 2) and retries the
        // lookup as client2 (request 3).
        http.answer(KEY_OK).answer("{'status':'error','error':'signature_wrong'}")
                .answer("{'status':'ok','ident':'client2','key':'k2'}").answer(NOT_FOUND);
        try {
            client.lookupPlayer(ALPHA);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertTrue(url(2).endsWith("/global/setupkey/"));
        assertEquals("client2", data(3).get("ident").getTextValue());
    }

    @Test
    public void limitAndUnknownErrorsAreRaised() throws Exception {
        // over_lookup_limit surfaces as a StatsException. The key is already set up, so each
        // following call needs only one reply.
        http.answer(KEY_OK).answer("{'status':'error','error':'over_lookup_limit'}");
        try {
            client.lookupPlayer(ALPHA);
            fail();
        } catch (StatsException expected) {
        }
        http.answer("{'status':'error','error':'private'}");
        try {
            client.requestUpdate(ALPHA);
            fail();
        } catch (ResponseException e) {
            assertEquals(ResultStatus.ERROR, e.getStatus());
        }
        // A notfound status is reported as NOT_FOUND rather than ERROR.
        http.answer("{'status':'notfound'}");
        try {
            client.getDogtags(ALPHA);
            fail();
        } catch (ResponseException e) {
            assertEquals(ResultStatus.NOT_FOUND, e.getStatus());
        }
    }

    @Test
    public void updateWaitsForFreshlyCheckedStats() throws Exception {
        long now = UnixTime.currentUnixSeconds();
        // The first fetch returns stats checked an hour ago and the second returns stats checked
        // now. The result must be the second, so the hour-old check was not taken as fresh.
        http.answer(KEY_OK).answer("{'status':'task','task':{'state':'finished','result':'found'}}")
                .answer("{'status':'data','name':'Alpha','plat':'pc','stats':{'date_check':" + (now - 3600) + "}}")
                .answer("{'status':'data','name':'Alpha','plat':'pc','stats':{'date_check':" + now + "}}");

        Player player = client.updatePlayer(ALPHA);

        assertEquals(now, UnixTime.toUnixSeconds(player.stats.date_check));
    }

    @Test
    public void updateRaisesAFetchWithoutStatsAsAResponseError() throws Exception {
        // The player is found, but the fetch answers with an error instead of stats.
        http.answer(KEY_OK).answer("{'status':'task','task':{'state':'finished','result':'found'}}")
                .answer("{'status':'error','error':'private'}");
        try {
            client.updatePlayer(ALPHA);
            fail();
        } catch (ResponseException e) {
            assertEquals(ResultStatus.ERROR, e.getStatus());
        }
    }

    private String url(int i) {
        return http.requests.get(i).getURI().toString();
    }

    private JsonNode data(int i) throws Exception {
        String body = EntityUtils.toString(((HttpPost) http.requests.get(i)).getEntity());
        // The regex keeps only the value of the data field, which is then URL-decoded; a body
        // without a data field would be decoded whole.
        String data = URLDecoder.decode(body.replaceAll(".*data=([^&]*).*", "$1"), "UTF-8");
        return new ObjectMapper().readTree(Base64.getUrlDecoder().decode(data));
    }
}
