/*
 * Defines and opens the SQLite schema: a player table, plus per-player tables for blobs, the rank
 * summary and widget links, each keyed to player._id.
 */
package com.eldezo.bf3stats2.a;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		// Schema version 3; opening a file stored at a lower version goes through onUpgrade.
		super(context, "bf3stats.db", null, 3);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		// SQLite leaves foreign key enforcement off for each connection, so it is switched on at
		// every open; without it the ON DELETE CASCADE clauses below would not remove child rows
		// when a player is deleted.
		db.execSQL("PRAGMA foreign_keys=ON");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE player (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, platform TEXT NOT NULL, last_update INTEGER NOT NULL)");
		db.execSQL("CREATE TABLE stats_blob (_id INTEGER PRIMARY KEY REFERENCES player (_id) ON DELETE CASCADE, data BLOB NOT NULL)");
		db.execSQL("CREATE TABLE bf3s_dogtags_blob (_id INTEGER PRIMARY KEY REFERENCES player (_id) ON DELETE CASCADE, data BLOB NOT NULL)");
		db.execSQL("CREATE TABLE bl_dogtags_blob (_id INTEGER PRIMARY KEY REFERENCES player (_id) ON DELETE CASCADE, data BLOB NOT NULL)");
		db.execSQL("CREATE TABLE server_blob (_id INTEGER PRIMARY KEY REFERENCES player (_id) ON DELETE CASCADE, data BLOB NOT NULL)");
		db.execSQL("CREATE TABLE simple_stats (_id INTEGER PRIMARY KEY REFERENCES player (_id) ON DELETE CASCADE, total_points_next_rank INTEGER NOT NULL, current_points_next_rank INTEGER NOT NULL, rank_number INTEGER NOT NULL, medium_img TEXT NOT NULL, battlelog_id TEXT NOT NULL)");
        db.execSQL("CREATE TABLE widget_config (wid INTEGER PRIMARY KEY, pid INTEGER REFERENCES player (_id) ON DELETE CASCADE)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
		// Removes child and widget rows whose player id has no matching player row, so every
		// remaining reference points to an existing player. No tables are created or altered here.
		if (oldV < 3) {
			db.execSQL("DELETE FROM stats_blob WHERE _id NOT IN (SELECT _id from player)");
			db.execSQL("DELETE FROM bf3s_dogtags_blob WHERE _id NOT IN (SELECT _id from player)");
			db.execSQL("DELETE FROM bl_dogtags_blob WHERE _id NOT IN (SELECT _id from player)");
			db.execSQL("DELETE FROM server_blob WHERE _id NOT IN (SELECT _id from player)");
			db.execSQL("DELETE FROM simple_stats WHERE _id NOT IN (SELECT _id from player)");
			db.execSQL("DELETE FROM widget_config WHERE pid NOT IN (SELECT _id from player)");
		}
	}

}
