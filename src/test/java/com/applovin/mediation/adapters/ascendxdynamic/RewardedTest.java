/*
 * Checks how a bid's reward reaches the mediation listener for a rewarded load and show: once for
 * a two-view chain whose bids both carry coins and 5, and as an empty label with 0 when the bid
 * carries no reward.
 */
package com.applovin.mediation.adapters.ascendxdynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import auction.AuctionServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardedTest {

    private AuctionServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theBidsRewardReachesMaxOnce() throws Exception {
        server = AuctionServer.start(AuctionServer.Offer.parse("alpha:1.5:html:coins:5,beta:1.2:video:coins:5"), 0);
        // Both bids carry coins and 5, yet onUserRewarded is expected once, before
        // onRewardedAdDisplayed.
        assertEquals(Arrays.asList("init INITIALIZED_SUCCESS", "onRewardedAdLoaded", "onUserRewarded coins:5",
                "onRewardedAdDisplayed", "onRewardedAdHidden"), showRewarded(2));
    }

    @Test
    public void aBidWithoutRewardGivesAnEmptyReward() throws Exception {
        server = AuctionServer.start(List.of(new AuctionServer.Offer("alpha", 1.5, false)), 0);
        // Here the reward arrives after the display callback, with an empty label and amount 0.
        assertEquals(Arrays.asList("init INITIALIZED_SUCCESS", "onRewardedAdLoaded", "onRewardedAdDisplayed",
                "onUserRewarded :0", "onRewardedAdHidden"), showRewarded(1));
    }

    /**
     * Presses close once per view. The slot id includes the view count, so the two tests use
     * different ad units.
     */
    private List<String> showRewarded(int views) {
        final TestSupport max = new TestSupport(server.url());
        max.loadRewarded("ad_unit_id", "rewarded-slot-" + views, "floor_price", "1.0", "fetch", "true");
        assertTrue(max.awaitCall("onRewardedAdLoaded"));
        max.adapter.showRewardedAd(null, max.activity, null);
        for (int i = 0; i < views; i++) {
            TestSupport.pressClose();
        }
        return max.calls;
    }
}
