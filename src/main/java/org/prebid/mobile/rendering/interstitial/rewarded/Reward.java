package org.prebid.mobile.rendering.interstitial.rewarded;

/**
 * The reward a bid carries: a() amount, b() label.
 */
public class Reward {

    private final String label;
    private final int amount;

    public Reward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    public int a() {
        return amount;
    }

    public String b() {
        return label;
    }
}
