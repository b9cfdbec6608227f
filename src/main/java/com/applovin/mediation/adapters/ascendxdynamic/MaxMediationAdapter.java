/*
 * Connects MAX to this network. initialize stores the account id and auction server URL in
 * PrebidMobile's process-wide statics, and BidLoader reads them back each time it builds and posts
 * a request. Interstitial and rewarded loads and shows are forwarded to one manager per format,
 * held for the adapter's lifetime. The show calls hand the manager nothing, so each show depends
 * on state the manager kept from its load. onDestroy releases both managers.
 */
package com.applovin.mediation.adapters.ascendxdynamic;

import android.app.Activity;
import android.os.Bundle;

import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.adapters.MediationAdapterBase;
import com.applovin.sdk.AppLovinSdk;

import org.prebid.mobile.Host;
import org.prebid.mobile.PrebidMobile;

/**
 * The adapter MAX instantiates. initialize takes the custom parameters "account_id" and
 * "server_url" (the auction URL); loads and shows go to one interstitial and one rewarded manager.
 */
public class MaxMediationAdapter extends MediationAdapterBase implements MaxInterstitialAdapter, MaxRewardedAdapter {

    /**
     * There is one manager per format for the adapter's whole life, so a second load of the same
     * format goes to the same manager instance.
     */
    private final MaxInterstitialManager interstitialManager = new MaxInterstitialManager();
    private final MaxRewardedManager rewardedManager = new MaxRewardedManager();

    public MaxMediationAdapter(AppLovinSdk sdk) {
        super(sdk);
    }

    @Override
    public void initialize(MaxAdapterInitializationParameters parameters, Activity activity,
                           OnCompletionListener onCompletionListener) {
        final Bundle customParameters = parameters.getCustomParameters();
        // Nothing here is checked. The values are only read when BidLoader builds a request, and a
        // later initialize replaces them for every ad unit in the process.
        PrebidMobile.setPrebidServerAccountId(customParameters.getString("account_id"));
        PrebidMobile.setPrebidServerHost(new Host(customParameters.getString("server_url")));
        // Success is reported whatever the bundle held, so a bad configuration surfaces only as a
        // later load error.
        onCompletionListener.onCompletion(InitializationStatus.INITIALIZED_SUCCESS, null);
    }

    @Override
    public String getSdkVersion() {
        return "2.18.0";
    }

    @Override
    public String getAdapterVersion() {
        return "1.13.0";
    }

    @Override
    public void loadInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity,
                                   MaxInterstitialAdapterListener listener) {
        interstitialManager.loadAd(parameters, activity, listener);
    }

    @Override
    public void showInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity,
                                   MaxInterstitialAdapterListener listener) {
        // Only showAd() is called; the parameters, activity and listener given here are not passed
        // on.
        interstitialManager.showAd();
    }

    @Override
    public void loadRewardedAd(MaxAdapterResponseParameters parameters, Activity activity,
                               MaxRewardedAdapterListener listener) {
        rewardedManager.loadAd(parameters, activity, listener);
    }

    @Override
    public void showRewardedAd(MaxAdapterResponseParameters parameters, Activity activity,
                               MaxRewardedAdapterListener listener) {
        rewardedManager.showAd();
    }

    @Override
    public void onDestroy() {
        // Both managers are destroyed whether or not either ever loaded.
        interstitialManager.destroy();
        rewardedManager.destroy();
    }
}
