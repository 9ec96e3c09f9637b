/*
 * Opens game.db at version 1 through SQLiteOpenHelper, creating one table per name in TABLES, and
 * hands out the writable database wrapped in a SQLiteDatabaseHolder.
 */
package com.pelnenix.bearing.game.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;

/**
 * Opens the game database, which holds one table for each synced game item type.
 */
public class GameDatabaseHelper {
    private static final String[] TABLES = {"achievements", "categories", "game_info", "rule_actions",
            "player_progress", "player", "player_actions"};

    private final SQLiteOpenHelper openHelper;

    public GameDatabaseHelper(Context context) {
        // onCreate runs only when game.db does not yet exist, so TABLES is read when the file is
        // first made.
        openHelper = new SQLiteOpenHelper(context, "game.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : TABLES) {
                    // _id INTEGER PRIMARY KEY aliases the rowid, so an insert with a null _id
                    // takes the next number; oid has no unique constraint in these tables.
                    db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, oid TEXT, json TEXT)");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public SQLiteDatabaseHolder getWritableDatabase() {
        return new SQLiteDatabaseHolder(openHelper.getWritableDatabase());
    }
}
