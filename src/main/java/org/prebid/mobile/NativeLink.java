/*
 * Reads a native link object into its url, fallback URL, optional click tracker strings and an
 * Ext, and calls LogUtil.o when url is absent. A null input leaves all fields null.
 */
package org.prebid.mobile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.prebid.mobile.rendering.models.openrtb.bidRequests.Ext;

public class NativeLink {
    private static final String TAG = NativeLink.class.getSimpleName();

    public String url;
    public String fallbackUrl;
    public List<String> clickTrackers;
    public Ext ext;

    public NativeLink(JSONObject json) {
        if (json == null) {
            return;
        }

        this.url = json.optString("url", null);
        this.fallbackUrl = json.optString("fallback", null);
        // clickTrackers stays null unless the key exists and holds an array; each element is
        // stored in its optString form, so ["a", 5] gives ["a", "5"].
        if (json.has("clicktrackers")) {
            JSONArray clicktrackers = json.optJSONArray("clicktrackers");
            if (clicktrackers != null) {
                clickTrackers = new ArrayList<>();
                for (int j = 0; j < clicktrackers.length(); j++) {
                    clickTrackers.add(clicktrackers.optString(j));
                }
            }
        }

        JSONObject extJsObject = json.optJSONObject("ext");
        ext = new Ext();
        ext.m(extJsObject);

        if (url == null) {
            LogUtil.o(TAG, "There is no url property in native link response");
        }
    }
}
