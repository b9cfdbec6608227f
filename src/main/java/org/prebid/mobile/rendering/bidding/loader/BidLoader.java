/*
 * Turns one AdUnitConfiguration into an OpenRTB request with a single imp and posts it to the
 * server stored in PrebidMobile. The account id and server are read at request time, so initialize
 * must have run first or the build fails. Any exception while building is reported through onError
 * synchronously; after that, the network task reports asynchronously. A successful HTTP response
 * is always parsed and passed to onFetchCompleted, even with no bids.
 */
package org.prebid.mobile.rendering.bidding.loader;

import android.os.AsyncTask;

import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.api.data.AdFormat;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.listeners.BidRequesterListener;
import org.prebid.mobile.rendering.networking.BaseNetworkTask;
import org.prebid.mobile.rendering.networking.ResponseHandler;
import org.prebid.mobile.rendering.utils.helpers.AppInfoManager;

/**
 * POSTs the OpenRTB request built from an ad unit's configuration to the auction server and hands
 * the parsed response, or the error, to the listener.
 */
public class BidLoader {

    private final AdUnitConfiguration adUnitConfiguration;
    private final BidRequesterListener listener;

    public BidLoader(AdUnitConfiguration adUnitConfiguration, BidRequesterListener listener) {
        this.adUnitConfiguration = adUnitConfiguration;
        this.listener = listener;
    }

    /**
     * The URL a and body b are filled inside the try, so a build failure returns before any
     * network task starts.
     */
    public void p() {
        final BaseNetworkTask.GetUrlParams params = new BaseNetworkTask.GetUrlParams();
        try {
            params.a = PrebidMobile.q().k();
            params.b = buildRequest().toString();
        } catch (Exception exception) {
            // No server set yet, or an imp configuration that is not JSON.
            listener.onError(new AdException("SDK internal error", "Failed to build bid request: " + exception.getMessage()));
            return;
        }
        params.c = "BidLoader";
        params.d = AppInfoManager.f();
        params.e = "POST";
        new BaseNetworkTask(new ResponseHandler() {
            @Override
            public void b(Exception exception, long millis) {
                // String.valueOf turns a null exception message into the text null instead of
                // failing.
                listener.onError(new AdException("Network error", String.valueOf(exception.getMessage())));
            }

            @Override
            public void c(BaseNetworkTask.GetUrlResult result) {
                // There is no parse check here; callers must test o() and m() on what they
                // receive.
                listener.onFetchCompleted(new BidResponse(result.responseString));
            }

            @Override
            public void d(String message, long millis) {
                listener.onError(new AdException("Server error", message));
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    private JSONObject buildRequest() throws JSONException {
        final AdUnitConfiguration configuration = adUnitConfiguration;
        // Read first, so a null position fails the build before anything else is put.
        final int position = configuration.getAdPosition().getValue();
        // Both the imp and the request get fresh random UUIDs on every call, so no two requests
        // share an id; the config id k() goes into ext.prebid.storedrequest.
        final JSONObject imp = new JSONObject()
                .put("id", UUID.randomUUID().toString())
                .put("tagid", configuration.getAdUnitId())
                .put("instl", configuration.isInterstitial() ? 1 : 0)
                .put("ext", new JSONObject().put("prebid", new JSONObject()
                        .put("storedrequest", new JSONObject().put("id", configuration.k()))));
        // rwdd is added only for rewarded units; otherwise it is left out rather than set to 0.
        if (configuration.isRewarded()) {
            imp.put("rwdd", 1);
        }
        // A unit with both formats asks for banner and video in the same imp, both with the same
        // position.
        if (configuration.getAdFormats().contains(AdFormat.INTERSTITIAL)) {
            imp.put("banner", new JSONObject().put("pos", position));
        }
        if (configuration.getAdFormats().contains(AdFormat.VAST)) {
            imp.put("video", new JSONObject().put("pos", position).put("mimes", new JSONArray().put("video/mp4")));
        }
        // Merged after the built fields, so the override wins on any clash, e.g. {"instl":0}
        // replaces instl 1 and {"banner":{"w":320}} adds w beside pos.
        if (configuration.getImpOrtbConfig() != null) {
            merge(imp, new JSONObject(configuration.getImpOrtbConfig()));
        }
        // The publisher id comes from PrebidMobile.p(); JSONObject.put drops a null value, which
        // leaves an empty publisher.
        final JSONObject request = new JSONObject()
                .put("id", UUID.randomUUID().toString())
                .put("imp", new JSONArray().put(imp))
                .put("app", new JSONObject().put("publisher", new JSONObject().put("id", PrebidMobile.p())));
        // ext.mediation is added only when metadata is set, and its content comes from toJson().
        if (configuration.getMediationMetadata() != null) {
            request.put("ext", new JSONObject().put("mediation", configuration.getMediationMetadata().toJson()));
        }
        return request;
    }

    /**
     * Merges deeply, changing target in place: it recurses only when both sides hold an object at
     * a key, and any other value, arrays included, replaces the target's. For example, target
     * {a:{x:1},b:[1]} and source {a:{y:2},b:[2]} give {a:{x:1,y:2},b:[2]}.
     */
    private static void merge(JSONObject target, JSONObject source) throws JSONException {
        for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
            final String key = keys.next();
            final Object value = source.get(key);
            if (value instanceof JSONObject && target.opt(key) instanceof JSONObject) {
                merge(target.getJSONObject(key), (JSONObject) value);
            } else {
                target.put(key, value);
            }
        }
    }
}
