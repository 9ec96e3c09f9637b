/*
 * Adds an integer value to SyncObject's oid JSON, so a rating is sent as an object with oid and
 * value keys.
 */
package com.pelnenix.bearing.client.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's rating of an item.
 */
public class Rating extends SyncObject implements IUpSyncable {
    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        return super.toJSON().put("value", value);
    }
}
