/*
 * Central store for tracked players, shared across threads. Database reads and writes run under
 * this object's lock, while the current player sits in a volatile field read without it. Fetches
 * go through StatsClient and the Battlelog dogtags client, which share one thread-safe HTTP client
 * and JSON mapper; store then saves the raw blobs and rank record, swaps in the new current data,
 * notifies listeners and refreshes that player's widgets. The data structure and dogtag database
 * are loaded lazily from DataCache and kept.
 */
package com.eldezo.bf3stats2.cache;

import android.content.Context;
import android.util.Log;

import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.PlayerData;
import com.eldezo.bf3stats2.WidgetProvider;
import com.eldezo.bf3stats2.a.PlayerRankStats;
import com.eldezo.bf3stats2.a.StatsDatabase;
import com.eldezo.bf3statsfetch.BackedDataEntity;
import com.eldezo.bf3statsfetch.PlayerIdentity;
import com.eldezo.bf3statsfetch.ResponseException;
import com.eldezo.bf3statsfetch.ResponseParser;
import com.eldezo.bf3statsfetch.battlelog.BattlelogDogtagsClient;
import com.eldezo.bf3statsfetch.battlelog.db.BlDogtagDB;
import com.eldezo.bf3statsfetch.battlelog.entities.BlDogtags;
import com.eldezo.bf3statsfetch.client.KeyIdent;
import com.eldezo.bf3statsfetch.client.Keystore;
import com.eldezo.bf3statsfetch.client.StatsClient;
import com.eldezo.bf3statsfetch.client.StatsException;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataStructure;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Dogtags;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;
import com.eldezo.bf3statsfetch.util.JsonMapperFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * The stored players: their stats in StatsDatabase, fetched through StatsClient and Battlelog, the
 * current player's stats, the widget slots, and the listeners told of changes.
 */
public class PlayerStatsManager {
	private final DataCache dataCache;
	private final Context context;
	private final StatsDatabase database;
	private final StatsClient statsClient;
	private final BattlelogDogtagsClient dogtagsClient;
	private final ResponseParser parser;
	/**
	 * Copy-on-write so listeners can be added or removed during a notification, or from another
	 * thread, without breaking the loop.
	 */
	private final List<StatsListener> listeners = new CopyOnWriteArrayList<StatsListener>();
	/**
	 * Volatile because fetches replace it on worker threads while the UI reads it; null means no
	 * player is selected.
	 */
	private volatile PlayerData current;
	private DataStructure dataStructure;
	private BlDogtagDB dogtagDb;

	public PlayerStatsManager(DataCache dataCache, Context context) {
		this.dataCache = dataCache;
		this.context = context;
		this.database = new StatsDatabase(context);

		HttpParams params = new BasicHttpParams();
		// 10 s to connect and 20 s waiting for data; only plain http on port 80 is registered
		// below.
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// The thread-safe connection manager lets both clients and concurrent updates share this
		// single client.
		HttpClient httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
		ObjectMapper mapper = JsonMapperFactory.create();
		this.parser = new ResponseParser(mapper);
		this.statsClient = new StatsClient(httpClient, mapper, new Keystore(loadDefaultIdent(), null));
		this.dogtagsClient = new BattlelogDogtagsClient(httpClient, mapper);
	}

	/**
	 * The API's default ident and key, from the apikey.properties setting.
	 */
	private static KeyIdent loadDefaultIdent() {
		Properties props = new Properties();
		// Read from the classpath root; a missing property yields a null ident or key.
		try (InputStream in = PlayerStatsManager.class.getResourceAsStream("/apikey.properties")) {
			props.load(in);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return new KeyIdent(props.getProperty("ident"), props.getProperty("key"));
	}

	// -------------------- STORED PLAYERS --------------------

	public synchronized List<PlayerIdentity> getPlayers() {
		return database.getPlayers();
	}

	public synchronized Set<PlayerIdentity> getPlayerSet() {
		// LinkedHashSet keeps the database order and drops duplicates.
		return new LinkedHashSet<PlayerIdentity>(database.getPlayers());
	}

	/**
	 * The rank records of all stored players, for the player lists.
	 */
	public synchronized List<PlayerRankStats> getPlayerRecords() {
		return database.getAllSimpleStats();
	}

	public synchronized PlayerRankStats getPlayerRecord(PlayerIdentity player) {
		return database.getSimpleStats(player);
	}

	public boolean isTracked(PlayerIdentity player) {
		// Relies on PlayerIdentity equality and reads the whole list each time.
		return getPlayers().contains(player);
	}

	public void deletePlayer(PlayerIdentity player) {
		// Only the database step holds the lock; listeners run outside it so they can call back
		// into this object.
		synchronized (this) {
			database.deletePlayer(player);
		}
		if (current != null && current.matchesPlayerId(player)) {
			current = null;
		}
		// onStatsRefreshed runs on the caller's thread while StatsListener promises the UI thread,
		// so deletes must come from the UI thread. current is cleared above, but onPlayerChanged
		// is not sent.
		for (StatsListener listener : listeners) {
			listener.onStatsRefreshed();
		}
	}

	// -------------------- CURRENT PLAYER --------------------

	public void selectPlayer(PlayerIdentity player) {
		// Reads stored blobs only, with no network; listeners hear of the new player on the
		// caller's thread.
		current = loadStats(player);
		notifyPlayerChanged();
	}

	/**
	 * Makes the player current unless it already is.
	 */
	public void ensureLoaded(PlayerIdentity player) {
		if (current == null || !current.matchesPlayerId(player)) {
			selectPlayer(player);
		}
	}

	public boolean hasCurrentStats() {
		return current != null;
	}

	public PlayerData getCurrentStats() {
		return current;
	}

	public PlayerData getOrLoadStats(PlayerIdentity player) {
		PlayerData data = current;
		// The volatile field is read once, so the check and the returned object are the same; a
		// player that is not current is loaded without becoming current.
		return data != null && data.matchesPlayerId(player) ? data : loadStats(player);
	}

	private synchronized PlayerData loadStats(PlayerIdentity player) {
		return PlayerData.fromRaw(parser, dogtagsClient, database.getStatsBlobs(player));
	}

	public synchronized DataStructure getDataStructure() {
		// Loaded on first use and kept; a null result is tried again on the next call.
		if (dataStructure == null) {
			dataStructure = dataCache.loadDataStructure();
		}
		return dataStructure;
	}

	public synchronized BlDogtagDB getDogtagDb() {
		if (dogtagDb == null) {
			dogtagDb = dataCache.loadDogtagDB();
		}
		return dogtagDb;
	}

	// -------------------- FETCHING --------------------

	/**
	 * Looks a new player up on the server, stores it and makes it the current player.
	 */
	public void lookupPlayer(PlayerIdentity player, ProgressListener progress) throws IOException, ResponseException {
		// The first progress step; store reports 0.8 later.
		progress.reportProgress(player, "Looking up " + player.getName(), 0.1);
		Player stats = statsClient.lookupPlayer(player);
		store(stats, progress);
	}

	/**
	 * Updates a stored player on the server and stores the new stats; the current player's pages
	 * and the player's widgets show them.
	 */
	public void updatePlayerStats(PlayerIdentity player, ProgressListener progress) throws IOException, ResponseException {
		progress.reportProgress(player, "Updating " + player.getName(), 0.1);
		Player stats = statsClient.updatePlayer(player);
		store(stats, progress);
	}

	/**
	 * Updates every stored player and records the time. Players that fail are reported through
	 * messages; the update limit stops the run.
	 */
	public void updateAllPlayers(ProgressListener progress, MessageCallback messages) throws StatsException {
		List<PlayerIdentity> players = getPlayers();
		StringBuilder failures = new StringBuilder();
		for (int i = 0; i < players.size(); i++) {
			PlayerIdentity player = players.get(i);
			// Fraction of players done before this one: with three players, 0, 1/3 and 2/3.
			progress.reportProgress(player, "Updating " + player.getName(), (double) i / players.size());
			try {
				store(statsClient.updatePlayer(player), progress);
			} catch (StatsException e) {
				// A StatsException ends the run at once: the last-update time is not recorded and
				// the failures collected so far are not shown.
				throw e;
			} catch (Exception e) {
				Log.w("BF3STATS", e);
				// One HTML line per failed player, handed whole to MessageCallback after the loop.
				failures.append(player).append(": ").append(e.getMessage()).append("<br/>");
			}
		}
		App.getInstance().getSettings().setLastUpdate(System.currentTimeMillis());
		if (failures.length() > 0) {
			messages.showMessage(failures.toString());
		}
	}

	private void store(Player stats, ProgressListener progress) {
		PlayerIdentity player = stats.getPlayerId();
		progress.reportProgress(player, "Fetching dogtags", 0.8);
		Dogtags dogtags = null;
		BlDogtags blDogtags = null;
		// Dogtags are optional: if getDogtags succeeds and the Battlelog call fails, the first is
		// kept and the second stays null; if the first fails, both stay null.
		try {
			dogtags = statsClient.getDogtags(player);
			blDogtags = dogtagsClient.fetchByPlayer(stats);
		} catch (Exception e) {
			Log.w("BF3STATS", "Dogtags not fetched: " + e.getMessage());
		}
		PlayerData data = new PlayerData(stats, dogtags, blDogtags);
		PlayerRankStats record = PlayerRankStats.fromPlayer(stats);
		Set<Integer> widgets;
		// The save and the widget lookup share one lock, so the widget ids are read right after
		// this player's save.
		synchronized (this) {
			database.savePlayerStats(player, record, stats.getUnderlyingData(), bytes(dogtags), bytes(blDogtags));
			widgets = database.getWidgetIds(player);
		}
		// current is replaced only when none is selected or it is this player; storing another
		// player keeps the selection, yet listeners are still notified with the unchanged current.
		if (current == null || current.matchesPlayerId(player)) {
			current = data;
		}
		notifyPlayerChanged();
		// Widgets are drawn from the rank record, outside the lock.
		for (int widgetId : widgets) {
			WidgetProvider.updateWidget(record, widgetId, context);
		}
	}

	private static byte[] bytes(BackedDataEntity entity) {
		// An absent entity is saved as a null blob.
		return entity == null ? null : entity.getUnderlyingData();
	}

	private void notifyPlayerChanged() {
		for (StatsListener listener : listeners) {
			// Runs on the caller's thread, which for fetches is a worker thread.
			listener.onPlayerChanged(current);
		}
	}

	public void addListener(StatsListener listener) {
		listeners.add(listener);
	}

	public void removeListener(StatsListener listener) {
		listeners.remove(listener);
	}

	// -------------------- WIDGET SLOTS --------------------

	public synchronized void assignSlot(PlayerIdentity player, int widgetId) {
		database.addWidget(player, widgetId);
	}

	public synchronized void removeSlot(int widgetId) {
		database.deleteWidget(widgetId);
	}

	/**
	 * The player shown on a widget, or null if the widget has none.
	 */
	public synchronized PlayerIdentity getPlayer(int widgetId) {
		return database.getPlayerForWidget(widgetId);
	}
}
