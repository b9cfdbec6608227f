package org.prebid.mobile;

/**
 * Process-wide settings the adapter's initialize fills: p() the account id, q() the auction server.
 */
public class PrebidMobile {

    private static String accountId;
    private static Host host;

    public static String p() {
        return accountId;
    }

    public static Host q() {
        return host;
    }

    public static void setPrebidServerAccountId(String accountId) {
        PrebidMobile.accountId = accountId;
    }

    public static void setPrebidServerHost(Host host) {
        PrebidMobile.host = host;
    }
}
