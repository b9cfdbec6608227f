/*
 * Defines the factory contract for registered renderers: one call builds one controller from the
 * context, the listener it reports to, the unit's configuration and the auction result; the
 * default renderer uses only the first two.
 */
package org.prebid.mobile.api.rendering.pluginrenderer;

import android.content.Context;

import org.prebid.mobile.api.rendering.PrebidMobileInterstitialControllerInterface;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialControllerListener;

/**
 * Creates the interstitial controller for a bid response; null when it can't.
 */
public interface PrebidMobilePluginRenderer {

    PrebidMobileInterstitialControllerInterface b(Context context, InterstitialControllerListener listener,
                                                  AdUnitConfiguration adUnitConfiguration, BidResponse bidResponse);
}
