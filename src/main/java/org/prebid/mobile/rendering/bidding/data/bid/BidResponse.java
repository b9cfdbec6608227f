/*
 * Parses the auction server's JSON into the bids that carry targeting, each tagged with its seat.
 * Every other answer comes from the cheapest of them via m(): price, video type, renderer name and
 * version, pass-through and expiry. y() splits the result into single-bid responses that keep the
 * original creation time, so their expiry clock does not restart. A malformed response keeps the
 * bids parsed before the error and sets o(). a() fires each seat's imp URL at most once per
 * response object.
 */
package org.prebid.mobile.rendering.bidding.data.bid;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.prebid.mobile.LogUtil;
import org.prebid.mobile.rendering.bidding.events.EventsNotifier;
import org.prebid.mobile.rendering.models.openrtb.bidRequests.MobileSdkPassThrough;

/**
 * A parsed OpenRTB bid response. The winning bids are those with a non-empty ext.prebid.targeting;
 * m() is the lowest-priced of them.
 */
public class BidResponse {

    private static final String TAG = "BidResponse";

    public enum Strategy {
        DYNAMIC_FLOOR,
        TRADITIONAL_WATERFALL
    }

    /**
     * Set at parse time; q() measures a bid's age from this moment.
     */
    private final long creationTime;
    private final List<Bid> winningBids = new ArrayList<>();
    private final Set<String> impressionSeats = new HashSet<>();
    private boolean hasParseError;
    private Strategy strategy;

    public BidResponse(String response) {
        creationTime = System.currentTimeMillis();
        try {
            final JSONArray seatbids = new JSONObject(response).optJSONArray("seatbid");
            // A missing seatbid or bid array reads as empty, while a non-object entry throws and
            // ends parsing at that point.
            for (int i = 0; seatbids != null && i < seatbids.length(); i++) {
                final JSONObject seatbid = seatbids.getJSONObject(i);
                final JSONArray bids = seatbid.optJSONArray("bid");
                for (int j = 0; bids != null && j < bids.length(); j++) {
                    final Bid bid = new Bid(bids.getJSONObject(j), seatbid.optString("seat", null));
                    // Bids without targeting are not kept at all, so they never count toward
                    // price, renderer, expiry or impressions.
                    if (!bid.m().p().isEmpty()) {
                        winningBids.add(bid);
                    }
                }
            }
        } catch (JSONException exception) {
            hasParseError = true;
            LogUtil.d(TAG, "Failed to parse bid response: " + exception.getMessage());
        }
    }

    /**
     * Used only by y(); the single bid is added without the targeting check because it was already
     * a winner.
     */
    private BidResponse(Bid bid, long creationTime) {
        this.creationTime = creationTime;
        winningBids.add(bid);
    }

    public boolean o() {
        return hasParseError;
    }

    public Bid m() {
        Bid lowest = null;
        for (Bid bid : winningBids) {
            // Strict less-than keeps the first of equal prices: for prices 2.0, 1.5, 1.5 the
            // second bid is returned.
            if (lowest == null || bid.getPrice() < lowest.getPrice()) {
                lowest = bid;
            }
        }
        return lowest;
    }

    public double j() {
        final Bid bid = m();
        // Returns 0 when nothing won, so a cache floor above 0 rejects an empty response, while a
        // floor of 0 lets it through.
        return bid == null ? 0 : bid.getPrice();
    }

    /**
     * One response per winning bid, each holding that bid alone.
     */
    public List<BidResponse> y() {
        final List<BidResponse> responses = new ArrayList<>();
        for (Bid bid : winningBids) {
            responses.add(new BidResponse(bid, creationTime));
        }
        return responses;
    }

    public boolean s() {
        final Bid bid = m();
        // Only the exact type string video counts; any other type, or none, is treated as
        // non-video.
        return bid != null && "video".equals(bid.m().getType());
    }

    public String h() {
        final Bid bid = m();
        return bid == null ? null : bid.getExt().optString("rendererName", null);
    }

    public String i() {
        final Bid bid = m();
        return bid == null ? null : bid.getExt().optString("rendererVersion", null);
    }

    public MobileSdkPassThrough f() {
        final Bid bid = m();
        final JSONObject passThrough = bid == null ? null : bid.getExt().optJSONObject("passthrough");
        return passThrough == null ? null : new MobileSdkPassThrough(passThrough);
    }

    /**
     * Expired once older than the winning bid's exp seconds; a bid without exp does not expire.
     */
    public boolean q() {
        final Bid bid = m();
        // Example: with exp 30, a response 31000 ms old gives 31000 > 30000 and is expired, while
        // one exactly 30000 ms old is still valid.
        return bid != null && bid.getExp() > 0
                && System.currentTimeMillis() - creationTime > bid.getExp() * 1000;
    }

    public void x(Strategy strategy) {
        this.strategy = strategy;
    }

    /**
     * Records the impression of the seat's bid: its imp event URL is requested once.
     */
    public void a(String seat) {
        // Only the first winning bid from the matching seat is looked at. The seat is recorded
        // only when a bid matches, so an unknown seat fires nothing and a repeat call fires
        // nothing. A null seat matches a bid whose seat was absent.
        for (Bid bid : winningBids) {
            if (Objects.equals(bid.f(), seat)) {
                if (impressionSeats.add(seat)) {
                    // A missing imp URL becomes null, which sendEvent ignores, yet the seat still
                    // counts as recorded.
                    EventsNotifier.sendEvent(bid.m().e().optString("imp", null));
                }
                return;
            }
        }
    }
}
