package com.sylavik.games.sdk.http;

import android.text.TextUtils;

import java.util.Map;

/**
 * Static helpers that build a request and return the response unread; the caller reads the body,
 * which closes the connection.
 */
public class HttpClient {

    /**
     * 执行带头Get请求
     *
     * @param url     网址
     * @param contentType 内容类型
     * @return Http请求响应内容
     */
    public static HttpResponse get(String url, String contentType) throws Exception {
        // Only "post" sets a method, so a GET relies on the builder's default.
        return executeRequest("get", url, null, null, contentType, null);
    }

    /**
     * 执行带头Post请求
     *
     * @param url     网址
     * @param body    报文内容
     * @param contentType 内容类型
     * @return Http请求响应内容
     */
    public static HttpResponse post(String url, String body, String contentType) throws Exception {
        return executeRequest("post", url, body, null, contentType, null);
    }

    /**
     * 执行带头Post请求
     *
     * @param url      网址
     * @param contentType 内容类型
     * @return Http请求响应内容
     */
    public static HttpResponse postWithHeaders(String url, String body, String contentType, String token) throws Exception {
        return executeRequest("post", url, body, null, contentType, token);
    }

    /**
     * 执行带参Post请求
     *
     * @param url     网址
     * @param body    报文内容
     * @param params  附加参数
     * @param contentType 内容类型
     * @return Http请求响应内容
     */
    public static HttpResponse postWithParams(String url, String body, Map<String, String> params, String contentType, String token) throws Exception {
        // params are sent as request headers, not as body or query fields.
        return executeRequest("post", url, body, params, contentType, token);
    }

    /**
     * 执行请求
     *
     * @param method  请求方式
     * @return Http请求响应内容
     */
    private static HttpResponse executeRequest(String method, String url, String body, Map<String, String> params, String contentType, String token) throws Exception {

        HttpRequestBuilder requestBuilder = HttpRequestBuilder.create().setUrl(url);
        if (method.equals("post")) {
            requestBuilder.setMethod(HttpRequestBuilder.METHOD_POST);
        }
        // An empty body, content type or token leaves the builder's own value untouched.
        if (!TextUtils.isEmpty(body)) {
            requestBuilder.setBody(body);
        }
        if (!TextUtils.isEmpty(contentType)) {
            requestBuilder.setContentType(contentType);
        }
        if (!TextUtils.isEmpty(token)) {
            requestBuilder.setAuthToken(token);
        }
        if (params != null && params.size() != 0) {
            for (Map.Entry<String, String> item : params.entrySet()) {
                requestBuilder.addHeader(item.getKey(), item.getValue());
            }

        }
        // The response is returned unread; the connection stays open until readBody or disconnect.
        return requestBuilder.execute();
    }
}
