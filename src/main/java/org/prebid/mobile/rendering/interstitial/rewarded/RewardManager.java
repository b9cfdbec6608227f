package org.prebid.mobile.rendering.interstitial.rewarded;

/**
 * Grants an ad unit's reward once: d() keeps the listener, a() the rewarded config, b() true once
 * the reward was granted.
 */
public class RewardManager {

    private final RewardedConfig rewardedConfig = new RewardedConfig();
    private Runnable listener;
    private boolean rewarded;

    public void d(Runnable listener) {
        this.listener = listener;
    }

    public RewardedConfig a() {
        return rewardedConfig;
    }

    public boolean b() {
        return rewarded;
    }

    public void grantReward() {
        if (rewarded) {
            return;
        }
        rewarded = true;
        if (listener != null) {
            listener.run();
        }
    }
}
