package com.applovin.mediation.adapters.ascendxdynamic;

import auction.AuctionServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's example, kept out of the default test run: it starts the auction stand-in with the
 * bids given as -Dbids, then plays MAX and the user. It creates and initializes the adapter, loads
 * and shows an interstitial and a rewarded ad with -Dad_unit_id, -Dfloor_price and -Dfetch, presses
 * each close button, and prints every MAX callback; the stand-in prints what it receives.
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterExample {

    @Test
    public void run() throws Exception {
        final AuctionServer server = AuctionServer.start(AuctionServer.Offer.parse(
                System.getProperty("bids", "alpha:1.50:html:coins:10,beta:1.20:video:coins:10")), 0);
        final TestSupport max = new TestSupport(server.url());
        final String[] parameters = {"ad_unit_id", System.getProperty("ad_unit_id", "example-slot"),
                "floor_price", System.getProperty("floor_price", "1.00"), "fetch", System.getProperty("fetch", "true")};
        max.loadInterstitial(parameters);
        play(max, "onInterstitialAdLoad", () -> max.adapter.showInterstitialAd(null, max.activity, null));
        max.loadRewarded(parameters);
        play(max, "onRewardedAdLoad", () -> max.adapter.showRewardedAd(null, max.activity, null));
        Thread.sleep(500);
        TestSupport.await(() -> true);
        max.calls.forEach(call -> System.out.println("MAX callback: " + call));
        server.stop();
    }

    private static void play(TestSupport max, String loadCallback, Runnable show) {
        TestSupport.await(() -> max.calls.stream().anyMatch(call -> call.startsWith(loadCallback)));
        if (max.calls.contains(loadCallback + "ed")) {
            show.run();
            while (ShadowDialog.getLatestDialog().isShowing()) {
                TestSupport.pressClose();
            }
        }
    }
}
