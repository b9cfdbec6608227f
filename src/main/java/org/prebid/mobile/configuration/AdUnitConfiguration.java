/*
 * Holds an ad unit's mutable settings behind short-named setters and getters. BidLoader reads the
 * format set, position, flags, ad unit id, config id k(), imp override and mediation metadata to
 * build its imp. InterstitialView reads the single render format, L and M for its counter, N() to
 * decide on a reward and B() to grant it. The setters check nothing, so a null position fails only
 * when BidLoader builds the request, where the exception becomes an onError.
 */
package org.prebid.mobile.configuration;

import java.util.EnumSet;

import org.prebid.mobile.MediationMetadata;
import org.prebid.mobile.api.data.AdFormat;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.interstitial.rewarded.RewardManager;
import org.prebid.mobile.rendering.models.AdPosition;

/**
 * One ad unit's settings: what BidLoader puts into the request and what an InterstitialView
 * renders. clone() is shallow, so every clone shares the reward manager B() with the original.
 */
public class AdUnitConfiguration implements Cloneable {

    /**
     * L is the number of loaded views in the chain, M the 1-based place of this one.
     */
    public int L;
    public int M;

    private String configId;
    /**
     * Starts empty rather than null, so a unit with no formats set builds an imp with neither
     * banner nor video.
     */
    private EnumSet<AdFormat> adFormats = EnumSet.noneOf(AdFormat.class);
    /**
     * This is the single format InterstitialView renders as; it is kept apart from adFormats,
     * which only decide what is requested.
     */
    private AdFormat adFormat;
    private AdPosition adPosition;
    private boolean isInterstitial;
    private boolean isRewarded;
    private boolean rewardEnabled;
    private String impOrtbConfig;
    private String adUnitId;
    private MediationMetadata mediationMetadata;
    private BidResponse bidResponse;
    private final RewardManager rewardManager = new RewardManager();

    public void b0(String configId) {
        this.configId = configId;
    }

    public String k() {
        return configId;
    }

    public void U(EnumSet<AdFormat> adFormats) {
        this.adFormats = adFormats;
    }

    public EnumSet<AdFormat> getAdFormats() {
        return adFormats;
    }

    public void T(AdFormat adFormat) {
        this.adFormat = adFormat;
    }

    public AdFormat getAdFormat() {
        return adFormat;
    }

    public void V(AdPosition adPosition) {
        this.adPosition = adPosition;
    }

    public AdPosition getAdPosition() {
        return adPosition;
    }

    public void k0(boolean isInterstitial) {
        this.isInterstitial = isInterstitial;
    }

    public boolean isInterstitial() {
        return isInterstitial;
    }

    /**
     * A rewarded unit also has its reward enabled.
     */
    public void o0(boolean isRewarded) {
        this.isRewarded = isRewarded;
        this.rewardEnabled = isRewarded;
    }

    public boolean isRewarded() {
        return isRewarded;
    }

    public boolean N() {
        return rewardEnabled;
    }

    /**
     * Changes only the reward flag, so calling it after o0 keeps isRewarded() and the request's
     * rwdd while changing whether close() grants.
     */
    public void j0(boolean rewardEnabled) {
        this.rewardEnabled = rewardEnabled;
    }

    /**
     * Holds a JSON object as text. BidLoader parses it and deep-merges it over the imp it builds,
     * and text that is not a JSON object fails the whole request.
     */
    public void f0(String impOrtbConfig) {
        this.impOrtbConfig = impOrtbConfig;
    }

    public String getImpOrtbConfig() {
        return impOrtbConfig;
    }

    public void d0(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void m0(MediationMetadata mediationMetadata) {
        this.mediationMetadata = mediationMetadata;
    }

    public MediationMetadata getMediationMetadata() {
        return mediationMetadata;
    }

    public void S(BidResponse bidResponse) {
        this.bidResponse = bidResponse;
    }

    public RewardManager B() {
        return rewardManager;
    }

    /**
     * Every field, L and M included, is copied as is, so a clone starts with the original's place
     * in the chain until M is set again.
     */
    @Override
    public AdUnitConfiguration clone() {
        try {
            return (AdUnitConfiguration) super.clone();
        } catch (CloneNotSupportedException exception) {
            // super.clone() can't throw here because the class implements Cloneable, so the
            // checked exception is rethrown as an AssertionError.
            throw new AssertionError(exception);
        }
    }
}
