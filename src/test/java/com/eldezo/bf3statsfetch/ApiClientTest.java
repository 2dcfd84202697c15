/*
 * Tests ApiClient against a ScriptedHttpClient, so each test first queues the raw reply and then
 * inspects the recorded request. The lookup test decodes the posted form and reads the JSON inside
 * the URL-safe Base64 data field. It then recomputes HMAC-SHA256 over that encoded data string
 * with the secret, which must equal the sig field. The other tests cover a non-200 status, and
 * reading weapon values through a DataStructure that maps weapon fields to stat keys of the
 * fetched player.
 */
package com.eldezo.bf3statsfetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eldezo.bf3statsfetch.entities.ResultStatus;
import com.eldezo.bf3statsfetch.entities.TaskResult;
import com.eldezo.bf3statsfetch.entities.raw.Weapon;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataStructure;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.PlayerLookup;
import com.eldezo.bf3statsfetch.util.JsonMapperFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

public class ApiClientTest {
    /**
     * JUnit creates a new instance for each test, so queued answers and recorded requests never
     * carry over between tests.
     */
    private final ScriptedHttpClient http = new ScriptedHttpClient();
    private final ApiClient api = new ApiClient(http.client(), JsonMapperFactory.create());

    @Test
    public void lookupSendsSignedBase64DataAndReadsTheTask() throws Exception {
        http.answer("{'status':'task','task':{'state':'finished','result':'found'}}");
        // A fixed time in the credentials keeps the signed payload predictable, and the test
        // checks it comes back as data.time.
        PlayerLookup lookup = api.lookupPlayer(new PlayerIdentity("Alpha", "ps3"), new Credentials("id1", "secret", 1300000000L));

        assertEquals(TaskResult.FOUND, lookup.task.getResult());
        HttpPost post = (HttpPost) http.requests.get(0);
        // The identity's platform becomes the path segment of the lookup URL.
        assertEquals("http://api.bf3stats.com/ps3/playerlookup/", post.getURI().toString());
        Map<String, String> form = form(post);
        // The URL-safe decoder is needed because the data field uses the URL-safe Base64 alphabet.
        JsonNode data = new ObjectMapper().readTree(Base64.getUrlDecoder().decode(form.get("data")));
        assertEquals(1300000000L, data.get("time").getLongValue());
        assertEquals("id1", data.get("ident").getTextValue());
        assertEquals("Alpha", data.get("player").getTextValue());

        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("secret".getBytes("US-ASCII"), "HmacSHA256"));
        // The signature covers the ASCII bytes of the Base64 text as sent, not the decoded JSON.
        String expectedSig = Base64.getUrlEncoder().encodeToString(mac.doFinal(form.get("data").getBytes("US-ASCII")));
        assertEquals(expectedSig, form.get("sig"));
    }

    @Test
    public void serverErrorStatusFails() {
        http.answer(503, "down");
        try {
            api.fetchPlayer(new PlayerIdentity("Alpha", "pc"));
            // fail() throws AssertionError, which catch (Exception) does not catch, so a call that
            // returns normally still fails the test.
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof IOException);
        }
    }

    @Test
    public void playerStatsAreReadThroughTheDataStructure() throws Exception {
        http.answer("{'status':'data','name':'Alpha','plat':'pc','stat':{'type':'short','w_m16k':12,'w_m16t':600},"
                + "'stats':{'date_check':1300000000,'rank':{'nr':3,'score':20000}}}");
        Player player = api.fetchPlayer(new PlayerIdentity("Alpha", "pc"));
        // The structure maps weapon m16 to the player stat keys w_m16k and w_m16t through the
        // "stat_" prefix.
        DataStructure structure = new StatsParser().parseDataStructure(new ByteArrayInputStream(
                "{\"stats\":{\"weapons\":{\"m16\":{\"name\":\"M16A3\",\"kills\":\"stat_w_m16k\",\"time\":\"stat_w_m16t\"}}}}".getBytes()));

        assertEquals(ResultStatus.DATA, player.getStatus());
        assertTrue(player.getUnderlyingData().length > 0);
        Weapon m16 = structure.stats.weapons.get("m16");
        assertEquals(12, m16.getKills(player));
        // Kills per minute: 12 kills over 600 seconds, which is 10 minutes, gives 1.2.
        assertEquals(1.2, m16.getKillsMin(player), 1e-9);
        // No headshot key is mapped for m16, so headshots read as 0.
        assertEquals(0, m16.getHeadshots(player));
        // date_check is sent in Unix seconds, and Date.getTime is in milliseconds, hence the three
        // extra zeros.
        assertEquals(1300000000000L, player.stats.date_check.getTime());
    }

    private static Map<String, String> form(HttpPost post) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : EntityUtils.toString(post.getEntity()).split("&")) {
            // Splits each pair on its first "=" only and decodes only the value; every pair in the
            // body must contain an "=".
            String[] kv = pair.split("=", 2);
            form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        return form;
    }
}
