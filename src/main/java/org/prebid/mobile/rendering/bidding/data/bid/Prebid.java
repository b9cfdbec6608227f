package org.prebid.mobile.rendering.bidding.data.bid;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * A bid's ext.prebid: e() its events (win, imp and load URLs), n() its bidid, p() its targeting,
 * and the creative type.
 */
public class Prebid {

    private final JSONObject events;
    private final String bidId;
    private final String type;
    private final Map<String, Object> targeting = new HashMap<>();

    Prebid(JSONObject json) {
        events = json.optJSONObject("events") != null ? json.optJSONObject("events") : new JSONObject();
        bidId = json.optString("bidid", null);
        type = json.optString("type", null);
        final JSONObject targetingJson = json.optJSONObject("targeting");
        if (targetingJson != null) {
            for (Iterator<String> keys = targetingJson.keys(); keys.hasNext(); ) {
                final String key = keys.next();
                targeting.put(key, targetingJson.opt(key));
            }
        }
    }

    public JSONObject e() {
        return events;
    }

    public String n() {
        return bidId;
    }

    public Map<String, Object> p() {
        return targeting;
    }

    public String getType() {
        return type;
    }
}
