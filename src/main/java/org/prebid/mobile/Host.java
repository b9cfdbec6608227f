package org.prebid.mobile;

/**
 * The auction server; k() is its auction URL.
 */
public class Host {

    private final String url;

    public Host(String url) {
        this.url = url;
    }

    public String k() {
        return url;
    }
}
