/*
 * Sends a RemoteLog as a JSON body to an error endpoint derived from the configured server URL.
 * submit stops early when the log is null or no endpoint can be derived. Otherwise it serializes
 * the log, fills BaseNetworkTask.GetUrlParams and runs the task on AsyncTask's shared thread pool.
 * The response handler's callbacks are empty, so the outcome of the request is not acted on, and
 * exceptions raised before execution are caught and passed to LogUtil.d.
 */
package org.prebid.mobile.logging;

import android.os.AsyncTask;

import org.prebid.mobile.LogUtil;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.rendering.networking.BaseNetworkTask;
import org.prebid.mobile.rendering.networking.ResponseHandler;
import org.prebid.mobile.rendering.utils.helpers.AppInfoManager;

public class RemoteLoggingService {
    
    /**
     * Submits a remote log to the /logs/error endpoint
     */
    public void submit(RemoteLog remoteLog) {
        if (remoteLog == null) {
            LogUtil.o("RemoteLoggingService", "RemoteLog is null, skipping log submission");
            return;
        }
        
        String endpoint = buildLogEndpoint();
        if (endpoint == null) {
            LogUtil.o("RemoteLoggingService", "No logging endpoint available, skipping log submission");
            return;
        }
        
        try {
            String stringBody = remoteLog.toJson().toString();
            AsyncTask<BaseNetworkTask.GetUrlParams, Integer, BaseNetworkTask.GetUrlResult> networkTask = 
                new BaseNetworkTask(new ResponseHandler() {
                    @Override
                    public void b(Exception exception, long millis) {
                    }

                    @Override
                    public void c(BaseNetworkTask.GetUrlResult result) {
                    }

                    @Override
                    public void d(String url, long millis) {
                    }
                });
            
            BaseNetworkTask.GetUrlParams params = new BaseNetworkTask.GetUrlParams();
            params.a = endpoint;
            params.e = "POST";
            params.d = AppInfoManager.f();
            params.c = "RemoteLogSubmission";
            params.b = stringBody;
            
            // THREAD_POOL_EXECUTOR lets the task run in parallel with other AsyncTasks instead of
            // queuing on the serial default executor.
            networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            
        } catch (Exception e) {
            LogUtil.d("RemoteLoggingService", "Failed to send remote log: " + e.getMessage());
        }
    }
    
    /**
     * Builds the logging endpoint by replacing /openrtb2/auction with /logs/error in the ASX server URL
     */
    private String buildLogEndpoint() {
        try {
            // Any URL containing /openrtb2/auction has every occurrence replaced and the rest
            // kept, so "/x/openrtb2/auction?k=1" becomes "/x/logs/error?k=1". Other URLs return
            // null, and so does a null URL, because contains then throws and the catch handles it.
            String serverUrl = PrebidMobile.q().k();
            
            // Check if the URL contains /openrtb2/auction
            if (serverUrl.contains("/openrtb2/auction")) {
                // Replace /openrtb2/auction with /logs/error
                return serverUrl.replace("/openrtb2/auction", "/logs/error");
            }

            LogUtil.o("RemoteLoggingService", "Cannot construct /logs endpoint from host URL: " + serverUrl + ". Please provide custom logging endpoint.");
            return null;

        } catch (Exception e) {
            LogUtil.d("RemoteLoggingService", "Failed to get ASX server host: " + e.getMessage());
            return null;
        }
    }
}
