/*
 * Maps a bid response's renderer name to a renderer factory, through one process-wide instance.
 * Only the default name is registered, at construction. Its lambda ignores the unit configuration
 * and bid response and makes a new AdChainInterstitialController on each call. If construction
 * throws an AdException, it is logged and null is returned.
 */
package org.prebid.mobile.api.rendering.pluginrenderer;

import java.util.HashMap;
import java.util.Map;

import org.prebid.mobile.LogUtil;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.display.AdChainInterstitialController;

/**
 * Renderers by name. A response that names no renderer gets the default one, which shows its
 * winning bids through AdChainInterstitialController; one that names an unregistered renderer gets
 * null.
 */
public class PrebidMobilePluginRegister {

    private static final String PREBID_MOBILE_RENDERER_NAME = "PrebidRenderer";
    private static final String TAG = "PrebidMobilePluginRegister";
    private static final PrebidMobilePluginRegister instance = new PrebidMobilePluginRegister();

    private final Map<String, PrebidMobilePluginRenderer> renderers = new HashMap<>();

    private PrebidMobilePluginRegister() {
        renderers.put(PREBID_MOBILE_RENDERER_NAME, (context, listener, adUnitConfiguration, bidResponse) -> {
            try {
                return new AdChainInterstitialController(context, listener);
            } catch (AdException exception) {
                LogUtil.e(TAG, "Failed to create AdChainInterstitialController", exception);
                return null;
            }
        });
    }

    public static PrebidMobilePluginRegister a() {
        return instance;
    }

    public PrebidMobilePluginRenderer b(BidResponse bidResponse) {
        final String name = bidResponse.h();
        // The name is the lowest-priced winning bid's ext rendererName, so a response with no
        // winning bids also has no name and gets the default renderer.
        return renderers.get(name == null ? PREBID_MOBILE_RENDERER_NAME : name);
    }
}
