/*
 * Builds a JSON request string of the form {"method": name, "params": {...}}. The constructor
 * calls the method() hook so a subclass can set the name, subclass constructors fill params
 * through the bodyAdd overloads, and getPStr wraps both. The same body object is reused, so keys
 * added after a getPStr call appear in the next one.
 */
package com.dallevan.dc.base.net.request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest {
    private JSONObject pdata = new JSONObject();
    private JSONObject body = new JSONObject();
    protected String method;

    public BaseRequest() {
        // Runs before the subclass constructor body, so a subclass that assigns method in its
        // constructor overrides whatever the hook set.
        method();
    }

    protected abstract void method();

    public void bodyAdd(String key, int value) {
        try {
            body.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void bodyAdd(String key, long value) {
        try {
            body.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void bodyAdd(String key, String value) {
        // A null string is skipped, so the key stays absent; repeating a key replaces its earlier
        // value.
        if (value != null)
            try {
                body.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    public void bodyAdd(String key, JSONArray value) {
        try {
            body.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void bodyAdd(String key, JSONObject value) {
        try {
            body.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void bodyAdd(String key, boolean value) {
        try {
            body.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getPStr() throws JSONException {
        pdata.put("method", this.method);
        pdata.put("params", body);
        return pdata.toString();
    }

}
