/*
 * Builds the errors handed to MAX. Each factory pairs a MAX error category with its own fixed
 * mediated network code, from 1 to 9, so failures can be told apart in reporting. Configuration,
 * no-fill and expiry errors carry fixed text, while the controller, load and show errors pass on
 * whatever message the caller gives. Each call returns a new instance.
 */
package com.applovin.mediation.adapters.ascendxdynamic;

import com.applovin.mediation.adapter.MaxAdapterError;

/**
 * The errors the managers report to MAX, each with its own mediated network code and message.
 */
final class MaxAdapterErrors {

    static MaxAdapterError noFill() {
        return new MaxAdapterError(MaxAdapterError.NO_FILL, 1, "No fill");
    }

    static MaxAdapterError invalidServerParameters() {
        return new MaxAdapterError(MaxAdapterError.INVALID_CONFIGURATION, 2, "Missing custom parameters");
    }

    static MaxAdapterError emptyAdUnitId() {
        return new MaxAdapterError(MaxAdapterError.INVALID_CONFIGURATION, 3, "Empty ad_unit_id");
    }

    static MaxAdapterError emptyOrInvalidFloorPrice() {
        return new MaxAdapterError(MaxAdapterError.INVALID_CONFIGURATION, 4, "Empty or invalid floor_price");
    }

    static MaxAdapterError invalidFetchFlag() {
        return new MaxAdapterError(MaxAdapterError.INVALID_CONFIGURATION, 5, "Invalid fetch flag");
    }

    /**
     * Uses code 6 under INTERNAL_ERROR, unlike load failures, which get code 7 under UNSPECIFIED.
     */
    static MaxAdapterError interstitialControllerError(String message) {
        return new MaxAdapterError(MaxAdapterError.INTERNAL_ERROR, 6, message);
    }

    static MaxAdapterError failedToLoadAd(String message) {
        return new MaxAdapterError(MaxAdapterError.UNSPECIFIED, 7, message);
    }

    static MaxAdapterError failedToShowAd(String message) {
        return new MaxAdapterError(MaxAdapterError.AD_DISPLAY_FAILED, 8, message);
    }

    static MaxAdapterError adExpired() {
        return new MaxAdapterError(MaxAdapterError.AD_EXPIRED, 9, "Ad expired");
    }
}
