/*
 * Keeps rows as an oid and a JSON text in SQLite, one database file per pair of the first two path
 * segments, so each name and event gets its own file. Subclasses name the table and the oid
 * column; getDatabase opens each file once, creates the table and caches the handle. Query, update
 * and delete narrow to one row when the URI has an oid after the table path. Writes that change
 * rows notify observers of the URI.
 */
package com.pelnenix.bearing.client.eventguide.model;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.pelnenix.bearing.client.model.Event;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A content provider whose rows are kept apart for each event: {@code
 * content://authority/name/eventOid/tablePath[/oid]}, a database for each name and event.
 */
public abstract class EventBasedContentProvider extends ContentProvider {
    /**
     * Open databases keyed by file name; read and filled only inside the synchronized getDatabase,
     * so two threads cannot open the same file twice.
     */
    private final Map<String, SQLiteDatabase> databases = new HashMap<>();

    public abstract String getTableName();

    public abstract String getOidColumn();

    /**
     * Given the authority, the table path and the database name, returns the URI of the table
     * for the selected event.
     */
    public static Uri.Builder getUri(String authority, String tablePath, String name) {
        // The event segment is read at each call, so a URI built before the selection changes
        // still points at the old event's file.
        return new Uri.Builder().scheme("content").authority(authority)
                .appendPath(name).appendPath(Event.getSelectedEventOid()).appendPath(tablePath);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private synchronized SQLiteDatabase getDatabase(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // The file name comes from the first two segments; a path httpRetry/event-1/http_retry
        // gives httpRetry_event-1.db.
        String fileName = segments.get(0) + "_" + segments.get(1) + ".db";
        SQLiteDatabase db = databases.get(fileName);
        if (db == null) {
            db = getContext().openOrCreateDatabase(fileName, Context.MODE_PRIVATE, null);
            // Runs once per file, when it is first opened here; oid is the text primary key, so a
            // second insert with the same oid makes insertOrThrow throw.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + getTableName() + " (" + getOidColumn() + " TEXT PRIMARY KEY, json TEXT)");
            databases.put(fileName, db);
        }
        return db;
    }

    private String itemSelection(Uri uri, String selection) {
        // A fourth path segment (name/event/table/oid) replaces the caller's selection with an oid
        // match; with three segments the caller's selection passes through unchanged.
        return uri.getPathSegments().size() > 3 ? getOidColumn() + " = ?" : selection;
    }

    private static String[] itemSelectionArgs(Uri uri, String[] selectionArgs) {
        return uri.getPathSegments().size() > 3 ? new String[]{uri.getLastPathSegment()} : selectionArgs;
    }

    /**
     * Observers hear of the change only when at least one row was touched; the count is handed
     * back either way.
     */
    private int notifyChange(Uri uri, int rows) {
        if (rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = getDatabase(uri).query(getTableName(), projection, itemSelection(uri, selection), itemSelectionArgs(uri, selectionArgs), null, null, sortOrder);
        // Ties the cursor to the URI it was asked for, so a change notified on that URI marks it
        // for reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        getDatabase(uri).insertOrThrow(getTableName(), null, values);
        // No row check is needed here, since insertOrThrow either adds the row or throws.
        getContext().getContentResolver().notifyChange(uri, null);
        // Inserting oid r1 on .../http_retry returns .../http_retry/r1.
        return uri.buildUpon().appendPath(values.getAsString(getOidColumn())).build();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return notifyChange(uri, getDatabase(uri).update(getTableName(), values, itemSelection(uri, selection), itemSelectionArgs(uri, selectionArgs)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return notifyChange(uri, getDatabase(uri).delete(getTableName(), itemSelection(uri, selection), itemSelectionArgs(uri, selectionArgs)));
    }
}
