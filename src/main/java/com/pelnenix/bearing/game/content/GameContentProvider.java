/*
 * Exposes the game's SQLite tables (achievements, categories, game info, rule actions, player,
 * player progress, player actions) to content resolvers through content URIs. A static UriMatcher
 * maps each incoming URI to a code, and getTableName turns that code into a table name. Query,
 * insert, update, delete and bulk insert all resolve the table first, then run against the
 * writable database from the shared helper. Each call goes through the New Relic SQLite wrapper
 * when the holder is a real SQLiteDatabase. Successful writes notify observers of the request URI,
 * and query cursors are registered on that same URI so they see those notifications.
 */
package com.pelnenix.bearing.game.content;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.game.db.GameDatabaseHelper;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ConcurrentModificationException;

public class GameContentProvider extends ContentProvider {
    private static final String TAG = GameContentProvider.class.getSimpleName();
    /**
     * Assigned in onCreate, which the platform runs before any query or write reaches this
     * provider. Being static, one helper is shared by every instance of this class.
     */
    private static GameDatabaseHelper database;

    /**
     * Match codes follow a pattern: 1xx is a table's base path, 2xx its item path and 3xx its
     * update path. The last two digits name the same table in each group, so 104, 204 and 304 all
     * resolve to player_progress.
     */
    private static final int QUERY_ACHIEVEMENTS = 100;
    private static final int QUERY_CATEGORIES = 101;
    private static final int QUERY_GAME_INFO = 102;
    private static final int QUERY_RULE_ACTIONS = 103;
    private static final int QUERY_PLAYER_PROGRESS = 104;
    private static final int QUERY_PLAYER = 105;
    private static final int QUERY_PLAYER_ACTIONS = 106;
    private static final int QUERY_ACHIEVEMENTS_ITEM = 200;
    private static final int QUERY_CATEGORIES_ITEM = 201;
    private static final int QUERY_GAME_INFO_ITEM = 202;
    private static final int QUERY_RULE_ACTIONS_ITEM = 203;
    private static final int QUERY_PLAYER_PROGRESS_ITEM = 204;
    private static final int QUERY_PLAYER_ITEM = 205;
    private static final int QUERY_PLAYER_ACTIONS_ITEM = 206;
    private static final int PATCH_PLAYER_PROGRESS = 304;
    private static final int PATCH_PLAYER = 305;

    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Only player_progress and player get an update path, so only they can produce a PATCH
        // code.
        uriMatcher.addURI("com.pelnenix.appsLfdhetofN.game.provider", getBasePath("achievements"), QUERY_ACHIEVEMENTS);
        uriMatcher.addURI("com.pelnenix.appsLfdhetofN.game.provider", getItemBasePath("achievements"), QUERY_ACHIEVEMENTS_ITEM);
        uriMatcher.addURI("com.pelnenix.appsLfdhetofN.game.provider", getBasePath("categories"), QUERY_CATEGORIES);
        uriMatcher.addURI("com.pelnenix.appsLfdhetofN.game.provider", getItemBasePath("categories"), QUERY_CATEGORIES_ITEM);
        uriMatcher.addURI("com.pelnenix.appsLfdhetofN.game.provider", getBasePath("game_info"), QUERY_GAME_INFO);
        uriMatcher.addURI("com.pelnenix.appsLfdhetofN.game.provider", getItemBasePath("game_info"), QUERY_GAME_INFO_ITEM);
        uriMatcher.addURI("com.pelnenix.appsLfdhetofN.game.provider", getBasePath("rule_actions"), QUERY_RULE_ACTIONS);
        uriMatcher.addURI("com.pelnenix.appsLfdhetofN.game.provider", getItemBasePath("rule_actions"), QUERY_RULE_ACTIONS_ITEM);
        uriMatcher.addURI("com.pelnenix.appsLfdhetofN.game.provider", getBasePath("player_progress"), QUERY_PLAYER_PROGRESS);
        uriMatcher.addURI("com.pelnenix.appsLfdhetofN.game.provider", getItemBasePath("player_progress"), QUERY_PLAYER_PROGRESS_ITEM);
        uriMatcher.addURI("com.pelnenix.appsLfdhetofN.game.provider", getUpdateBasePath("player_progress"), PATCH_PLAYER_PROGRESS);
        uriMatcher.addURI("com.pelnenix.appsLfdhetofN.game.provider", getBasePath("player"), QUERY_PLAYER);
        uriMatcher.addURI("com.pelnenix.appsLfdhetofN.game.provider", getItemBasePath("player"), QUERY_PLAYER_ITEM);
        uriMatcher.addURI("com.pelnenix.appsLfdhetofN.game.provider", getUpdateBasePath("player"), PATCH_PLAYER);
        uriMatcher.addURI("com.pelnenix.appsLfdhetofN.game.provider", getBasePath("player_actions"), QUERY_PLAYER_ACTIONS);
        uriMatcher.addURI("com.pelnenix.appsLfdhetofN.game.provider", getItemBasePath("player_actions"), QUERY_PLAYER_ACTIONS_ITEM);
    }

    private static String getBasePath(String tablePath) {
        return "game/" + tablePath + "/";
    }

    private static String getItemBasePath(String tablePath) {
        // UriMatcher treats "#" as one numeric segment. For example, ".../game/player/7" matches
        // QUERY_PLAYER_ITEM, while a non-numeric last segment does not match.
        return getBasePath(tablePath) + "#";
    }

    private static String getUpdateBasePath(String tablePath) {
        return "game/update/" + tablePath + "/";
    }

    public static Uri getUri(String tablePath) {
        // For example, getUri("player") yields the provider authority followed by "/game/player/".
        // insert relies on table names being equal to these path segments when it builds the URI
        // it returns.
        return Uri.parse("content://com.pelnenix.appsLfdhetofN.game.provider/" + getBasePath(tablePath));
    }

    public static Uri getUpdateUri(String tablePath) {
        return Uri.parse("content://com.pelnenix.appsLfdhetofN.game.provider/" + getUpdateBasePath(tablePath));
    }

    @Override
    public boolean onCreate() {
        database = new GameDatabaseHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String tableName = getTableName(uri);
        // The writable database is used even for reads, so queries and writes share one connection
        // source.
        SQLiteDatabaseHolder db = database.getWritableDatabase();
        Cursor cursor = null;
        // The double cast through Object lets the holder type be tested against SQLiteDatabase.
        // Only then is the call routed through the instrumentation wrapper; otherwise the holder's
        // own query runs.
        if((Object) db instanceof SQLiteDatabase) {
            cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) db, tableName, projection, selection, selectionArgs, null, null, sortOrder);
        } else {
            cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
        }
        if (cursor != null) {
            ContentResolver contentResolver = getContentResolver();
            if (contentResolver != null) {
                // Registers the cursor for change notifications on the request URI, which the
                // write methods pass to notifyChange after they change rows.
                cursor.setNotificationUri(contentResolver, uri);
            }
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Only the two update URIs have a type. Every other URI, matched or not, gets null here,
        // and getType does not throw for unknown URIs.
        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            case PATCH_PLAYER:
                return "playerUpdateType";
            case PATCH_PLAYER_PROGRESS:
                return "playerProgressUpdateType";
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName = getTableName(uri);
        SQLiteDatabaseHolder db = database.getWritableDatabase();
        long id = 0;

        if((Object) db instanceof SQLiteDatabase) {
            id = SQLiteInstrumentation.insert((SQLiteDatabase) (Object) db, tableName, null, values);
        } else {
            id = db.insert(tableName, null, values);
        }

        Uri newUri = Uri.EMPTY;
        // A negative id means the insert failed. In that case Uri.EMPTY is returned and no
        // observer is notified. On success the new row id is appended, giving for example
        // ".../game/player/42" for id 42.
        if(id >= 0) {
            newUri = ContentUris.withAppendedId(getUri(tableName), id);
            // Observers of the request URI are notified, not observers of the new row URI.
            notifyChange(uri);
        }

        return newUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        SQLiteDatabaseHolder db = database.getWritableDatabase();
        int rows = 0;
        // Delete failures are logged and rethrown, so a failure is not reported as zero rows.
        try {
            if((Object) db instanceof SQLiteDatabase) {
                rows = SQLiteInstrumentation.delete((SQLiteDatabase) (Object) db, tableName, selection, selectionArgs);
            } else {
                rows = db.delete(tableName, selection, selectionArgs);
            }
        } catch(Exception e) {
            CCLogger.error(TAG, e.getMessage());
            throw e;
        }

        // Deletes that match no rows send no notification, so observers are not woken for nothing.
        if (rows > 0) {
            notifyChange(uri);
        }

        return rows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        SQLiteDatabaseHolder db = database.getWritableDatabase();

        int rows = 0;
        if((Object) db instanceof SQLiteDatabase) {
            rows = SQLiteInstrumentation.update((SQLiteDatabase) (Object) db, tableName, values, selection, selectionArgs);
        } else {
            rows = db.update(tableName, values, selection, selectionArgs);
        }
        // As in delete, observers are notified only when at least one row changed.
        if (rows > 0) {
            notifyChange(uri);
        }

        return rows;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] bulkValues) {
        String tableName = getTableName(uri);
        SQLiteDatabaseHolder db = database.getWritableDatabase();

        int noOfPerformedInserts = 0;
        // All rows go into one transaction, so the batch is committed together.
        db.beginTransaction();
        try {
            long id = -1;
            for (ContentValues values: bulkValues) {
                if((Object) db instanceof SQLiteDatabase) {
                    // insertOrThrow raises on a failed row. The exception passes through the
                    // finally block without setTransactionSuccessful, so endTransaction discards
                    // the whole batch and nothing is returned.
                    id = SQLiteInstrumentation.insertOrThrow((SQLiteDatabase) (Object) db, tableName, null, values);
                } else {
                    id = db.insertOrThrow(tableName, null, values);
                }
                if (id >= 0) {
                    noOfPerformedInserts++;
                } else {
                    break;
                }
            }
            if (noOfPerformedInserts >= 0) {
                db.setTransactionSuccessful();
                notifyChange(uri);
            }
        } finally {
            db.endTransaction();
        }

        // Returns the number of rows inserted, for example 3 for a three-element array. An empty
        // array commits an empty transaction, still notifies observers, and returns 0.
        return noOfPerformedInserts;
    }

    /**
     * Item and update URIs map to the same table as their base URI. The numeric id in an item URI
     * only chooses the table and is not added to any selection, so callers filter rows through
     * selection themselves.
     */
    private String getTableName(Uri uri) {
        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            case QUERY_ACHIEVEMENTS:
            case QUERY_ACHIEVEMENTS_ITEM:
                return "achievements";
            case QUERY_CATEGORIES:
            case QUERY_CATEGORIES_ITEM:
                return "categories";
            case QUERY_GAME_INFO:
            case QUERY_GAME_INFO_ITEM:
                return "game_info";
            case QUERY_RULE_ACTIONS:
            case QUERY_RULE_ACTIONS_ITEM:
                return "rule_actions";
            case QUERY_PLAYER_PROGRESS:
            case QUERY_PLAYER_PROGRESS_ITEM:
            case PATCH_PLAYER_PROGRESS:
                return "player_progress";
            case QUERY_PLAYER:
            case QUERY_PLAYER_ITEM:
            case PATCH_PLAYER:
                return "player";
            case QUERY_PLAYER_ACTIONS:
            case QUERY_PLAYER_ACTIONS_ITEM:
                return "player_actions";
            default:
                // Every public data method calls this first, so an unmatched URI fails here before
                // any database work starts.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    private ContentResolver getContentResolver() {
        // getContext can be null, and callers treat a null resolver as "skip notification" rather
        // than an error.
        if(getContext() == null) {
            return null;
        }
        return getContext().getContentResolver();
    }

    private void notifyChange(Uri uri) {
        ContentResolver contentResolver = getContentResolver();
        if(contentResolver != null) {
            try {
                // A ConcurrentModificationException thrown while observers are dispatched is
                // swallowed. The write has already happened, so its result is still returned to
                // the caller.
                contentResolver.notifyChange(uri, null);
            } catch(ConcurrentModificationException e) {
            }
        }
    }
}
