/*
 * A mutable record of one failure report, whose toJson copies every field into a JSONObject. The
 * constructor sets default OS and SDK version strings, and the timestamp is taken when the object
 * is created.
 */
package org.prebid.mobile.logging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data class for remote error logs. These logs are submitted when ad requests fail or ad rendering fails.
 */
public class RemoteLog {
    /**
     * Milliseconds since the epoch at construction time, not at serialization.
     */
    public long timestamp = System.currentTimeMillis();
    public String adUnitId;
    public String bidId;
    public String accountId;
    public String demandSource;
    public String errorMessage;
    public ErrorStage errorStage;
    public String deviceOs;
    public String sdkVersion;
    /**
     * Advertiser domain of the winning bid.
     */
    public String adomain;

    public RemoteLog() {
        this.sdkVersion = "2.18.0";
        this.deviceOs = "Android";
    }

    public enum ErrorStage {
        INIT,
        LOAD,
        SHOW,
        UNKNOWN
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("timestamp", timestamp);
        json.put("adUnitId", adUnitId);
        json.put("bidId", bidId);
        json.put("accountId", accountId);
        json.put("demandSource", demandSource);
        json.put("errorMessage", errorMessage);
        // The enum is put as an object and serialized by its name, such as LOAD; a null stage,
        // like any other null field, leaves its key out of the JSON.
        json.put("errorStage", errorStage);
        json.put("deviceOS", deviceOs);
        json.put("sdkVersion", sdkVersion);
        json.put("adomain", adomain);
        return json;
    }
}
