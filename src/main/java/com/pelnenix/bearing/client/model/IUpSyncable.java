package com.pelnenix.bearing.client.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item that hands its fields to upsync as JSON.
 */
public interface IUpSyncable {
    JSONObject toJSON() throws JSONException;
}
