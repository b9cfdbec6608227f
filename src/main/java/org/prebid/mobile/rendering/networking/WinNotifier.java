package org.prebid.mobile.rendering.networking;

import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.events.EventsNotifier;

/**
 * Sends the win notices of a response's winning bid: its nurl and its win event, with
 * ${AUCTION_PRICE} replaced by the price.
 */
public class WinNotifier {

    public void m(BidResponse bidResponse, Runnable callback) {
        final Bid bid = bidResponse.m();
        if (bid != null) {
            final String price = String.valueOf(bid.getPrice());
            for (String url : new String[]{bid.getNurl(), bid.m().e().optString("win", null)}) {
                if (url != null) {
                    EventsNotifier.sendEvent(url.replace("${AUCTION_PRICE}", price));
                }
            }
        }
        callback.run();
    }
}
