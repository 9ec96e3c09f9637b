/*
 * Exercises GameContentProvider through the application's ContentResolver: insert, bulkInsert,
 * query, update and delete, the types reported for update URIs, and writes that fail. Rows are
 * read back through jsonOf, which finds a row by its oid.
 */
package com.pelnenix.bearing.game.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameContentProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * A null _id lets the table number the row; a fixed one is used to force a clash.
     */
    private static ContentValues row(Long id, String oid, String json) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("oid", oid);
        values.put("json", json);
        return values;
    }

    private String jsonOf(String table, String oid) {
        try (Cursor cursor = resolver.query(GameContentProvider.getUri(table), new String[]{"json"}, "oid = ?", new String[]{oid}, null)) {
            // Gives null when no row has that oid, which the tests use to show a row is gone.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void tablesKeepInsertedUpdatedAndDeletedRows() {
        // The first row in a fresh player table gets _id 1, and the provider appends that id to
        // the URI it returns.
        assertEquals("content://com.pelnenix.appsLfdhetofN.game.provider/game/player/1",
                resolver.insert(GameContentProvider.getUri("player"), row(null, "p1", "Ann")).toString());
        resolver.insert(GameContentProvider.getUri("player"), row(null, "p2", "Bob"));
        // bulkInsert returns the number of rows it added, here both.
        assertEquals(2, resolver.bulkInsert(GameContentProvider.getUri("achievements"),
                new ContentValues[]{row(null, "a1", "A"), row(null, "a2", "B")}));

        assertEquals("Bob", jsonOf("player", "p2"));
        assertEquals("B", jsonOf("achievements", "a2"));

        ContentValues change = new ContentValues();
        change.put("json", "Bo");
        // The update goes through getUpdateUri rather than getUri; only the row with oid p2
        // matches.
        assertEquals(1, resolver.update(GameContentProvider.getUpdateUri("player"), change, "oid = ?", new String[]{"p2"}));
        assertEquals("Bo", jsonOf("player", "p2"));

        // Deleting p1 leaves p2 in place, so the selection, not the whole table, decides what
        // goes.
        assertEquals(1, resolver.delete(GameContentProvider.getUri("player"), "oid = ?", new String[]{"p1"}));
        assertNull(jsonOf("player", "p1"));
        assertEquals("Bo", jsonOf("player", "p2"));
    }

    @Test
    public void onlyPlayerTablesHaveUpdatePaths() {
        // Only the player and player_progress update URIs report a type; a plain table URI gives
        // null, and an update URI for achievements is rejected.
        assertEquals("playerUpdateType", resolver.getType(GameContentProvider.getUpdateUri("player")));
        assertEquals("playerProgressUpdateType", resolver.getType(GameContentProvider.getUpdateUri("player_progress")));
        assertNull(resolver.getType(GameContentProvider.getUri("player")));
        assertThrows(IllegalArgumentException.class,
                () -> resolver.query(GameContentProvider.getUpdateUri("achievements"), null, null, null, null));
    }

    @Test
    public void failedWritesThrowAndKeepNoRow() {
        // Both rows share _id 7, so the second violates the primary key.
        assertThrows(SQLiteConstraintException.class, () -> resolver.bulkInsert(GameContentProvider.getUri("categories"),
                new ContentValues[]{row(7L, "c1", "A"), row(7L, "c2", "B")}));
        // c1 is also absent afterwards, so the whole batch was rolled back, not just the failing
        // row.
        assertNull(jsonOf("categories", "c1"));
        // A selection on a column that does not exist makes SQLite throw instead of deleting
        // nothing.
        assertThrows(SQLiteException.class, () -> resolver.delete(GameContentProvider.getUri("categories"), "missing = 1", null));
    }
}
