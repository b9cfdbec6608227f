/*
 * Drives AdChainInterstitialController, which serves several winning bids as views of one
 * interstitial. The first test follows loading, a click, two closes and the tracking requests the
 * server receives. The second test checks which show attempts fail and what onDestroy leaves
 * reported. The last test feeds a BidResponse straight to a controller and records listener calls
 * to see when the chain counts as loaded.
 */
package com.applovin.mediation.adapters.ascendxdynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import auction.AuctionServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.display.AdChainInterstitialController;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialControllerListener;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialChainTest {

    private AuctionServer server;

    @After
    public void tearDown() {
        // Every test here starts a server, so no null check is needed.
        server.stop();
    }

    @Test
    public void loadsShowsAndClosesTwoViewsAsOneInterstitial() throws Exception {
        server = AuctionServer.start(Arrays.asList(new AuctionServer.Offer("alpha", 1.5, false),
                new AuctionServer.Offer("beta", 1.2, true)), 0);
        final TestSupport max = new TestSupport(server.url());
        max.loadInterstitial("ad_unit_id", "chain-slot", "floor_price", "1.0", "fetch", "true");
        assertTrue(max.awaitCall("onInterstitialAdLoaded"));
        max.adapter.showInterstitialAd(null, max.activity, null);
        // Two close presses are needed because each closes one of the two views, yet only one
        // onInterstitialAdHidden is expected. The expected list also puts the click before the
        // display callback.
        TestSupport.tapCreative();
        TestSupport.pressClose();
        TestSupport.pressClose();
        assertEquals(Arrays.asList("init INITIALIZED_SUCCESS", "onInterstitialAdLoaded", "onInterstitialAdClicked",
                "onInterstitialAdDisplayed", "onInterstitialAdHidden"), max.calls);
        // Impression requests arrive asynchronously and are awaited first. The other tracking hits
        // are then counted directly, two of each, one per bid.
        assertTrue(TestSupport.awaitHits(server, "GET /events/imp", 2));
        assertEquals(2, server.received("GET /events/win").size());
        assertEquals(2, server.received("GET /events/nurl").size());
        // ${AUCTION_PRICE} in beta's nurl becomes String.valueOf(1.2), which is "1.2".
        assertTrue(server.received("GET /events/nurl?seat=beta").get(0).endsWith("&price=1.2"));
        assertEquals(2, server.received("GET /events/load").size());
    }

    @Test
    public void showFailsAfterAFailedLoadWhenExpiredAndAfterDestroy() throws Exception {
        final AuctionServer.Offer offer = new AuctionServer.Offer("alpha", 1.5, false);
        // An exp of 1, together with the 1100 ms sleep below, lets the loaded ad expire before it
        // is shown.
        offer.exp = 1;
        server = AuctionServer.start(List.of(offer), 0);
        final TestSupport max = new TestSupport(server.url());
        // With fetch false and nothing kept for this slot, the load gives no fill. The show that
        // follows is expected to fail with failedToShowAd.
        max.loadInterstitial("ad_unit_id", "empty-slot", "floor_price", "1.0", "fetch", "false");
        max.adapter.showInterstitialAd(null, max.activity, null);
        max.loadInterstitial("ad_unit_id", "expiry-slot", "floor_price", "1.0", "fetch", "true");
        // Four calls are expected at this point: init, no fill, display failed and loaded.
        assertTrue(TestSupport.await(() -> max.calls.size() == 4));
        Thread.sleep(1100);
        max.adapter.showInterstitialAd(null, max.activity, null);
        // Raising exp keeps the next load from expiring before the destroy step.
        offer.exp = 300;
        max.loadInterstitial("ad_unit_id", "destroy-slot", "floor_price", "1.0", "fetch", "true");
        assertTrue(TestSupport.await(() -> max.calls.size() == 6));
        // A destroyed controller shows nothing and, its listener cleared, reports nothing.
        max.adapter.onDestroy();
        max.adapter.showInterstitialAd(null, max.activity, null);
        assertEquals(Arrays.asList("init INITIALIZED_SUCCESS", "onInterstitialAdLoadFailed " + TestSupport.code(MaxAdapterErrors.noFill()),
                "onInterstitialAdDisplayFailed " + TestSupport.code(MaxAdapterErrors.failedToShowAd("")), "onInterstitialAdLoaded",
                "onInterstitialAdDisplayFailed " + TestSupport.code(MaxAdapterErrors.adExpired()), "onInterstitialAdLoaded"), max.calls);
    }

    @Test
    public void oneLoadedViewIsEnoughAndNoneIsAFailure() throws Exception {
        server = AuctionServer.start(List.of(), 0);
        final TestSupport max = new TestSupport(server.url());
        final String loaded = "{'seat':'a','bid':[{'id':'1','price':1,'adm':'<p>ad</p>','ext':{'prebid':{'targeting':{'hb_pb':'1'}}}}]}";
        final String empty = "{'seat':'b','bid':[{'id':'2','price':2,'ext':{'prebid':{'targeting':{'hb_pb':'2'}}}}]}";
        // Only seat a carries adm. A chain with a seat a view is expected to become ready, and one
        // with only seat b is expected to fail.
        assertEquals(List.of("onInterstitialReadyForDisplay"), load(max, "{'seatbid':[" + loaded + "," + empty + "]}"));
        assertEquals(List.of("onInterstitialFailedToLoad"), load(max, "{'seatbid':[" + empty + "]}"));
    }

    private static List<String> load(TestSupport max, String response) throws Exception {
        final List<String> calls = new ArrayList<>();
        // The proxy records each listener method's name in call order.
        final AdChainInterstitialController controller = new AdChainInterstitialController(max.activity,
                (InterstitialControllerListener) Proxy.newProxyInstance(InterstitialChainTest.class.getClassLoader(),
                        new Class<?>[]{InterstitialControllerListener.class}, (proxy, method, args) -> calls.add(method.getName())));
        controller.b(new AdUnitConfiguration(), new BidResponse(response));
        // The result of await is not checked. If no callback arrives, the empty list fails the
        // caller's assertEquals.
        TestSupport.await(() -> !calls.isEmpty());
        return calls;
    }
}
