/*
 * Reads one event tracker entry into event, method, url, customdata and an Ext, and calls
 * LogUtil.o when event or method is missing. A null input leaves all fields null.
 */
package org.prebid.mobile;

import org.json.JSONObject;
import org.prebid.mobile.rendering.models.openrtb.bidRequests.Ext;

public class NativeEventTrackerResponse {
    private static final String TAG = NativeEventTrackerResponse.class.getSimpleName();

    public Integer event;
    public Integer method;
    public String url;
    public JSONObject customData;
    public Ext ext;

    public NativeEventTrackerResponse(JSONObject json) {
        if (json == null) {
            return;
        }

        // has() decides between null and a value: an absent key stays null, while a present
        // non-numeric value becomes 0 through optInt.
        event = json.has("event") ? Integer.valueOf(json.optInt("event")) : null;
        method = json.has("method") ? Integer.valueOf(json.optInt("method")) : null;
        url = json.optString("url", null);
        customData = json.optJSONObject("customdata");

        JSONObject extJsObject = json.optJSONObject("ext");
        ext = new Ext();
        ext.m(extJsObject);

        if (event == null) {
            LogUtil.o(TAG, "There is no event property in native event tracker response");
        }

        if (method == null) {
            LogUtil.o(TAG, "There is no method property in native event tracker response");
        }
    }
}
