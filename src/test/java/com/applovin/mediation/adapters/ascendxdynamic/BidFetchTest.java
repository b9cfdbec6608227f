/*
 * Exercises the bid fetch against a local AuctionServer. One test runs a BidLoader directly, then
 * checks the parsed response and, through the server's log of received requests, the OpenRTB
 * request it sent. Adapter-level loads check the floor boundary and a fetch to a path the server
 * does not serve. responseRules parses handwritten JSON with no server to check bid selection,
 * parse errors and renderer lookup.
 */
package com.applovin.mediation.adapters.ascendxdynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import auction.AuctionServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prebid.mobile.Host;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.api.data.AdFormat;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRegister;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.listeners.BidRequesterListener;
import org.prebid.mobile.rendering.bidding.loader.BidLoader;
import org.prebid.mobile.rendering.models.AdPosition;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BidFetchTest {

    private AuctionServer server;

    /**
     * responseRules never starts a server, so the field can still be null here.
     */
    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void loaderSendsTheRequestAndParsesTheWinningBids() throws Exception {
        // The two offers differ in seat, price and the third argument. The asserts below expect
        // beta at 0.9 from m() even though alpha offers 2.0, so the choice there is not by highest
        // price alone.
        server = AuctionServer.start(Arrays.asList(new AuctionServer.Offer("alpha", 2.0, false),
                new AuctionServer.Offer("beta", 0.9, true)), 0);
        // These PrebidMobile settings are process-wide; the publisher id check below compares the
        // request against them.
        PrebidMobile.setPrebidServerAccountId("account-1");
        PrebidMobile.setPrebidServerHost(new Host(server.url()));
        final AdUnitConfiguration configuration = new AdUnitConfiguration();
        configuration.b0("fetch-slot");
        configuration.U(EnumSet.of(AdFormat.INTERSTITIAL));
        configuration.V(AdPosition.FULLSCREEN);
        configuration.o0(true);
        configuration.f0("{\"ext\":{\"bidfloor\":0.5}}");
        configuration.d0("max-unit");
        // The listener stores either a BidResponse or an AdException, and the test polls for
        // whichever arrives first from outside the listener's thread.
        final AtomicReference<Object> outcome = new AtomicReference<>();
        new BidLoader(configuration, new BidRequesterListener() {
            @Override
            public void onFetchCompleted(BidResponse bidResponse) {
                outcome.set(bidResponse);
            }

            @Override
            public void onError(AdException adException) {
                outcome.set(adException);
            }
        }).p();
        assertTrue(TestSupport.await(() -> outcome.get() != null));
        // If the fetch reported an AdException instead, this cast throws ClassCastException and
        // the test fails there.
        final BidResponse response = (BidResponse) outcome.get();
        assertEquals("beta", response.m().f());
        assertEquals(0.9, response.j(), 0);
        assertTrue(response.s());
        assertEquals(2, response.y().size());
        assertEquals("alpha", response.y().get(0).m().f());
        // Each received entry starts with the method and path; splitting with a limit of 3 keeps
        // the JSON body whole even though it contains spaces.
        final JSONObject request = new JSONObject(server.received("POST /openrtb2/auction").get(0).split(" ", 3)[2]);
        final JSONObject imp = request.getJSONArray("imp").getJSONObject(0);
        assertEquals("account-1", request.getJSONObject("app").getJSONObject("publisher").getString("id"));
        assertEquals("max-unit", imp.getString("tagid"));
        assertEquals(1, imp.getInt("rwdd"));
        // 7 is AdPosition.FULLSCREEN's value.
        assertEquals(7, imp.getJSONObject("banner").getInt("pos"));
        assertEquals("fetch-slot", imp.getJSONObject("ext").getJSONObject("prebid").getJSONObject("storedrequest").getString("id"));
        // The 0.5 comes from the ext JSON string passed to the configuration above.
        assertEquals(0.5, imp.getJSONObject("ext").getDouble("bidfloor"), 0);
        // The checked value is the request id with "-alpha" appended, so removing that suffix must
        // give the id back.
        assertEquals(request.getString("id"), response.y().get(0).m().m().n().replace("-alpha", ""));
    }

    @Test
    public void aBidAtTheFloorIsServedAndOneBelowIsNoFill() throws Exception {
        // With one bid at 0.9, a floor of exactly 0.9 is expected to load and a floor of 0.91 to
        // give no fill. The two distinct ad unit ids keep the two loads apart.
        server = AuctionServer.start(List.of(new AuctionServer.Offer("alpha", 0.9, false)), 0);
        final TestSupport max = new TestSupport(server.url());
        max.loadInterstitial("ad_unit_id", "floor-slot-1", "floor_price", "0.9", "fetch", "true");
        assertTrue(max.awaitCall("onInterstitialAdLoaded"));
        max.loadInterstitial("ad_unit_id", "floor-slot-2", "floor_price", "0.91", "fetch", "true");
        assertTrue(max.awaitCall("onInterstitialAdLoadFailed " + TestSupport.code(MaxAdapterErrors.noFill())));
    }

    @Test
    public void aFetchErrorIsALoadFailure() throws Exception {
        server = AuctionServer.start(List.of(), 0);
        // The server does not serve the /missing path, so the fetch gets an error response. That
        // response is expected to surface as failedToLoadAd.
        final TestSupport max = new TestSupport(server.base() + "/missing");
        max.loadRewarded("ad_unit_id", "error-slot", "floor_price", "0.1", "fetch", "true");
        assertTrue(max.awaitCall("onRewardedAdLoadFailed " + TestSupport.code(MaxAdapterErrors.failedToLoadAd(""))));
    }

    @Test
    public void responseRules() {
        // org.json accepts single-quoted strings. Only seat b carries ext.prebid.targeting.hb_pb,
        // and the asserts expect it alone in y() and from m().
        final BidResponse response = new BidResponse("{'seatbid':[{'seat':'a','bid':[{'price':0.1}]},"
                + "{'seat':'b','bid':[{'price':3,'ext':{'prebid':{'targeting':{'hb_pb':'3'}}}}]}]}");
        assertEquals("b", response.m().f());
        assertEquals(1, response.y().size());
        assertEquals(0, response.m().c().length);
        // Text that is not JSON is expected to set o() rather than throw.
        assertTrue(new BidResponse("not json").o());
        assertNull(new BidResponse("{'seatbid':[]}").m());
        assertNotNull(PrebidMobilePluginRegister.a().b(response));
        // A bid naming 'Other' in ext.rendererName is expected to find no renderer, unlike the
        // default bid above.
        assertNull(PrebidMobilePluginRegister.a().b(new BidResponse("{'seatbid':[{'bid':[{'price':1,"
                + "'ext':{'rendererName':'Other','prebid':{'targeting':{'hb_pb':'1'}}}}]}]}")));
    }
}
