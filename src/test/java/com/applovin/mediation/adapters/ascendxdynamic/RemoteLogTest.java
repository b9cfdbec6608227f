/*
 * Checks what reaches the server's POST /logs/error endpoint. A parameter failure during load is
 * posted with stage LOAD, the ad unit, the account and the message. A host without the auction
 * path, a no fill and a show failure for an invalid bid send nothing, while a later show failure
 * is posted with stage SHOW.
 */
package com.applovin.mediation.adapters.ascendxdynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import auction.AuctionServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prebid.mobile.Host;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.logging.RemoteLogger;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteLogTest {

    private AuctionServer server;

    @Before
    public void setUp() throws Exception {
        // No offers are needed, because only the log endpoint is used.
        server = AuctionServer.start(List.of(), 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aLoadFailureIsPostedToTheErrorLog() throws Exception {
        final TestSupport max = new TestSupport(server.url());
        // An empty floor_price fails the load before any fetch, which produces the LOAD entry
        // checked below.
        max.loadRewarded("ad_unit_id", "log-slot", "floor_price", "");
        assertTrue(TestSupport.awaitHits(server, "POST /logs/error", 1));
        final JSONObject log = new JSONObject(server.received("POST /logs/error").get(0).split(" ", 3)[2]);
        assertEquals("LOAD", log.getString("errorStage"));
        assertEquals("log-slot", log.getString("adUnitId"));
        assertEquals("account-1", log.getString("accountId"));
        assertEquals("MaxBaseManager: Empty or invalid floor_price", log.getString("errorMessage"));
    }

    @Test
    public void noFillInvalidBidsAndAServerWithoutTheAuctionPathSendNothing() throws Exception {
        // The host points at /other, so this failed load is expected to post nothing.
        final TestSupport max = new TestSupport(server.base() + "/other");
        max.loadInterstitial("ad_unit_id", "log-slot", "floor_price", "");
        // Only after this switch can later failures be posted; the no-fill load that follows is
        // still expected to post nothing.
        PrebidMobile.setPrebidServerHost(new Host(server.url()));
        max.loadInterstitial("ad_unit_id", "log-slot", "floor_price", "1.0", "fetch", "false");
        // A show failure with the message "Bid invalid" is expected to be skipped, and the one
        // with "last" to be posted.
        RemoteLogger.getInstance().logShowFailure(new AdException("Render", "Bid invalid"), "log-slot", null);
        RemoteLogger.getInstance().logShowFailure(new AdException("Render", "last"), "log-slot", null);
        assertTrue(TestSupport.awaitHits(server, "POST /logs/error", 1));
        // The "POST /" prefix matches every POST, so exactly one POST of any kind reached the
        // server, and it is the SHOW entry.
        assertEquals(1, server.received("POST /").size());
        assertEquals("SHOW", new JSONObject(server.received("POST /").get(0).split(" ", 3)[2]).getString("errorStage"));
    }
}
