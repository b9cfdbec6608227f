/*
 * Sends a bid's tracking URLs as GET requests on AsyncTask's shared thread pool. The response is
 * ignored and failures are only logged as warnings, so callers never learn the outcome. b() is the
 * load-event form and adds the load time as a query parameter.
 */
package org.prebid.mobile.rendering.bidding.events;

import android.os.AsyncTask;
import android.text.TextUtils;

import org.json.JSONObject;
import org.prebid.mobile.LogUtil;
import org.prebid.mobile.rendering.networking.BaseNetworkTask;
import org.prebid.mobile.rendering.networking.ResponseHandler;
import org.prebid.mobile.rendering.utils.helpers.AppInfoManager;

/**
 * Fire-and-forget GETs of a bid's event URLs.
 */
public class EventsNotifier {

    private static final String TAG = "EventsNotifier";

    /**
     * Requests the events' load URL with the load time added; nothing when there is none.
     */
    public static void b(JSONObject events, long millis) {
        final String url = events == null ? null : events.optString("load", null);
        if (!TextUtils.isEmpty(url)) {
            // The separator depends on whether the URL already has a query, e.g. with 250 ms,
            // /l?a=1 becomes /l?a=1&loadtime=250 and /l becomes /l?loadtime=250.
            sendEvent(url + (url.contains("?") ? "&" : "?") + "loadtime=" + millis);
        }
    }

    public static void sendEvent(String url) {
        // Null or empty URLs are skipped before any task is made, so callers can pass optString
        // results straight through.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final BaseNetworkTask.GetUrlParams params = new BaseNetworkTask.GetUrlParams();
        params.a = url;
        params.e = "GET";
        params.d = AppInfoManager.f();
        params.c = "Event";
        // Each call starts its own task, with no retry.
        new BaseNetworkTask(new ResponseHandler() {
            @Override
            public void b(Exception exception, long millis) {
                LogUtil.o(TAG, "Event failed: " + url + " " + exception.getMessage());
            }

            @Override
            public void c(BaseNetworkTask.GetUrlResult result) {
            }

            @Override
            public void d(String message, long millis) {
                LogUtil.o(TAG, "Event failed: " + url + " " + message);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
