/*
 * Checks that each malformed set of server parameters fails the load with its own MaxAdapterErrors
 * code and that nothing else is reported.
 */
package com.applovin.mediation.adapters.ascendxdynamic;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdapterTest {

    @Test
    public void parameterChecksReachMaxWithTheirOwnErrors() {
        // Loopback port 9 is never expected to answer: every load here fails on its parameters, or
        // with fetch false ends in no fill.
        final TestSupport max = new TestSupport("http://127.0.0.1:9/openrtb2/auction");
        // A null parameter array is expected to give invalidServerParameters, an empty ad_unit_id
        // emptyAdUnitId, and a non-numeric floor like "cheap" emptyOrInvalidFloorPrice.
        max.loadInterstitial((String[]) null);
        max.loadRewarded("ad_unit_id", "", "floor_price", "1.0");
        max.loadInterstitial("ad_unit_id", "param-slot", "floor_price", "cheap");
        max.loadRewarded("ad_unit_id", "param-slot", "floor_price", "1.0", "fetch", "false");
        // Comparing the whole list checks both the order of the callbacks and that no extra
        // callback was reported.
        assertEquals(Arrays.asList("init INITIALIZED_SUCCESS",
                "onInterstitialAdLoadFailed " + TestSupport.code(MaxAdapterErrors.invalidServerParameters()),
                "onRewardedAdLoadFailed " + TestSupport.code(MaxAdapterErrors.emptyAdUnitId()),
                "onInterstitialAdLoadFailed " + TestSupport.code(MaxAdapterErrors.emptyOrInvalidFloorPrice()),
                "onRewardedAdLoadFailed " + TestSupport.code(MaxAdapterErrors.noFill())), max.calls);
    }
}
