/*
 * A singleton that turns an ad failure into a RemoteLog and passes it to its own
 * RemoteLoggingService. log first drops exceptions flagged as invalid bids. buildLog then fills in
 * the error message, ad unit id, account id, bid details and OS string, after which the caller's
 * error stage is set and the log is submitted. Any exception during building or submission is
 * caught and reported through LogUtil.d, so it never reaches the caller. logLoadFailure and
 * logShowFailure only fix the stage to LOAD or SHOW.
 */
package org.prebid.mobile.logging;

import android.os.Build;

import androidx.annotation.Nullable;

import java.util.Objects;

import org.prebid.mobile.LogUtil;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

public class RemoteLogger {

    private static RemoteLogger instance;
    private final RemoteLoggingService loggingService = new RemoteLoggingService();

    private RemoteLogger() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized RemoteLogger getInstance() {
        if (instance == null) {
            instance = new RemoteLogger();
        }
        return instance;
    }

    /**
     * Logs an ad failure remotely
     *
     * @param adException The ad exception/error
     * @param adUnitId    The ad unit ID
     * @param bidResponse The bid response (can be null)
     * @param errorStage  The error stage (LOAD or SHOW)
     */
    public void log(@Nullable AdException adException, @Nullable String adUnitId, @Nullable BidResponse bidResponse, @Nullable RemoteLog.ErrorStage errorStage) {
        if (isBidInvalid(adException)) {
            // Skip logging when bid is invalid
            return;
        }

        try {
            RemoteLog log = buildLog(adException, adUnitId, bidResponse);
            // The stage is set after building, so a null stage stays null and the JSON then has no
            // errorStage key.
            log.errorStage = errorStage;
            loggingService.submit(log);

        } catch (Exception e) {
            LogUtil.d("RemoteLogger", "Failed to log ad failure: " + e.getMessage());
        }
    }

    public void logLoadFailure(@Nullable AdException adException, @Nullable String adUnitId, @Nullable BidResponse bidResponse) {
        log(adException, adUnitId, bidResponse, RemoteLog.ErrorStage.LOAD);
    }

    public void logShowFailure(@Nullable AdException adException, @Nullable String adUnitId, @Nullable BidResponse bidResponse) {
        log(adException, adUnitId, bidResponse, RemoteLog.ErrorStage.SHOW);
    }

    private RemoteLog buildLog(@Nullable AdException adException, @Nullable String adUnitId, @Nullable BidResponse bidResponse) {
        RemoteLog log = new RemoteLog();

        populateErrorMessage(log, adException);
        setAdUnitId(log, adUnitId);
        populateAccountId(log);
        populateBidInfo(log, bidResponse);
        populateDeviceOs(log);

        return log;
    }

    private void populateErrorMessage(RemoteLog log, @Nullable AdException adException) {
        if (adException != null) {
            log.errorMessage = adException.getMessage();
        }
    }

    private void setAdUnitId(RemoteLog log, @Nullable String adUnitId) {
        if (adUnitId != null) {
            log.adUnitId = adUnitId;
        }
    }

    private void populateAccountId(RemoteLog log) {
        // Read from PrebidMobile.p() at the time of each failure rather than cached.
        log.accountId = PrebidMobile.p();
    }

    private void populateBidInfo(RemoteLog log, @Nullable BidResponse bidResponse) {
        if (bidResponse == null) {
            return;
        }

        Bid bid = bidResponse.m();
        if (bid == null) {
            return;
        }

        // Prefers bid.m().n(); when that is null, the id falls back to bid.h().
        String bidIdFromTargeting = bid.m().n();
        log.bidId = bidIdFromTargeting != null ? bidIdFromTargeting : bid.h();

        // A missing hb_bidder entry leaves demandSource null, while a non-String value throws
        // ClassCastException, which the catch in log absorbs.
        log.demandSource = (String) bid.m().p().get("hb_bidder");

        // Populate advertiser domain (adomain) if available
        if (bid.c().length > 0) {
            // Only the first entry is kept, so ["x", "y"] gives "x".
            log.adomain = bid.c()[0];
        }
    }

    private void populateDeviceOs(RemoteLog log) {
        try {
            String osVersion = Build.VERSION.RELEASE;
            // Replaces the constructor's plain "Android" with the release appended, e.g. "Android
            // 14"; if this fails, the default stays.
            log.deviceOs = "Android " + osVersion;
        } catch (Exception e) {
            LogUtil.o("RemoteLogger", "Failed to get Android version: " + e.getMessage());
        }
    }

    /**
     * Checks if the ad exception indicates a bid that failed validation.
     *
     * @param adException The ad exception/error
     * @return true if this is a bid validation failure, false otherwise
     */
    private boolean isBidInvalid(@Nullable AdException adException) {
        if (adException == null) {
            return false;
        }
        // An exact, case-sensitive match of d() against "Bid invalid"; a null d() gives false, so
        // the log is sent.
        return Objects.equals(adException.d(), "Bid invalid");
    }
}
