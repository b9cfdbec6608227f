package org.prebid.mobile.rendering.models;

/**
 * Ad positions with their OpenRTB pos values.
 */
public enum AdPosition {
    FULLSCREEN(7);

    private final int value;

    AdPosition(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
