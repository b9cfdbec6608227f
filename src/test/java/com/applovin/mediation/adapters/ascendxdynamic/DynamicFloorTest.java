/*
 * Checks that a response fetched under a floor it does not meet is kept and served by a later load
 * with a lower floor and fetch false. It also checks that this happens only once and without a
 * second auction request.
 */
package com.applovin.mediation.adapters.ascendxdynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import auction.AuctionServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DynamicFloorTest {

    @Test
    public void aResponseBelowTheFloorIsServedLaterFromTheCache() throws Exception {
        // With a single bid at 1.5, a floor of 2.0 fails first, and the same slot with floor 1.0
        // then loads.
        final AuctionServer server = AuctionServer.start(List.of(new AuctionServer.Offer("alpha", 1.5, false)), 0);
        final TestSupport max = new TestSupport(server.url());
        final String noFill = "onInterstitialAdLoadFailed " + TestSupport.code(MaxAdapterErrors.noFill());
        max.loadInterstitial("ad_unit_id", "floor-cache-slot", "floor_price", "2.0", "fetch", "true");
        assertTrue(max.awaitCall(noFill));
        max.loadInterstitial("ad_unit_id", "floor-cache-slot", "floor_price", "1.0", "fetch", "false");
        assertTrue(max.awaitCall("onInterstitialAdLoaded"));
        max.loadInterstitial("ad_unit_id", "floor-cache-slot", "floor_price", "1.0", "fetch", "false");
        // The third load ends in no fill, so the earlier response is served once. The count below
        // shows that no new auction request went out.
        assertEquals(Arrays.asList("init INITIALIZED_SUCCESS", noFill, "onInterstitialAdLoaded", noFill), max.calls);
        assertEquals(1, server.received("POST /openrtb2/auction").size());
        server.stop();
    }
}
