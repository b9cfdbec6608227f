/*
 * Runs the mediation adapter inside Robolectric tests. It builds an activity, initializes the
 * adapter with an account id and the given server URL, and issues load calls whose parameters are
 * dynamic proxies. A single proxy listener implements both the interstitial and the rewarded
 * listener interfaces. It appends each callback to the shared synchronized calls list, which the
 * await helpers poll while idling the main looper. Static helpers walk the latest dialog's view
 * tree to press its close button or tap its WebView. awaitHits polls the requests an AuctionServer
 * has recorded.
 */
package com.applovin.mediation.adapters.ascendxdynamic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import auction.AuctionServer;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays MAX for the tests: the adapter initialized against an auction stand-in, parameters with
 * custom parameters, and a listener that records every callback as "name arg".
 */
final class TestSupport {

    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final MaxMediationAdapter adapter = new MaxMediationAdapter(AppLovinSdk.getInstance(activity));
    final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /**
     * One proxy serves as both listener types, so interstitial and rewarded callbacks land in the
     * same list. The entry is the method name plus a suffix: the mediated network code for an
     * error, or label:amount for a reward. For example, a reward labelled coins with amount 5 adds
     * " coins:5". Returning null is enough because the listener methods return void.
     */
    final Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{MaxInterstitialAdapterListener.class, MaxRewardedAdapterListener.class},
            (proxy, method, args) -> {
                // Only the first argument is inspected; for callbacks with no parameters the proxy
                // receives null args, so the entry is the bare method name.
                final Object arg = args == null ? null : args[0];
                calls.add(method.getName() + (arg instanceof MaxAdapterError
                        ? " " + ((MaxAdapterError) arg).getMediatedNetworkErrorCode()
                        : arg instanceof MaxReward ? " " + ((MaxReward) arg).getLabel() + ":" + ((MaxReward) arg).getAmount() : ""));
                return null;
            });

    /**
     * The init callback records "init " plus the status, so a test can wait for initialization
     * with awaitCall.
     */
    TestSupport(String serverUrl) {
        adapter.initialize(parameters(MaxAdapterInitializationParameters.class, "account_id", "account-1", "server_url", serverUrl),
                activity, (status, message) -> calls.add("init " + status));
    }

    /**
     * Parameters whose custom parameters are the key/value pairs given; null pairs give none.
     */
    static <T> T parameters(Class<T> type, String... pairs) {
        // With null pairs the bundle stays null, so getCustomParameters returns null. Pairs must
        // come in even numbers; an odd count throws ArrayIndexOutOfBoundsException at pairs[i +
        // 1].
        final Bundle custom = pairs == null ? null : new Bundle();
        for (int i = 0; pairs != null && i < pairs.length; i += 2) {
            custom.putString(pairs[i], pairs[i + 1]);
        }
        // Only getCustomParameters and getAdUnitId answer. Every other method returns null, and a
        // method with a primitive return type would therefore throw NullPointerException through
        // the proxy.
        return type.cast(Proxy.newProxyInstance(TestSupport.class.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> method.getName().equals("getCustomParameters") ? custom
                        : method.getName().equals("getAdUnitId") ? "max-unit" : null));
    }

    void loadInterstitial(String... pairs) {
        adapter.loadInterstitialAd(parameters(MaxAdapterResponseParameters.class, pairs), activity,
                (MaxInterstitialAdapterListener) listener);
    }

    void loadRewarded(String... pairs) {
        adapter.loadRewardedAd(parameters(MaxAdapterResponseParameters.class, pairs), activity,
                (MaxRewardedAdapterListener) listener);
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static boolean await(BooleanSupplier condition) {
        // Each round idles the main looper first, so posted callbacks run before the check, then
        // sleeps to let background work progress. 500 rounds of 20 ms gives the ten-second limit.
        // On timeout it returns false rather than throwing, leaving the assertion to the caller.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException exception) {
                throw new AssertionError(exception);
            }
        }
        return false;
    }

    boolean awaitCall(String call) {
        // Matches whole entries only, for example "init " plus the status, not prefixes.
        return await(() -> calls.contains(call));
    }

    static boolean awaitHits(AuctionServer server, String prefix, int count) {
        // Entries have the form "METHOD /path?query body", so a prefix such as "GET /events/"
        // counts event hits.
        return await(() -> server.received(prefix).size() >= count);
    }

    /** Presses the close button of the ad on screen. */
    static void pressClose() {
        // If the latest dialog holds no Button, find returns null and this throws
        // NullPointerException. Idling afterwards runs any work the click posted.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the web creative on screen. */
    static void tapCreative() {
        // Sends a lone ACTION_UP at (1, 1) with no preceding ACTION_DOWN.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Depth-first, checking the view itself before its children, and returns the first match or
     * null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static int code(MaxAdapterError error) {
        return error.getMediatedNetworkErrorCode();
    }
}
