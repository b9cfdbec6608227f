package org.prebid.mobile.rendering.bidding.data.bid;

import java.util.Map;

import org.json.JSONObject;
import org.prebid.mobile.rendering.models.openrtb.bidRequests.Ext;

/**
 * A bid's ext.prebid: e() its events (win, imp and load URLs), n() its bidid, p() its targeting,
 * and the creative type.
 */
public class Prebid {

    private final JSONObject events;
    private final String bidId;
    private final String type;
    private final Ext targeting = new Ext();

    Prebid(JSONObject json) {
        events = json.optJSONObject("events") != null ? json.optJSONObject("events") : new JSONObject();
        bidId = json.optString("bidid", null);
        type = json.optString("type", null);
        targeting.m(json.optJSONObject("targeting"));
    }

    public JSONObject e() {
        return events;
    }

    public String n() {
        return bidId;
    }

    public Map<String, Object> p() {
        return targeting.getMap();
    }

    public String getType() {
        return type;
    }
}
