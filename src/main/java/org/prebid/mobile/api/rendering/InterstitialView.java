/*
 * Renders one winning bid full screen, and r() must run before v(). r() picks the creative from
 * the unit's single format, builds a WebView or VideoView and posts load success or failure to the
 * main thread. v() wraps this view with a close button and an optional counter in a dialog that
 * can't be cancelled, then reports display and impression at once. close() grants the reward when
 * enabled, dismisses the dialog and reports the close; a() tears down without reporting. The
 * posted callbacks read the listener field when they run, so it must be set by then.
 */
package org.prebid.mobile.api.rendering;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.prebid.mobile.api.data.AdFormat;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.core.R;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialViewListener;
import org.prebid.mobile.rendering.models.AdDetails;
import org.prebid.mobile.rendering.utils.helpers.Utils;

/**
 * One full-screen ad: r() loads a bid's markup (HTML into a WebView, a VAST MediaFile into a
 * VideoView), v() shows it with a close button, a() destroys it. Load outcomes reach the listener
 * posted to the main thread.
 */
public class InterstitialView extends FrameLayout {

    /**
     * Captures the first MediaFile's URL with any CDATA wrapper and surrounding whitespace
     * stripped; DOTALL and the lazy group let it span lines and stop at the first closing tag,
     * e.g. <MediaFile><![CDATA[ clip.mp4 ]]></MediaFile> gives group 1 = clip.mp4.
     */
    private static final Pattern MEDIA_FILE = Pattern.compile(
            "<MediaFile[^>]*>\\s*(?:<!\\[CDATA\\[)?\\s*(.*?)\\s*(?:]]>)?\\s*</MediaFile>", Pattern.DOTALL);

    /**
     * Load outcomes go through this handler so the listener hears them on the main thread, never
     * as a nested call from inside r().
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InterstitialViewListener listener;
    private AdUnitConfiguration adUnitConfiguration;
    private View creative;
    private Dialog dialog;
    /**
     * v() sets shown and a() clears loaded, so q() is true only between a successful r() and the
     * first v().
     */
    private boolean loaded;
    private boolean shown;

    public InterstitialView(Context context) throws AdException {
        super(context);
    }

    public void setInterstitialViewListener(InterstitialViewListener listener) {
        this.listener = listener;
    }

    public void r(AdUnitConfiguration adUnitConfiguration, BidResponse bidResponse) throws AdException {
        this.adUnitConfiguration = adUnitConfiguration;
        // Only the lowest-priced winning bid is rendered; a response with no winning bid fails by
        // exception, not through the listener.
        final Bid bid = bidResponse.m();
        if (bid == null) {
            throw new AdException("SDK internal error", "No winning bid to load");
        }
        final String adm = bid.getAdm();
        // A null adm is matched as the empty string so the matcher can be built; the emptiness
        // check below still rejects it.
        final Matcher mediaFile = MEDIA_FILE.matcher(adm == null ? "" : adm);
        final boolean isVideo = adUnitConfiguration.getAdFormat() == AdFormat.VAST;
        // Short-circuiting means find() runs only for a non-empty VAST markup, and the video
        // branch below depends on that call having matched before group(1) is read.
        if (TextUtils.isEmpty(adm) || (isVideo && !mediaFile.find())) {
            // This failure is posted like success, and r() still returns normally, so the caller
            // learns of it only through listener.d.
            mainHandler.post(() -> listener.d(this, new AdException("SDK internal error", "No ad markup to load")));
            return;
        }
        if (isVideo) {
            final VideoView videoView = new VideoView(getContext());
            // Only the media URL is taken from the VAST markup; nothing else in it is read here.
            videoView.setVideoURI(Uri.parse(mediaFile.group(1)));
            creative = videoView;
        } else {
            final WebView webView = new WebView(getContext());
            webView.loadDataWithBaseURL(null, adm, "text/html", "UTF-8", null);
            creative = webView;
        }
        // Each finger lift on the creative reports a click; returning false leaves the touch to
        // the WebView or VideoView as usual.
        creative.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                listener.a(this);
            }
            return false;
        });
        addView(creative, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Set only after the creative is attached, so q() stays false on every failure path above.
        loaded = true;
        mainHandler.post(() -> listener.f(this, new AdDetails()));
    }

    /**
     * Loaded and not yet shown.
     */
    public boolean q() {
        return loaded && !shown;
    }

    public void v() {
        // Marked shown before the dialog is attempted, so q() is false even when showing fails
        // below.
        shown = true;
        final FrameLayout root = new FrameLayout(getContext());
        root.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        final Button close = new Button(getContext());
        close.setText("Close");
        close.setOnClickListener(view -> close());
        root.addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // The counter appears only in a chain of two or more views, e.g. M=2 and L=3 show "2 of
        // 3".
        if (adUnitConfiguration.L > 1) {
            final TextView counter = new TextView(getContext());
            counter.setText(adUnitConfiguration.M + " of " + adUnitConfiguration.L);
            counter.setTextColor(Color.WHITE);
            root.addView(counter, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        }
        try {
            dialog = new Dialog(getContext(), R.style.a);
            // With cancel disabled the back key can't dismiss the dialog, leaving the close button
            // as the only path that grants the reward and reports closed.
            dialog.setCancelable(false);
            dialog.setContentView(root);
            Utils.b(dialog.getWindow());
            dialog.show();
        } catch (Exception exception) {
            // A failure here is reported directly, not posted, and the video start, displayed and
            // impression calls are skipped.
            listener.i(this, new AdException("SDK internal error", "Failed to show: " + exception.getMessage()));
            return;
        }
        if (creative instanceof VideoView) {
            ((VideoView) creative).start();
        }
        // Displayed and impression are reported together and synchronously once the dialog is up.
        listener.c(this);
        listener.h(this);
    }

    /**
     * A rewarded view grants its reward before it reports the close.
     */
    private void close() {
        // The flag read is N(), not isRewarded(), so j0(false) turns off the grant for a rewarded
        // unit.
        if (adUnitConfiguration.N()) {
            adUnitConfiguration.B().grantReward();
        }
        dialog.dismiss();
        listener.b(this);
    }

    /**
     * Works before or after v(): the dialog is dismissed only while showing, and only a WebView
     * creative is destroyed; no listener call is made, so destroying an open ad reports no close.
     */
    public void a() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (creative instanceof WebView) {
            ((WebView) creative).destroy();
        }
        // shown is not reset here.
        removeAllViews();
        loaded = false;
    }
}
