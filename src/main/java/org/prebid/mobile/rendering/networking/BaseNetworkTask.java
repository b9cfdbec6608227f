/*
 * Performs a single HTTP request on an AsyncTask worker thread and delivers the outcome on the
 * main thread. doInBackground reads only params[0], optionally writes a JSON body, and fills a
 * GetUrlResult with the status and body, or with any exception thrown. onPostExecute then calls
 * exactly one ResponseHandler method based on that result. startTime is set on the worker thread
 * and read on the main thread, so the reported millis cover both the request and its delivery.
 */
package org.prebid.mobile.rendering.networking;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One HTTP call on a background thread; its outcome reaches the ResponseHandler on the main thread.
 */
public class BaseNetworkTask extends AsyncTask<BaseNetworkTask.GetUrlParams, Integer, BaseNetworkTask.GetUrlResult> {

    /**
     * Applies to both connecting and reading, so a stalled server fails after up to 10 s per phase
     * and reaches b as an exception.
     */
    private static final int TIMEOUT_MILLIS = 10_000;

    private final ResponseHandler responseHandler;
    private long startTime;

    public BaseNetworkTask(ResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    @Override
    protected GetUrlResult doInBackground(GetUrlParams... params) {
        final GetUrlParams param = params[0];
        final GetUrlResult result = new GetUrlResult();
        startTime = System.currentTimeMillis();
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(param.a).openConnection();
            connection.setRequestMethod(param.e);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (param.d != null) {
                connection.setRequestProperty("User-Agent", param.d);
            }
            // A non-null body switches the request to output mode and labels it as JSON before its
            // UTF-8 bytes are written.
            if (param.b != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(param.b.getBytes(StandardCharsets.UTF_8));
                }
            }
            result.statusCode = connection.getResponseCode();
            // Statuses of 400 and above read the error stream, which can be null when the server
            // sent no body; the null check below then leaves responseString as an empty string.
            final InputStream in = result.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    stream.transferTo(body);
                }
            }
            result.responseString = body.toString(StandardCharsets.UTF_8.name());
            connection.disconnect();
        } catch (Exception exception) {
            // Every failure, including a malformed URL or a timeout, is caught here, so
            // doInBackground always returns a result instead of throwing.
            result.exception = exception;
        }
        return result;
    }

    @Override
    protected void onPostExecute(GetUrlResult result) {
        final long millis = System.currentTimeMillis() - startTime;
        if (result.exception != null) {
            responseHandler.b(result.exception, millis);
        } else if (result.statusCode / 100 == 2) {
            responseHandler.c(result);
        } else {
            responseHandler.d("Server responded with status " + result.statusCode + ": " + result.responseString, millis);
        }
    }

    /**
     * a url, b body, c name, d user agent, e method.
     */
    public static class GetUrlParams {
        public String a;
        public String b;
        public String c;
        public String d;
        public String e;
    }

    public static class GetUrlResult {
        public int statusCode;
        public String responseString;
        public Exception exception;
    }
}
