package org.prebid.mobile.rendering.interstitial.rewarded;

/**
 * The rewarded settings of an ad unit: d() the reward, null until a bid sets one.
 */
public class RewardedConfig {

    private Reward reward;

    public Reward d() {
        return reward;
    }

    public void setReward(Reward reward) {
        this.reward = reward;
    }
}
