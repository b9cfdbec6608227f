package org.prebid.mobile.rendering.models;

/**
 * Details of a loaded ad, handed to InterstitialViewListener.f.
 */
public class AdDetails {
}
