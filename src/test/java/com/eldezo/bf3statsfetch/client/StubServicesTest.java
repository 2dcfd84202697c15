/*
 * Runs the real StatsClient and BattlelogDogtagsClient over a DefaultHttpClient, with the default
 * ident and key read from apikey.properties on the test classpath. Unlike the scripted tests, the
 * results come from the server's data: Alpha has rank 12 and taken dogtags, ps3 has no player
 * named Nobody, and an update for Charlie yields a recent check time. The last test reads the
 * bundled data structure and dogtag database through the app's data cache.
 */
package com.eldezo.bf3statsfetch.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eldezo.bf3stats2.App;
import com.eldezo.bf3statsfetch.PlayerIdentity;
import com.eldezo.bf3statsfetch.battlelog.BattlelogDogtagsClient;
import com.eldezo.bf3statsfetch.entities.ResultStatus;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;
import com.eldezo.bf3statsfetch.util.JsonMapperFactory;
import com.eldezo.bf3statsfetch.util.UnixTime;

import java.util.Properties;

import org.apache.http.impl.client.DefaultHttpClient;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The API client and the Battlelog client against the stub server, which the test application starts.
 */
@RunWith(RobolectricTestRunner.class)
public class StubServicesTest {
    private final ObjectMapper mapper = JsonMapperFactory.create();
    private final DefaultHttpClient http = new DefaultHttpClient();
    private final Keystore keystore;
    private final StatsClient client;

    public StubServicesTest() throws Exception {
        Properties apiKey = new Properties();
        // getResourceAsStream returns null when the file is absent, and load then throws, so the
        // constructor fails for every test.
        apiKey.load(getClass().getResourceAsStream("/apikey.properties"));
        keystore = new Keystore(new KeyIdent(apiKey.getProperty("ident"), apiKey.getProperty("key")), null);
        client = new StatsClient(http, mapper, keystore);
    }

    @Test
    public void firstLookupSetsUpAKeyAndBringsThePlayerAndItsDogtags() throws Exception {
        Player player = client.lookupPlayer(new PlayerIdentity("Alpha", "pc"));

        assertTrue(keystore.hasClientIdent());
        assertEquals(ResultStatus.DATA, player.getStatus());
        assertEquals(12, player.stats.rank.nr);
        // The player id from the lookup is reused for the dogtag request.
        assertFalse(client.getDogtags(player.getPlayerId()).getTakenDogtags().isEmpty());
        assertEquals("OK", new BattlelogDogtagsClient(http, mapper).fetchByPlayer(player).message);
    }

    @Test
    public void unknownNameIsNotFoundAndAnUpdateRefreshesTheStats() throws Exception {
        try {
            client.lookupPlayer(new PlayerIdentity("Nobody", "ps3"));
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("not found"));
        }
        Player player = client.updatePlayer(new PlayerIdentity("Charlie", "ps3"));
        // The update's check time must be within 150 seconds of now, so the stats were refreshed
        // rather than returned as stored.
        assertTrue(UnixTime.currentUnixSeconds() - UnixTime.toUnixSeconds(player.stats.date_check) <= 150);
    }

    @Test
    public void bundledDataLoadsFromTheRawResources() {
        assertFalse(App.getInstance().getDataCache().loadDataStructure().stats.weapons.isEmpty());
        assertTrue(App.getInstance().getDataCache().loadDogtagDB().basic.length > 0);
    }
}
