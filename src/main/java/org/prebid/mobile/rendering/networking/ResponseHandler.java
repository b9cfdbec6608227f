package org.prebid.mobile.rendering.networking;

/**
 * Outcome of a BaseNetworkTask: c() a 2xx result, d() another status, b() a failure.
 */
public interface ResponseHandler {

    void b(Exception exception, long millis);

    void c(BaseNetworkTask.GetUrlResult result);

    void d(String message, long millis);
}
