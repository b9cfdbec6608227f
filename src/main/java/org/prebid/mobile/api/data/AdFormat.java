/*
 * Lists the ad kinds a unit can request and render: INTERSTITIAL as HTML banner markup, VAST as
 * video.
 */
package org.prebid.mobile.api.data;

public enum AdFormat {
    INTERSTITIAL,
    VAST
}
