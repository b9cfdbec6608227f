/*
 * Lists the callbacks a controller sends its manager. onUserEarnedReward has an empty default, so
 * an implementation with no reward to handle need not override it.
 */
package org.prebid.mobile.rendering.bidding.interfaces;

import org.prebid.mobile.api.exceptions.AdException;

/**
 * What an interstitial controller reports to its manager.
 */
public interface InterstitialControllerListener {

    void onInterstitialReadyForDisplay();

    void onInterstitialClicked();

    void onInterstitialClosed();

    void onInterstitialDisplayed();

    void onInterstitialFailedToLoad(AdException adException);

    void onInterstitialFailedToDisplay(AdException adException);

    void onInterstitialImpression();

    default void onUserEarnedReward() {
    }
}
