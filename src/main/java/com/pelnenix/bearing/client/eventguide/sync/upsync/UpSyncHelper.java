package com.pelnenix.bearing.client.eventguide.sync.upsync;

import com.pelnenix.bearing.client.model.IUpSyncable;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds what upsync sends for an item.
 */
public class UpSyncHelper {
    private static final String TAG = UpSyncHelper.class.getSimpleName();

    /**
     * @return the item's fields as JSON, without the oid for a new item (the hub gives it one)
     */
    public static JSONObject getParamsForSyncObject(IUpSyncable item, boolean isUpdate) {
        try {
            JSONObject params = item.toJSON();
            if (!isUpdate) {
                params.remove("oid");
            }
            return params;
        } catch (JSONException e) {
            CCLogger.error(TAG, e.getMessage());
            return null;
        }
    }
}
