/*
 * Takes the vasttag string from a native video JSONObject. vastTag stays null when the input or
 * the key is missing, and LogUtil.o is called in the missing-key case.
 */
package org.prebid.mobile;

import org.json.JSONObject;

public class NativeVideo {
    private static final String TAG = NativeVideo.class.getSimpleName();

    public String vastTag;

    public NativeVideo(JSONObject json) {
        if (json == null) {
            return;
        }

        this.vastTag = json.optString("vasttag", null);

        if (vastTag == null) {
            LogUtil.o(TAG, "There is no vasttag property in native video response");
        }
    }
}
