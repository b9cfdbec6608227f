package org.prebid.mobile.rendering.models.openrtb.bidRequests;

import org.json.JSONObject;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.interstitial.rewarded.Reward;

/**
 * What a bid's ext.passthrough carries for the SDK: a reward {label, amount}.
 */
public class MobileSdkPassThrough {

    private Reward reward;

    public MobileSdkPassThrough(JSONObject json) {
        final JSONObject rewardJson = json.optJSONObject("reward");
        if (rewardJson != null) {
            reward = new Reward(rewardJson.optString("label"), rewardJson.optInt("amount"));
        }
    }

    /**
     * Applies what it carries to the configuration.
     */
    public void A(AdUnitConfiguration adUnitConfiguration) {
        if (reward != null) {
            adUnitConfiguration.B().a().setReward(reward);
        }
    }
}
