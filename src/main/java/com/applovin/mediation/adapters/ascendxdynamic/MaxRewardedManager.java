/*
 * Loads and shows a rewarded ad through the same Prebid flow as the interstitial manager,
 * differing in an extra o0(true) setting on the configuration and in reward handling. The public
 * loadAd stores the MAX rewarded listener and validates slot and floor. It then takes a cached bid
 * or, when the fetch flag is true, fetches one, and a usable bid is rendered on the UI thread into
 * interstitialController. Controller events map to rewarded MAX callbacks, and a reward event
 * reads the Reward from the configuration and passes it on as a MaxReward. showAd and destroy need
 * a controller from a finished load.
 */
package com.applovin.mediation.adapters.ascendxdynamic;

import android.app.Activity;
import android.text.TextUtils;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;

import org.prebid.mobile.api.data.AdFormat;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.PrebidMobileInterstitialControllerInterface;
import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRegister;
import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRenderer;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.logging.RemoteLogger;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialControllerListener;
import org.prebid.mobile.rendering.bidding.loader.BidLoader;
import org.prebid.mobile.rendering.interstitial.rewarded.Reward;
import org.prebid.mobile.rendering.models.AdPosition;

public class MaxRewardedManager extends MaxBaseManager {

    private static final String TAG = "MaxRewardedManager";

    /*
     * Members
     */
    private PrebidMobileInterstitialControllerInterface interstitialController;
    /**
     * Neither field is annotated, but both start null: maxListener until the public loadAd and
     * interstitialController until a renderer builds one.
     */
    private MaxRewardedAdapterListener maxListener;

    /*
     * Public
     */
    public void loadAd(final MaxAdapterResponseParameters parameters, final Activity activity,
                       final MaxRewardedAdapterListener listener)
    {
        // Stored first so that parameter validation failures in the private loadAd reach this
        // listener.
        maxListener = listener;
        loadAd(parameters, activity);
    }

    /**
     * A missing controller reports failedToShowAd, a controller whose a() is true reports
     * adExpired, and only otherwise is show() called.
     */
    public void showAd() {
        if (interstitialController != null) {
            if (interstitialController.a()) {
                if (maxListener != null) {
                    maxListener.onRewardedAdDisplayFailed(MaxAdapterErrors.adExpired());
                }
            } else {
                interstitialController.show();
            }
        } else {
            if (maxListener != null) {
                maxListener.onRewardedAdDisplayFailed(MaxAdapterErrors
                        .failedToShowAd("InterstitialController is null"));
            }
        }
    }

    public void destroy() {
        // Destroys the controller but leaves both fields set.
        if (interstitialController != null) {
            interstitialController.destroy();
        }
    }

    @Override
    protected void onAdLoadFailed(final MaxAdapterError adapterError, final String slotUuid,
                                  BidResponse bidResponse)
    {
        // Remote logging in the base runs first and skips no-fill codes; then the listener, if
        // set, gets the same error.
        super.onAdLoadFailed(adapterError, slotUuid, bidResponse);
        if (maxListener != null) {
            maxListener.onRewardedAdLoadFailed(adapterError);
        }
    }

    /*
     * Private
     */
    private void loadAd(final MaxAdapterResponseParameters maxParameters, final Activity activity) {
        // A null or empty custom Bundle gives a null map and fails with an empty slot UUID.
        final HashMap<String, String> parameters = bundleToHashMap(maxParameters.getCustomParameters());

        if (parameters == null) {
            onAdLoadFailed(MaxAdapterErrors.invalidServerParameters(), "", null);
            return;
        }

        final String slotUuid = parameters.get("ad_unit_id");
        if (TextUtils.isEmpty(slotUuid)) {
            onAdLoadFailed(MaxAdapterErrors.emptyAdUnitId(), "", null);
            return;
        }

        // Parsed by getFloorPrice: "0.25" gives 0.25, while a blank or non-numeric value fails
        // here, ahead of any cache lookup.
        final Double maxFloorPrice = getFloorPrice(parameters);
        if (maxFloorPrice == null) {
            onAdLoadFailed(MaxAdapterErrors.emptyOrInvalidFloorPrice(), slotUuid, null);
            return;
        }

        final AdUnitConfiguration adConfiguration = new AdUnitConfiguration();
        adConfiguration.b0(slotUuid);
        adConfiguration.U(EnumSet.of(AdFormat.INTERSTITIAL, AdFormat.VAST));
        // This o0(true) call is the one setting not made for the interstitial configuration; the
        // rest match it.
        adConfiguration.o0(true);
        adConfiguration.V(AdPosition.FULLSCREEN);
        adConfiguration.k0(true);
        // With Locale.US a floor of 1.25 is sent as
        // {"ext":{"bidfloor":1.250000,"bidfloorcur":"USD"}} regardless of the device locale.
        adConfiguration.f0(String.format(Locale.US, "{\"ext\":{\"bidfloor\":%.6f,\"bidfloorcur\":\"USD\"}}", maxFloorPrice));
        adConfiguration.d0(getMediationAdUnitId(maxParameters, slotUuid));
        adConfiguration.m0(createMediationMetadata());

        // Run directly for a cached bid or by the base fetch listener for a fresh one; every
        // failure path attaches the bid for logging.
        OnRequestSuccess onSuccess = bidResponse -> {
            try {
                final PrebidMobilePluginRenderer renderer = PrebidMobilePluginRegister.a().b(bidResponse);
                if (renderer != null) {
                    AppLovinSdkUtils.runOnUiThread(() -> {
                        // The one listener object is both registered for rewards on the
                        // configuration and given to the renderer, so a reward signal from either
                        // lands in the same onUserEarnedReward.
                        final InterstitialControllerListener listener = createRewardedListener(adConfiguration,
                                bidResponse);
                        adConfiguration.B().d(listener::onUserEarnedReward);
                        // Built on the UI thread, so the loaded callback reaches MAX later through
                        // onInterstitialReadyForDisplay rather than from this block.
                        interstitialController = renderer.b(activity, listener, adConfiguration, bidResponse);
                        if (interstitialController == null) {
                            onAdLoadFailed(MaxAdapterErrors
                                    .interstitialControllerError("Unable to create InterstitialController. Failed to process bid."), slotUuid, bidResponse);
                        } else {
                            interstitialController.b(adConfiguration, bidResponse);
                        }
                    });
                } else {
                    onAdLoadFailed(MaxAdapterErrors
                            .interstitialControllerError("Renderer is unsupported: " + bidResponse.h() + " ," +
                                    "version " + bidResponse.i()), slotUuid, bidResponse);
                }
            } catch (Exception exception) {
                onAdLoadFailed(MaxAdapterErrors
                        .interstitialControllerError("Exception in interstitial controller (" + exception.getMessage() + ")"), slotUuid, bidResponse);
            }
        };

        // Cache first: a hit skips the fetch flag and the network entirely.
        BidResponse bidResponse = populateBidResponseFromCache(slotUuid, maxFloorPrice);

        if (bidResponse != null) {
            onSuccess.run(bidResponse);
        } else {
            // A missing "fetch" entry reads as false, so a cache miss then ends in no fill with no
            // request made.
            final Boolean fetch = getFetchFlag(parameters);
            if (fetch == null) {
                onAdLoadFailed(MaxAdapterErrors.invalidFetchFlag(), slotUuid, null);
                return;
            }
            if (fetch) {
                // A fetched bid below the floor is cached under the slot by the base listener and
                // reported here as no fill.
                new BidLoader(adConfiguration,
                        createBidRequestListener(slotUuid, maxFloorPrice, onSuccess, this::onAdLoadFailed)).p();
            } else {
                onAdLoadFailed(MaxAdapterErrors.noFill(), slotUuid, null);
            }
        }
    }

    private InterstitialControllerListener createRewardedListener(final AdUnitConfiguration adConfiguration,
                                                                  final BidResponse bidResponse) {
        // Forwards controller events to MAX: ready as loaded, closed as hidden, impression as
        // displayed, plus clicks and rewards.
        return new InterstitialControllerListener() {
            @Override
            public void onInterstitialReadyForDisplay() {
                if (maxListener != null) {
                    maxListener.onRewardedAdLoaded();
                }
            }

            @Override
            public void onInterstitialClicked() {
                if (maxListener != null) {
                    maxListener.onRewardedAdClicked();
                }
            }

            @Override
            public void onInterstitialClosed() {
                if (maxListener != null) {
                    maxListener.onRewardedAdHidden();
                }
            }

            // Nothing is forwarded here; onRewardedAdDisplayed comes from
            // onInterstitialImpression.
            @Override
            public void onInterstitialDisplayed() {
            }

            @Override
            public void onInterstitialFailedToLoad(final AdException adException) {
                // This goes straight to the listener without passing through onAdLoadFailed, so
                // even no-fill codes are logged here, via logLoadFailure().
                if (maxListener != null) {
                    maxListener.onRewardedAdLoadFailed(MaxAdapterErrors.failedToLoadAd(adException.getMessage()));
                }
                RemoteLogger.getInstance().logLoadFailure(adException, adConfiguration.k(), bidResponse);
            }

            @Override
            public void onInterstitialFailedToDisplay(final AdException adException) {
                // Display failures are logged via logShowFailure(), not logLoadFailure().
                if (maxListener != null) {
                    maxListener.onRewardedAdDisplayFailed(MaxAdapterErrors.failedToShowAd(adException.getMessage()));
                }
                RemoteLogger.getInstance().logShowFailure(adException, adConfiguration.k(), bidResponse);
            }

            @Override
            public void onInterstitialImpression() {
                if (maxListener != null) {
                    maxListener.onRewardedAdDisplayed();
                }
            }

            @Override
            public void onUserEarnedReward() {
                // A reward event while interstitialController is still null, for instance before
                // renderer.b has returned, is dropped, as is one with no listener.
                if (maxListener != null && interstitialController != null) {
                    // The Reward is read once per event and captured by the MaxReward below; when
                    // it is null the label is "" and the amount 0.
                    final Reward reward = adConfiguration.B().a().d();
                    maxListener.onUserRewarded(new MaxReward() {
                        @Override
                        public String getLabel() {
                            return reward != null ? reward.b() : "";
                        }

                        @Override
                        public int getAmount() {
                            return reward != null ? reward.a() : 0;
                        }
                    });
                }
            }
        };
    }
}
