package org.prebid.mobile.rendering.bidding.interfaces;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.InterstitialView;
import org.prebid.mobile.rendering.models.AdDetails;

/**
 * What an InterstitialView reports: a clicked, b closed, c displayed, d load failed, f loaded,
 * h impression, i display failed; e and g are not reported by this view.
 */
public interface InterstitialViewListener {

    void a(InterstitialView interstitialView);

    void b(InterstitialView interstitialView);

    void c(InterstitialView interstitialView);

    void d(InterstitialView interstitialView, AdException exception);

    void e(InterstitialView interstitialView);

    void f(InterstitialView interstitialView, AdDetails adDetails);

    void g(InterstitialView interstitialView);

    void h(InterstitialView interstitialView);

    void i(InterstitialView interstitialView, AdException exception);
}
