package com.pelnenix.bearing.client.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item that is synced with the Compass Hub, known by its oid.
 */
public class SyncObject {
    private String oid;

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public JSONObject toJSON() throws JSONException {
        return new JSONObject().put("oid", oid);
    }
}
