/*
 * Receives BidLoader's result: the parsed response, even one that failed to parse, or an
 * AdException for a build, network or server failure.
 */
package org.prebid.mobile.rendering.bidding.listeners;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

public interface BidRequesterListener {

    void onFetchCompleted(BidResponse bidResponse);

    void onError(AdException adException);
}
