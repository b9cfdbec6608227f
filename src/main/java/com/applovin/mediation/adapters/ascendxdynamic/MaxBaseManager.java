/*
 * Shared base for the interstitial and rewarded managers, holding the steps both take to turn MAX
 * custom parameters into a Prebid bid and route the result. Subclasses parse the custom Bundle
 * with bundleToHashMap, then read the floor and fetch flag, then try populateBidResponseFromCache.
 * On a miss they give createBidRequestListener to a BidLoader. Its result reaches either their
 * success callback or their onAdLoadFailed override, which calls back into onAdLoadFailed here.
 * The class keeps no fields besides TAG.
 */
package com.applovin.mediation.adapters.ascendxdynamic;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

import org.prebid.mobile.MediationMetadata;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.logging.RemoteLogger;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.display.BidResponseCacheManager;
import org.prebid.mobile.rendering.bidding.listeners.BidRequesterListener;

public abstract class MaxBaseManager {

    /**
     * Used in onAdLoadFailed; the subclasses' private TAG fields hide this one rather than replace
     * it, so that method always passes this value.
     */
    protected static final String TAG = "MaxBaseManager";

    /*
     * Protected
     */
    protected BidRequesterListener createBidRequestListener(final String slotUuid, final double maxFloorPrice,
                                                            final @NonNull OnRequestSuccess onRequestSuccess, final @NonNull OnLoadFailure onLoadFailed)
    {
        return new BidRequesterListener() {
            @Override
            public void onFetchCompleted(final BidResponse bidResponse) {
                // A null response or a null m() counts as no fill and is never cached. Past that,
                // the floor test is strict: with a floor of 1.0, a j() of exactly 1.0 reaches
                // onRequestSuccess, while 0.8 does not.
                if (bidResponse == null || bidResponse.m() == null) {
                    onLoadFailed.run(MaxAdapterErrors.noFill(), slotUuid, bidResponse);
                    return;
                }
                // Bids below the floor are cached for later and reported as no fill
                if (bidResponse.j() < maxFloorPrice) {
                    bidResponse.x(BidResponse.Strategy.DYNAMIC_FLOOR);
                    BidResponseCacheManager.a().c(slotUuid, bidResponse);
                    onLoadFailed.run(MaxAdapterErrors.noFill(), slotUuid, bidResponse);
                    return;
                }
                bidResponse.x(BidResponse.Strategy.TRADITIONAL_WATERFALL);
                onRequestSuccess.run(bidResponse);
            }

            @Override
            public void onError(final AdException adException) {
                onLoadFailed.run(MaxAdapterErrors.failedToLoadAd("Fetch ad error: " + adException.getMessage()), slotUuid, null);
            }
        };
    }

    protected MediationMetadata createMediationMetadata() {
        return new MediationMetadata("AppLovin",
                AppLovinSdk.VERSION, "1.13.0");
    }

    /**
     * A missing "fetch" entry is false; otherwise parseBoolean gives true only for "true" in any
     * letter case, so "yes" or "1" are false.
     */
    protected Boolean getFetchFlag(final Map<String, String> parameters) {
        final String fetchParam = parameters.get("fetch");

        if (fetchParam == null) {
            return Boolean.FALSE;
        }

        try {
            return Boolean.parseBoolean(fetchParam);
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Null for an absent, blank or non-numeric "floor_price": "0.25" gives 0.25, while "abc" gives
     * null.
     */
    protected Double getFloorPrice(final Map<String, String> parameters) {
        final String floorPriceParam = parameters.get("floor_price");

        if (floorPriceParam == null || floorPriceParam.trim().isEmpty()) {
            return null;
        }

        try {
            return Double.parseDouble(floorPriceParam);
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Falls back to the slot UUID when MAX supplies a null or empty ad unit id.
     */
    @NonNull
    protected String getMediationAdUnitId(final @NonNull MaxAdapterResponseParameters parameters, final @NonNull String slotUuid) {
        final String adUnitId = parameters.getAdUnitId();
        if (TextUtils.isEmpty(adUnitId)) return slotUuid;
        return adUnitId;
    }

    protected void onAdLoadFailed(final MaxAdapterError adapterError, final String slotUuid,
                                  BidResponse bidResponse) {
        // No-fill is matched by error code and skips the remote log, so only other errors are
        // logged remotely.
        if (adapterError.getMediatedNetworkErrorCode() != MaxAdapterErrors.noFill().getMediatedNetworkErrorCode()) {
            final AdException adException = new AdException(TAG, adapterError.getMediatedNetworkErrorMessage());
            RemoteLogger.getInstance().logLoadFailure(adException, slotUuid, bidResponse);
        }
    }

    /**
     * Callers treat a non-null result as a usable bid and then skip both the fetch flag and any
     * request.
     */
    protected BidResponse populateBidResponseFromCache(final String slotUuid, final double maxFloorPrice) {
        return BidResponseCacheManager.a().b(slotUuid, maxFloorPrice);
    }

    /**
     * Null and empty Bundles both give null, which callers report as invalid server parameters;
     * null values are dropped and the rest are stringified, so an Integer 5 becomes "5".
     */
    @Nullable
    protected static HashMap<String, String> bundleToHashMap(@Nullable Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        if (!bundle.isEmpty()) {
            for (String key : bundle.keySet()) {
                final Object value = bundle.get(key);
                if (value != null) {
                    map.put(key, value.toString());
                }
            }
        } else {
            return null;
        }
        return map;
    }

    /*
     * Interfaces
     */
    protected interface OnRequestSuccess {
        void run(final @NonNull BidResponse bidResponse);
    }

    /**
     * Shaped like onAdLoadFailed so subclasses can pass this::onAdLoadFailed; fetch errors pass a
     * null bid.
     */
    protected interface OnLoadFailure {
        void run(final MaxAdapterError adapterError, final String slotUuid,
                 BidResponse bidResponse);
    }
}
