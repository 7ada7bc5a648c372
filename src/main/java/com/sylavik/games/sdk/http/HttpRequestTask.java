/*
 * Posts a request map to a URL on the shared background thread and reports the result to a
 * callback. sendRequestAsync queues sendRequest. sendRequest turns the map into a query string,
 * performs the POST, and reads both status and body. It then hands notifySuccess or notifyError to
 * ThreadUtil.runOnMainThread.
 */
package com.sylavik.games.sdk.http;

import com.sylavik.games.sdk.account.Callback;
import com.sylavik.games.sdk.core.ErrorMessages;
import com.sylavik.games.sdk.util.CommonUtil;
import com.sylavik.games.sdk.util.ThreadUtil;

import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpRequestTask {

    public static void sendRequestAsync(final String url, final Map<String, String> requestBody, final Callback<String> callback) {
        RequestRunnable requestRunnable = new RequestRunnable(() -> sendRequest(requestBody, url, callback));
        BackgroundExecutor.execute(requestRunnable);
    }

    private static void sendRequest(final Map requestBody, final String url, final Callback callback) {
        String queryString = null;
        // A null or empty map leaves queryString null, so HttpClient sends the POST without a
        // body.
        if (requestBody != null && requestBody.size() > 0) {
            queryString = CommonUtil.mapToQueryString(requestBody);
        }
        try {
            HttpResponse response = HttpClient.post(url, queryString, null);
            int responseCode = response.getResponseCode();
            // Status and body are both read before the hand-off, so the posted callback does no
            // network I/O. readBody also disconnects the connection.
            String realContent = response.readBody();
            if (callback != null) {
                ThreadUtil.runOnMainThread(() -> {
                    notifySuccess(responseCode, callback, realContent, url);
                });
            }
        } catch (Exception e) {
            if (callback != null) {
                ThreadUtil.runOnMainThread(()->{notifyError(callback, e);});
            }
        }
    }

    private static void notifySuccess(int responseCode, Callback callback, String realContent, String url) {
        // Only 200 counts as success. Any other status, such as 404, goes to onFailure with that
        // code and an exception naming the URL. For such statuses readBody has already returned
        // "".
        if (HttpsURLConnection.HTTP_OK == responseCode) {
            callback.onSuccess(realContent);
        } else {
            callback.onFailure(new Exception("Url is:" + url), responseCode);
        }
    }

    private static void notifyError(Callback callback, Exception e) {
        // Exceptions are reported with ErrorMessages.HTTP_ERROR instead of an HTTP status code.
        callback.onFailure(e, ErrorMessages.HTTP_ERROR);
    }
}
