/*
 * Parses a native ad response JSONObject into public fields: plain strings, a list of impression
 * tracker strings, and nested NativeAdMarkupAsset, NativeLink and NativeEventTrackerResponse
 * objects built from the matching entries. A null input returns at once and leaves every field
 * null. Each array becomes a list only when its key is present and holds an array, so a missing or
 * mistyped entry leaves that list null rather than empty. After parsing, LogUtil.o is called when
 * link is still null and when jstracker is non-empty.
 */
package org.prebid.mobile;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.prebid.mobile.rendering.models.openrtb.bidRequests.Ext;

public class NativeAdMarkup {
    private static final String TAG = NativeAdMarkup.class.getSimpleName();

    public String ver;
    public String assetsUrl;
    public String dcoUrl;
    public String privacyUrl;
    public String jsTracker;
    public List<String> impressionTrackers;
    public List<NativeAdMarkupAsset> assets;
    public NativeLink link;
    public List<NativeEventTrackerResponse> eventTrackers;
    public Ext ext;

    public NativeAdMarkup(JSONObject json) {
        if (json == null) {
            return;
        }

        // Using optString with a null fallback keeps absent keys as null instead of turning them
        // into an empty string.
        ver = json.optString("ver", null);
        assetsUrl = json.optString("assetsurl", null);
        dcoUrl = json.optString("dcourl", null);
        privacyUrl = json.optString("privacy", null);
        jsTracker = json.optString("jstracker", null);

        if (json.has("imptrackers")) {
            JSONArray imptrackers = json.optJSONArray("imptrackers");
            if (imptrackers != null) {
                impressionTrackers = new ArrayList<>();
                for (int i = 0; i < imptrackers.length(); i++) {
                    impressionTrackers.add(imptrackers.optString(i));
                }
            }
        }

        if (json.has("assets")) {
            JSONArray assetsJsArray = json.optJSONArray("assets");
            if (assetsJsArray != null) {
                assets = new ArrayList<>();
                for (int i = 0; i < assetsJsArray.length(); i++) {
                    // Elements that are not objects reach the asset constructor as null, because
                    // optJSONObject returns null for them.
                    assets.add(new NativeAdMarkupAsset(assetsJsArray.optJSONObject(i)));
                }
            }
        }

        if (json.has("link")) {
            // A link key whose value is not an object still yields a NativeLink, built from null,
            // so the later null check on link does not fire.
            link = new NativeLink(json.optJSONObject("link"));
        }

        if (json.has("eventtrackers")) {
            JSONArray eventTrackersJsArray = json.optJSONArray("eventtrackers");
            if (eventTrackersJsArray != null) {
                eventTrackers = new ArrayList<>();
                for (int i = 0; i < eventTrackersJsArray.length(); i++) {
                    eventTrackers.add(new NativeEventTrackerResponse(eventTrackersJsArray.optJSONObject(i)));
                }
            }
        }

        JSONObject extJsObject = json.optJSONObject("ext");
        // An Ext is created even when there is no ext entry; in that case m receives null.
        ext = new Ext();
        ext.m(extJsObject);

        if (link == null) {
            LogUtil.o(TAG, "There is no link property in native ad markup response");
        }
        if (!TextUtils.isEmpty(jsTracker)) {
            LogUtil.o(TAG, "jstracker present but cannot be executed in native context: " + jsTracker);
        }
    }
}
