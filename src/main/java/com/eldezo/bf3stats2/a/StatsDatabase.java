/*
 * Stores tracked players, their rank summary, raw stat and dogtag blobs, and widget-to-player
 * links in the SQLite schema built by DatabaseHelper. Each statement is compiled once in the
 * constructor and rebound on every call, so these fields are shared by all methods. Most lookups
 * go through getPlayerId, which turns a name and platform pair into the player row id that keys
 * the child tables and widget_config. Within this class only savePlayerStats inserts player rows,
 * so getSimpleStats, getStatsBlobs and addWidget expect it to have run first for that player.
 */
package com.eldezo.bf3stats2.a;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

import com.eldezo.bf3stats2.RawPlayerData;
import com.eldezo.bf3statsfetch.PlayerIdentity;
import com.eldezo.bf3statsfetch.entities.Platform;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StatsDatabase {

	private final SQLiteDatabase database;
    private final SQLiteStatement deletePlayerStatement;
    private final SQLiteStatement deleteWidgetStatement;
    private final SQLiteStatement insertPlayerStatement;
    private final SQLiteStatement insertWidgetStatement;
    private final SQLiteStatement insertStatsBlobStatement;
	private final SQLiteStatement insertBf3sDogtagsStatement;
	private final SQLiteStatement insertBlDogtagsStatement;
    private final SQLiteStatement insertSimpleStatsStatement;
    private final SQLiteStatement selectPlayerIdStatement;
    private final SQLiteStatement selectLastUpdateStatement;
    private final SQLiteStatement updateLastUpdateStatement;

    /**
     * Every statement is compiled once against the same writable database and reused; each use
     * rebinds every one of its parameters before executing.
     */
    public StatsDatabase(Context context) {
		this.database = openDatabase(context);
        deletePlayerStatement = database.compileStatement("DELETE FROM player WHERE name = ? AND platform = ?");
        deleteWidgetStatement = database.compileStatement("DELETE FROM widget_config WHERE wid = ?");
        insertPlayerStatement = database.compileStatement("INSERT INTO player (name, platform, last_update) VALUES (?, ?, ?)");
        insertWidgetStatement = database.compileStatement("INSERT INTO widget_config (wid, pid) VALUES (?, ?)");
        insertStatsBlobStatement = database.compileStatement("INSERT OR REPLACE INTO stats_blob (_id, data) VALUES (?, ?)");
		insertBf3sDogtagsStatement = database.compileStatement("INSERT OR REPLACE INTO bf3s_dogtags_blob (_id, data) VALUES (?, ?)");
	    insertBlDogtagsStatement = database.compileStatement("INSERT OR REPLACE INTO bl_dogtags_blob (_id, data) VALUES (?, ?)");
	    insertSimpleStatsStatement = database.compileStatement("INSERT OR REPLACE INTO simple_stats (_id, total_points_next_rank, current_points_next_rank, rank_number, medium_img, battlelog_id) VALUES (?, ?, ?, ?, ?, ?)");
        selectPlayerIdStatement = database.compileStatement("SELECT _id FROM player WHERE name = ? AND platform = ? LIMIT 1");
        selectLastUpdateStatement = database.compileStatement("SELECT last_update FROM player WHERE name = ? AND platform = ? LIMIT 1");
        updateLastUpdateStatement = database.compileStatement("UPDATE player SET last_update = ? WHERE name = ? AND platform = ?");
	}

	private SQLiteDatabase openDatabase(Context context) {
		DatabaseHelper helper = new DatabaseHelper(context);
		// getWritableDatabase creates or upgrades the file through DatabaseHelper on first use and
		// runs its onOpen, which turns on foreign keys.
		return helper.getWritableDatabase();
	}

    public List<PlayerIdentity> getPlayers() {
        List<PlayerIdentity> players = new ArrayList<>();
        String[] columns = { "name", "platform" };
        // Sorting with NOCASE orders names alphabetically regardless of letter case, so alice
        // comes before Bob.
        String orderBy = "name COLLATE NOCASE";
        Cursor c = database.query("player", columns, null, null, null, null, orderBy);
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            players.add(new PlayerIdentity(c.getString(0), c.getString(1)));
            c.moveToNext();
        }
        c.close();
        return players;
    }

	public List<PlayerRankStats> getAllSimpleStats() {
		List<PlayerRankStats> stats = new ArrayList<>();
		String query = "SELECT P.name, P.platform, S.total_points_next_rank, S.current_points_next_rank, S.rank_number, S.medium_img, S.battlelog_id"
			+ " FROM player AS P, simple_stats AS S"
			+ " WHERE P._id = S._id"
			+ " ORDER BY P.name COLLATE NOCASE";
		Cursor c = database.rawQuery(query, new String[] { });
		c.moveToFirst();
		while (!c.isAfterLast()) {
			// Numeric columns are read with getInt and widened to the long fields of
			// PlayerRankStats.
			stats.add(new PlayerRankStats(c.getInt(2), c.getInt(3), Platform.fromString(c.getString(1)), c.getString(0), c.getInt(4), c.getString(5), c.getString(6)));
			c.moveToNext();
		}
		c.close();
		return stats;
	}

    public PlayerRankStats getSimpleStats(PlayerIdentity pi) {
        // Throws SQLiteDoneException when no player matches; if the player exists without a
        // simple_stats row, reading the empty cursor below throws instead.
        long pid = getPlayerId(pi);
        String query = "SELECT P.name, P.platform, S.total_points_next_rank, S.current_points_next_rank, S.rank_number, S.medium_img, S.battlelog_id"
            + " FROM player AS P, simple_stats AS S"
            + " WHERE P._id = S._id"
            + " AND P._id = ?"
            + " ORDER BY P.name COLLATE NOCASE";
        Cursor c = database.rawQuery(query, new String[] { Long.toString(pid) });
        c.moveToFirst();
        PlayerRankStats stats = new PlayerRankStats(c.getInt(2), c.getInt(3), Platform.fromString(c.getString(1)), c.getString(0), c.getInt(4), c.getString(5), c.getString(6));
        c.close();
        return stats;
	}

    public long getLastUpdate(PlayerIdentity pi) {
        // simpleQueryForLong throws SQLiteDoneException when the player has no row.
        selectLastUpdateStatement.bindString(1, pi.getName());
        selectLastUpdateStatement.bindString(2, pi.getPlatform().asParameterValue());
        long time = selectLastUpdateStatement.simpleQueryForLong();
        // A stored time later than the current clock is reset to now in the table, and the caller
        // gets a time 901,000 ms (15 minutes and 1 second) before now; at now = 10,000,000 the
        // result is 9,099,000.
        if (time > System.currentTimeMillis()) {
            updateLastUpdateStatement.bindLong(1, System.currentTimeMillis());
            updateLastUpdateStatement.bindString(2, pi.getName());
            updateLastUpdateStatement.bindString(3, pi.getPlatform().asParameterValue());
            updateLastUpdateStatement.execute();
            time = System.currentTimeMillis() - (15 * 60 * 1000) - 1000;
        }
        return time;
    }

    private long getPlayerId(PlayerIdentity pi) {
        selectPlayerIdStatement.bindString(1, pi.getName());
        selectPlayerIdStatement.bindString(2, pi.getPlatform().asParameterValue());
        // Throws SQLiteDoneException when no row matches; savePlayerStats relies on that exception
        // to choose between update and insert.
        return selectPlayerIdStatement.simpleQueryForLong();
    }

	public boolean deletePlayer(PlayerIdentity pi) {
        deletePlayerStatement.bindString(1, pi.getName());
        deletePlayerStatement.bindString(2, pi.getPlatform().asParameterValue());
        // Foreign keys are enabled in onOpen, so removing the player row cascades to its blobs,
        // simple_stats and widget_config rows.
        deletePlayerStatement.execute();
        // The result is true even when no row matched.
        return true;
	}

	public void savePlayerStats(PlayerIdentity pi, PlayerRankStats stats, byte[] blobStats, byte[] blobDogtags, byte[] blobBlDogtags) {
        // All writes share one transaction: if any step throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back, so the player row and its child rows change
        // together.
        database.beginTransaction();
        try {
            long pid;
            try {
                // An existing player keeps its id, and only its last_update moves to now.
                pid = getPlayerId(pi);
                updateLastUpdateStatement.bindLong(1, System.currentTimeMillis());
                updateLastUpdateStatement.bindString(2, pi.getName());
                updateLastUpdateStatement.bindString(3, pi.getPlatform().asParameterValue());
                updateLastUpdateStatement.execute();
            } catch (SQLiteDoneException e) {
                // With no matching row, a new player is inserted with last_update set to now, and
                // its new row id is used for the child tables.
                insertPlayerStatement.bindString(1, pi.getName());
                insertPlayerStatement.bindString(2, pi.getPlatform().asParameterValue());
                insertPlayerStatement.bindLong(3, System.currentTimeMillis());
                pid = insertPlayerStatement.executeInsert();
            }

            // INSERT OR REPLACE keyed on the player id keeps at most one summary row per player,
            // overwriting the previous one.
            insertSimpleStatsStatement.bindLong(1, pid);
            insertSimpleStatsStatement.bindLong(2, stats.totalPointsToNextRank);
            insertSimpleStatsStatement.bindLong(3, stats.currentPointsToNextRank);
            insertSimpleStatsStatement.bindLong(4, stats.rankNumber);
            insertSimpleStatsStatement.bindString(5, stats.mediumImg);
            insertSimpleStatsStatement.bindString(6, stats.battlelogId);
            insertSimpleStatsStatement.executeInsert();

            // A null blob leaves any previously stored blob of that kind in place rather than
            // deleting it.
            if (blobStats != null) {
                insertStatsBlobStatement.bindLong(1, pid);
                insertStatsBlobStatement.bindBlob(2, blobStats);
                insertStatsBlobStatement.executeInsert();
            }

			if (blobDogtags != null) {
				insertBf3sDogtagsStatement.bindLong(1, pid);
				insertBf3sDogtagsStatement.bindBlob(2, blobDogtags);
				insertBf3sDogtagsStatement.executeInsert();
			}

			if (blobBlDogtags != null) {
				insertBlDogtagsStatement.bindLong(1, pid);
				insertBlDogtagsStatement.bindBlob(2, blobBlDogtags);
				insertBlDogtagsStatement.executeInsert();
			}

			database.setTransactionSuccessful();

        } finally {
			database.endTransaction();
        }
	}

	public RawPlayerData getStatsBlobs(PlayerIdentity pi) {
        long pid = getPlayerId(pi);
		// The stats blob is required: if the player has no stats_blob row, getBlob on the empty
		// cursor throws, while missing dogtag rows below yield null.
		Cursor c = database.query("stats_blob", new String[] { "data" }, "_id = ?", new String[] { Long.toString(pid) }, null, null, null, "1");
        c.moveToFirst();
        byte[] blobStats = c.getBlob(0);
        c.close();

		c = database.query("bf3s_dogtags_blob", new String[] { "data" }, "_id = ?", new String[] { Long.toString(pid) }, null, null, null, "1");
		// moveToFirst returns false on an empty result, so getBlob is skipped and null is
		// returned.
		byte[] blobDogtags = c.moveToFirst() && !c.isAfterLast() ? c.getBlob(0) : null;
		c.close();

		c = database.query("bl_dogtags_blob", new String[] { "data" }, "_id = ?", new String[] { Long.toString(pid) }, null, null, null, "1");
		byte[] blobBlDogtags = c.moveToFirst() && !c.isAfterLast() ? c.getBlob(0) : null;
		c.close();

		return new RawPlayerData(blobStats, blobDogtags, blobBlDogtags);
	}

	public Set<PlayerIdentity> getWidgetPlayers() {
        // Because results go into a HashSet, the ORDER BY has no effect on iteration order, and a
        // player linked to several widgets appears once.
        Set<PlayerIdentity> players = new HashSet<>();
        String query = "SELECT P.name, P.platform"
            + " FROM player AS P, widget_config AS W"
            + " WHERE P._id = W.pid"
            + " ORDER BY P.name COLLATE NOCASE";
        Cursor c = database.rawQuery(query, new String[] { });
        c.moveToFirst();
        while (!c.isAfterLast()) {
            players.add(new PlayerIdentity(c.getString(0), c.getString(1)));
            c.moveToNext();
        }
        c.close();
        return players;
	}

    /**
     * Returns every widget id linked to the given player, or an empty set when none are linked or
     * the player is unknown.
     */
    public Set<Integer> getWidgetIds(PlayerIdentity pi) {
        Set<Integer> ids = new HashSet<>();
        String query = "SELECT W.wid"
            + " FROM player AS P, widget_config AS W"
            + " WHERE P._id = W.pid"
            + " AND P.name = ?"
            + " AND P.platform = ?";
        Cursor c = database.rawQuery(query, new String[] { pi.getName(), pi.getPlatform().asParameterValue() });
        c.moveToFirst();
        while (!c.isAfterLast()) {
            ids.add(c.getInt(0));
            c.moveToNext();
        }
        c.close();
        return ids;
    }

    public PlayerIdentity getPlayerForWidget(int wid) {
        PlayerIdentity pi;
        try {
            String query = "SELECT P.name, P.platform"
                + " FROM player AS P, widget_config AS W"
                + " WHERE P._id = W.pid"
                + " AND W.wid = ?";
            Cursor c = database.rawQuery(query, new String[] { Integer.toString(wid) });
            // An unknown widget id yields an empty cursor, so null is returned.
            if (c.moveToFirst()) {
                pi = new PlayerIdentity(c.getString(0), c.getString(1));
            } else {
                pi = null;
            }
            c.close();
        } catch (SQLiteDoneException e) {
            pi = null;
        }
        return pi;
    }

	/**
	 * Links a widget to a player that is already stored; an unknown player makes getPlayerId
	 * throw, and the transaction ends without committing.
	 */
	public void addWidget(PlayerIdentity pi, int widgetId) {
		database.beginTransaction();
		try {
			long pid = getPlayerId(pi);
			insertWidgetStatement.bindLong(1, widgetId);
			insertWidgetStatement.bindLong(2, pid);
			// wid is the primary key of widget_config, so a second insert for the same widget id
			// fails the constraint instead of relinking it.
			insertWidgetStatement.executeInsert();

			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

    /**
     * Removes one widget link; the player and its stats stay, and an unknown id changes nothing.
     */
    public void deleteWidget(int widgetId) {
        deleteWidgetStatement.bindLong(1, widgetId);
        deleteWidgetStatement.execute();
    }
}
