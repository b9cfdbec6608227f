package org.prebid.mobile.rendering.bidding.display;

import java.util.HashMap;
import java.util.Map;

import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

/**
 * Responses kept per slot for the dynamic floor.
 */
public class BidResponseCacheManager {

    private static final BidResponseCacheManager instance = new BidResponseCacheManager();

    private final Map<String, BidResponse> responses = new HashMap<>();

    public static BidResponseCacheManager a() {
        return instance;
    }

    public synchronized void c(String slotUuid, BidResponse bidResponse) {
        responses.put(slotUuid, bidResponse);
    }

    /**
     * Hands back and removes the slot's response when it has not expired and its price meets the
     * floor; null otherwise.
     */
    public synchronized BidResponse b(String slotUuid, double floorPrice) {
        final BidResponse bidResponse = responses.get(slotUuid);
        if (bidResponse == null || bidResponse.q() || bidResponse.j() < floorPrice) {
            return null;
        }
        responses.remove(slotUuid);
        return bidResponse;
    }
}
