package org.prebid.mobile.api.rendering;

import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

/**
 * What a renderer hands the managers: a() the loaded ad expired, b() load, show(), destroy().
 */
public interface PrebidMobileInterstitialControllerInterface {

    boolean a();

    void b(AdUnitConfiguration adUnitConfiguration, BidResponse bidResponse);

    void show();

    void destroy();
}
