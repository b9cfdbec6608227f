package org.prebid.mobile.rendering.utils.helpers;

public class AppInfoManager {

    /**
     * The user agent the requests carry.
     */
    public static String f() {
        return System.getProperty("http.agent");
    }
}
