/*
 * Sends HTTP GET and POST requests through HttpRequestBuilder. Each public method picks which
 * optional parts to pass, and send applies only those that are non-empty before executing. The
 * request runs synchronously on the calling thread, and any failure propagates as an Exception.
 */
package com.sylavik.games.sdk.http;

import android.text.TextUtils;

import java.util.Map;

public class HttpHelper {

    public static HttpResponse get(String url, Map<String, String> header) throws Exception {
        // The method string only switches on "post"; anything else keeps the builder's default
        // GET.
        return send("get", url, null, header, null, null);
    }

    public static HttpResponse post(String url, String bodyParams, String
            userAgent) throws Exception {
        // A null content type makes the builder fall back to a JSON content type whenever a body
        // is present.
        return send("post", url, bodyParams, null, userAgent, null);
    }

    public static HttpResponse postWithUserAgent(String url, String bodyParams, String
            userAgent, String contentType) throws Exception {
        return send("post", url, bodyParams, null, userAgent, contentType);
    }

    public static HttpResponse postWithHeaders(String url, String bodyParams, Map<String, String> header, String
            userAgent, String contentType) throws Exception {
        return send("post", url, bodyParams, header, userAgent, contentType);
    }

    private static HttpResponse send(String method, String url, String bodyParams, Map<String, String> header, String
            userAgent, String contentType) throws Exception {

        HttpRequestBuilder builder = HttpRequestBuilder.create()
                .setUrl(url);

        if (method.equals("post")) builder.setMethod(HttpRequestBuilder.METHOD_POST);

        // TextUtils.isEmpty treats "" like null, so an empty body, user agent or content type is
        // not set at all.
        if (!TextUtils.isEmpty(bodyParams)) builder.setBody(bodyParams);

        if (!TextUtils.isEmpty(userAgent)) builder.setUserAgent(userAgent);

        if (!TextUtils.isEmpty(contentType)) builder.setContentType(contentType);

        if (header != null && header.size() != 0) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                // Entries with an empty key or a null value are dropped by addHeader.
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return builder.execute();
    }
}
