package org.prebid.mobile;

import org.json.JSONObject;
import org.prebid.mobile.rendering.models.openrtb.bidRequests.Ext;

/**
 * One asset of a native ad response. A null JSON leaves every field null; otherwise ext is always
 * created.
 */
public class NativeAdMarkupAsset {

    public Integer id;
    public Integer required;
    public NativeLink link;
    public NativeVideo video;
    public Ext ext;

    public NativeAdMarkupAsset(JSONObject json) {
        if (json == null) {
            return;
        }

        id = json.has("id") ? Integer.valueOf(json.optInt("id")) : null;
        required = json.has("required") ? Integer.valueOf(json.optInt("required")) : null;
        if (json.has("link")) {
            link = new NativeLink(json.optJSONObject("link"));
        }
        if (json.has("video")) {
            video = new NativeVideo(json.optJSONObject("video"));
        }

        ext = new Ext();
        ext.m(json.optJSONObject("ext"));
    }
}
