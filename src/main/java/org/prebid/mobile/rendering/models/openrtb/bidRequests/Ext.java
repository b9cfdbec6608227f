package org.prebid.mobile.rendering.models.openrtb.bidRequests;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * An OpenRTB ext object: m() keeps a copy of a JSON object's values.
 */
public class Ext {

    private final HashMap<String, Object> map = new HashMap<>();

    public void m(JSONObject json) {
        if (json == null) {
            return;
        }
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            final String key = keys.next();
            map.put(key, json.opt(key));
        }
    }

    public HashMap<String, Object> getMap() {
        return map;
    }
}
