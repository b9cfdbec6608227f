/*
 * Plays a chain of interstitial ads, one per winning bid in a BidResponse, while the listener sees
 * a single interstitial. b() sends a win notice for each winning bid, clones the ad unit
 * configuration for it and starts an InterstitialViewWrapper loading. show() then walks the views
 * in list order, and each close or display failure moves a shared iterator on to the next view.
 * The outer class and the inner listener share counters, and each chain-level result reaches the
 * listener once, when the counts add up. b() must run before show().
 */
package org.prebid.mobile.rendering.bidding.display;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;

import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.prebid.mobile.LogUtil;
import org.prebid.mobile.api.data.AdFormat;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.InterstitialView;
import org.prebid.mobile.api.rendering.PrebidMobileInterstitialControllerInterface;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.core.R;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.events.EventsNotifier;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialControllerListener;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialViewListener;
import org.prebid.mobile.rendering.models.AdDetails;
import org.prebid.mobile.rendering.models.openrtb.bidRequests.MobileSdkPassThrough;
import org.prebid.mobile.rendering.networking.WinNotifier;
import org.prebid.mobile.rendering.utils.helpers.Utils;

public class AdChainInterstitialController implements PrebidMobileInterstitialControllerInterface {
    private static final String TAG = AdChainInterstitialController.class.getSimpleName();
    /**
     * Shown before each view is displayed and dismissed only when the iterator is exhausted or on
     * destroy, so it stays up across the whole chain.
     */
    private final Dialog backgroundDialog;
    private final LinkedList<InterstitialViewWrapper> interstitialViews = new LinkedList<>();
    /**
     * A weak reference, so this field alone does not keep the Context from being collected.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Copied from the configuration at load and refreshed from each closed view's configuration,
     * then pushed into the next view before it shows.
     */
    private boolean rewardEnabled = false;
    /**
     * Set on the first successful show() and never reset, so a controller shows its chain only
     * once.
     */
    private boolean showStarted = false;
    private InterstitialControllerListener listener;
    /**
     * Shared by show() and the listener callbacks, so every close or display failure advances the
     * same position in interstitialViews.
     */
    private Iterator<InterstitialViewWrapper> viewIterator;
    private BidResponse bidResponse;
    private AdUnitConfiguration adUnitConfiguration;
    private static void onWinNoticeSent() {
    }
    /**
     * Counters shared with InterstitialViewListenerImpl; a bid counts as settled once it is
     * counted as loaded or as load-failed.
     */
    int expectedLoadCount = 0;
    int loadedCount = 0;
    int loadFailedCount = 0;
    int displayedCount = 0;
    int displayFailedCount = 0;
    int closedCount = 0;
    int impressionCount = 0;
    /**
     * Incremented before use, so the first view shown gets 1.
     */
    int displayIndex = 0;
    long loadStartTime = 0;
    public AdChainInterstitialController(Context context, InterstitialControllerListener listener) throws AdException {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
        this.backgroundDialog = new Dialog(context, R.style.a);
        Utils.b(backgroundDialog.getWindow());
    }
    @Override
    public boolean a() {
        // True only after a load has accepted a non-null response whose q() is true; the per-view
        // counters play no part.
        return bidResponse != null && bidResponse.q();
    }
    @Override
    public void b(AdUnitConfiguration adUnitConfiguration, BidResponse bidResponse) {
        loadStartTime = System.currentTimeMillis();
        // A null response, or one whose o() is true, fails at once and leaves the earlier state
        // untouched.
        if (bidResponse == null || bidResponse.o()) {
            if (listener != null) {
                listener.onInterstitialFailedToLoad(new AdException(
                        "SDK internal error",
                        "Bid response is null or has an error"));
            }
            return;
        }
        this.bidResponse = bidResponse;
        this.adUnitConfiguration = adUnitConfiguration;
        this.rewardEnabled = adUnitConfiguration.N();
        List<BidResponse> winningBids = bidResponse.y();
        // Fixed before any view is created, so bids dropped below still reach the total through
        // loadFailedCount. Example: with three bids, one lacking a bid and two creating views,
        // once both views report loaded, 2 + 1 = 3 and onInterstitialReadyForDisplay fires.
        this.expectedLoadCount = winningBids.size();
        for (BidResponse eachBidResponse : winningBids) {
            // Send the win notice for the winning bid
            new WinNotifier().m(eachBidResponse, AdChainInterstitialController::onWinNoticeSent);
            // clone adUnitConfiguration for each winning bid
            Bid lowestBid = eachBidResponse.m();
            // A winning response without a bid counts as a failed load, so the expected total can
            // still be reached.
            if (lowestBid == null) {
                LogUtil.d(TAG, "loadAd: There was an error when splitting bid response by winning bids");
                loadFailedCount++;
                continue;
            }
            // Each view works on its own clone, which carries that bid's response, pass-through
            // values and ad format.
            AdUnitConfiguration adUnitConfigurationClone = adUnitConfiguration.clone();
            adUnitConfigurationClone.S(eachBidResponse);
            applyPassThrough(adUnitConfigurationClone, eachBidResponse);
            // VAST format when the response's s() is true, otherwise plain interstitial.
            adUnitConfigurationClone.T(eachBidResponse.s() ? AdFormat.VAST : AdFormat.INTERSTITIAL);
            try {
                InterstitialViewWrapper interstitialView = new InterstitialViewWrapper(contextRef.get(), adUnitConfigurationClone);
                interstitialView.setInterstitialViewListener(new InterstitialViewListenerImpl(adUnitConfigurationClone, lowestBid));
                interstitialView.r(adUnitConfigurationClone, eachBidResponse);
                interstitialViews.add(interstitialView);
            } catch (AdException e) {
                LogUtil.d(TAG, "loadAd: Failed to create/load InterstitialView for winning bid: " + lowestBid.f() + ", error: " + e.getMessage());
                loadFailedCount++;
            }
        }
        // the case when all winning bids fail to create InterstitialView
        if (interstitialViews.isEmpty() && listener != null) {
            // Runs only when no view was created at all, which includes an empty winning-bid list;
            // load failures of created views are reported later through notifyLoadResult.
            listener.onInterstitialFailedToLoad(new AdException(
                    "SDK internal error",
                    "No valid winning bids to load ad"));
        }
    }
    @Override
    public void destroy() {
        dismissBackgroundDialog();
        for (InterstitialViewWrapper view : interstitialViews) {
            view.a();
        }
        interstitialViews.clear();
        // Clearing the listener silences every later callback, because each notification checks it
        // for null.
        listener = null;
    }
    @Override
    public void show() {
        // Once started, later calls only log and return, and the chain is not restarted.
        if (showStarted) {
            LogUtil.b(TAG, "show(): Ad is not yet ready for display!");
            return;
        }
        // Check if we have any loaded interstitials
        if (interstitialViews.isEmpty()) {
            LogUtil.d(TAG, "show: Failed. No ad is loaded to show.");
            if (listener != null) {
                listener.onInterstitialFailedToDisplay(
                        new AdException("SDK internal error", "No ad is loaded to show"));
            }
            return;
        }
        showStarted = true;
        viewIterator = interstitialViews.iterator();
        showNext(viewIterator);
    }
    private void applyPassThrough(AdUnitConfiguration adUnitConfigurationClone, BidResponse bidResponse) {
        MobileSdkPassThrough passThrough = bidResponse.f();
        if (passThrough != null) {
            passThrough.A(adUnitConfigurationClone);
        }
    }
    private void dismissBackgroundDialog() {
        try {
            if (backgroundDialog.isShowing()) {
                backgroundDialog.dismiss();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "Failed to dismiss background dialog", e);
        }
    }
    private void showBackgroundDialog() {
        try {
            if (!backgroundDialog.isShowing()) {
                backgroundDialog.show();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "Failed to show background dialog", e);
        }
    }
    private void showNext(Iterator<InterstitialViewWrapper> iterator) {
        // At the end of the chain, dismiss the backdrop, then send onInterstitialClosed if any
        // view closed, and onUserEarnedReward when the stored configuration's B().b() is false.
        if (!iterator.hasNext()) {
            dismissBackgroundDialog();
            if (listener != null){
                if (closedCount > 0) {
                    listener.onInterstitialClosed();
                }
                if(adUnitConfiguration != null && !adUnitConfiguration.B().b()) {
                    listener.onUserEarnedReward();
                }
            }
            return;
        }
        InterstitialViewWrapper interstitialView = iterator.next();
        // A view whose q() returns false is skipped; the recursion goes on until a view is shown
        // or the list ends.
        if (interstitialView.q()) {
            showBackgroundDialog();
            // Before showing, the view's clone receives the current reward flag, loadedCount in L
            // and its 1-based position in M; with three loaded, the second view shown gets L = 3
            // and M = 2.
            interstitialView.configuration.j0(rewardEnabled);
            interstitialView.configuration.L = loadedCount;
            interstitialView.configuration.M = ++displayIndex;
            interstitialView.v();
        } else {
            // If not ready, move to next
            showNext(iterator);
        }
    }
    /**
     * One per view, holding that view's cloned configuration and bid so that callbacks can use
     * per-bid values while updating the controller's shared counters.
     */
    private class InterstitialViewListenerImpl implements InterstitialViewListener {
        AdUnitConfiguration adUnitConfiguration;
        Bid bid;
        public InterstitialViewListenerImpl(AdUnitConfiguration adUnitConfiguration, Bid bid) {
            this.adUnitConfiguration = adUnitConfiguration;
            this.bid = bid;
        }
        @Override
        public void a(InterstitialView interstitialView) {
            LogUtil.b(TAG, "onAdClicked");
            if (listener != null) {
                listener.onInterstitialClicked();
            }
        }
        @Override
        public void b(InterstitialView interstitialView) {
            LogUtil.b(TAG, "onAdClosed");
            // Each close refreshes the reward flag from this view's configuration and then moves
            // on to the next view.
            closedCount++;
            if (adUnitConfiguration != null) {
                rewardEnabled = adUnitConfiguration.N();
            }
            showNext(viewIterator);
        }
        @Override
        public void c(InterstitialView interstitialView) {
            LogUtil.b(TAG, "onAdDisplayed");
            displayedCount++;
            notifyDisplayResult();
        }
        @Override
        public void d(InterstitialView interstitialView, AdException exception) {
            LogUtil.b(TAG, "onAdFailed");
            // A load failure reported by a view counts toward the same total as failures during
            // view creation.
            loadFailedCount++;
            notifyLoadResult();
        }
        @Override
        public void e(InterstitialView interstitialView) {
        }
        @Override
        public void f(InterstitialView interstitialView, AdDetails adDetails) {
            LogUtil.b(TAG, "onAdLoaded");
            loadedCount++;
            notifyLoadResult();
            // Also passes bid.m().e() and the milliseconds elapsed since b() began to
            // EventsNotifier.b.
            if (loadStartTime > 0) {
                long timeTaken = System.currentTimeMillis() - loadStartTime;
                LogUtil.i(TAG, "Ad loaded successfully for bid: " + bid.f() +
                        ". Time taken: " + timeTaken + " ms");
                EventsNotifier.b(bid.m().e(), timeTaken);
            }
        }
        @Override
        public void g(InterstitialView interstitialView) {
        }
        @Override
        public void h(InterstitialView interstitialView) {
            LogUtil.b(TAG, "onAdImpression");
            if (bidResponse != null) {
                bidResponse.a(bid.f());
            }
            impressionCount++;
            notifyImpression();
        }
        @Override
        public void i(InterstitialView interstitialView, AdException exception) {
            LogUtil.b(TAG, "onAdDisplayFailed");
            displayFailedCount++;
            // A display failure counts toward both the display and the impression tallies, and
            // then the chain moves on.
            notifyDisplayResult();
            notifyImpression();
            showNext(viewIterator);
        }
        private void notifyLoadResult() {
            if (listener == null) {
                return;
            }
            // Reports once every expected bid has an outcome: ready if at least one loaded,
            // otherwise a single failure.
            if (loadedCount + loadFailedCount == expectedLoadCount) {
                if (loadedCount > 0) {
                    listener.onInterstitialReadyForDisplay();
                } else {
                    listener.onInterstitialFailedToLoad(new AdException("SDK internal error", "All ads failed to load"));
                }
            }
        }
        private void notifyDisplayResult() {
            if (listener == null) {
                return;
            }
            // Example: with two loaded, the first displays (1 + 0) and the second fails (1 + 1 =
            // 2), so onInterstitialDisplayed fires once.
            if (displayedCount + displayFailedCount == loadedCount) {
                if (displayedCount > 0) {
                    listener.onInterstitialDisplayed();
                } else {
                    listener.onInterstitialFailedToDisplay(new AdException("SDK internal error", "All ads failed to display"));
                }
            }
        }
        private void notifyImpression() {
            if (listener == null) {
                return;
            }
            // Sends onInterstitialImpression only when every loaded view has had an impression or
            // a display failure and at least one impression occurred; otherwise nothing is sent.
            if (impressionCount + displayFailedCount == loadedCount) {
                if (impressionCount > 0) {
                    listener.onInterstitialImpression();
                }
            }
        }
    }
    private class InterstitialViewWrapper extends InterstitialView {
        /**
         * The per-bid cloned configuration, which showNext modifies before this view is shown.
         */
        AdUnitConfiguration configuration;
        public InterstitialViewWrapper(Context context, AdUnitConfiguration adUnitConfiguration) throws AdException {
            super(context);
            this.configuration = adUnitConfiguration;
        }
        @Override
        public boolean dispatchTouchEvent(MotionEvent motionEvent) {
            // Every touch is first passed to DetectTouchUtils.viewOnTouch and then handled
            // normally.
            DetectTouchUtils.viewOnTouch("org.prebid", this, motionEvent);
            return super.dispatchTouchEvent(motionEvent);
        }
    }
}
