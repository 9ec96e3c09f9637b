/*
 * Saves a deletion into the deleted_items shared preferences, keyed by the item's oid with its
 * class's simple name as value; a Rating with oid r4 saves r4 mapped to Rating. Saving the same
 * oid again overwrites the entry, and apply writes to disk in the background.
 */
package com.pelnenix.bearing.client.model.sync;

import android.content.Context;

import com.pelnenix.bearing.BearingApplication;
import com.pelnenix.bearing.client.model.SyncObject;

/**
 * Records that an item was deleted on this device, by its oid and type.
 */
public class DeletedItem {
    private final String oid;
    private final String type;

    private DeletedItem(String oid, String type) {
        this.oid = oid;
        this.type = type;
    }

    public static DeletedItem from(SyncObject item) {
        return new DeletedItem(item.getOid(), item.getClass().getSimpleName());
    }

    public void save() {
        BearingApplication.getContext().getSharedPreferences("deleted_items", Context.MODE_PRIVATE)
                .edit().putString(oid, type).apply();
    }

    @Override
    public String toString() {
        return type + " " + oid;
    }
}
