/*
 * Collects request settings and runs one blocking HTTPS request when execute is called. connect
 * opens the connection, applies timeouts, headers and method, installs a TLS socket factory,
 * writes any body, and then reads the response code, which triggers the exchange. A 3xx response
 * with a Location header makes it reconnect once to that URL, replacing the stored connection, so
 * execute wraps whichever connection ran last. Any failure inside connect is rethrown as a plain
 * Exception wrapping the cause.
 */
package com.sylavik.games.sdk.http;

import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpRequestBuilder {

    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    public static final String METHOD_HEAD = "HEAD";
    /**
     * ConcurrentHashMap rejects null keys and values, which addHeader's checks keep out.
     */
    private final Map<String, String> headers = new ConcurrentHashMap<>();
    private URL url;
    private HttpsURLConnection connection;
    /**
     * Both timeouts are in milliseconds: 10 seconds to connect, 15 seconds to read.
     */
    private int connectTimeout = 10 * 1000;
    private int readTimeout = 15 * 1000;
    private boolean useCaches = false;
    /**
     * Limits manual redirect following to a single hop per builder.
     */
    private boolean redirected = false;
    private String method = METHOD_GET;
    private String body = null;
    private String host;
    private String userAgent = null;
    private String contentType = null;

    private HttpRequestBuilder() {
    }

    public static HttpRequestBuilder create() {
        return new HttpRequestBuilder();
    }

    public HttpRequestBuilder setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public HttpRequestBuilder setUrl(String url) throws MalformedURLException {
        this.url = new URL(url);
        return this;
    }

    public HttpRequestBuilder setHost(String host) {
        this.host = host;
        return this;
    }

    public HttpRequestBuilder setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public HttpRequestBuilder setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public HttpRequestBuilder setMethod(String method) {
        this.method = method;
        return this;
    }

    private void connect() throws Exception {
        try {
            // The cast only succeeds for HTTPS URLs; for any other connection type the
            // ClassCastException is wrapped by the catch.
            connection = (HttpsURLConnection) url.openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setUseCaches(useCaches);
            connection.setRequestMethod(method);
            connection.setInstanceFollowRedirects(true);

            if (userAgent != null) {
                // Headers from the map are set after this, so a map entry with the same key
                // replaces this value.
                connection.setRequestProperty("User-Agent", userAgent);
            }

            if (!headers.isEmpty()) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            if (METHOD_GET.equals(method) || METHOD_HEAD.equals(method)) {
                // Methods other than GET, HEAD and POST leave doOutput at the connection default.
                connection.setDoOutput(false);

            } else if (METHOD_POST.equals(method)) {
                connection.setDoOutput(true);
            }

            if (host != null) {
                // Set after the header map, so it replaces a Host entry with the same key.
                connection.setRequestProperty("Host", host);
            }

            applySslSocketFactory(connection);

            if (body != null) {

                if (contentType != null) {
                    // A Content-type entry with the same key from the header map is replaced here,
                    // because this runs after the map.
                    connection.setRequestProperty("Content-type", contentType);
                } else {
                    connection.setRequestProperty("Content-type", "application/json;charset=UTF-8");
                }

                // Opening the output stream sends the request headers, so every property must be
                // set before this line.
                OutputStream os = connection.getOutputStream();
                os.write(body.getBytes(StandardCharsets.UTF_8));
                os.close();
            }

            // url redirected: follow the Location header once
            if (connection.getResponseCode() >= 300 && connection.getResponseCode() < 400) {
                // getResponseCode here has already run the request; the header is looked up in two
                // spellings in case the first is not found.
                String location = connection.getHeaderField("Location");
                if (TextUtils.isEmpty(location)) {
                    location = connection.getHeaderField("location");
                }
                // With, for example, a 302 and a Location, the flag is set and connect recurses on
                // the new URL; a second 3xx is returned as is.
                if (!redirected && !TextUtils.isEmpty(location)) {
                    redirected = true;
                    setUrl(location);
                    connect();
                }
            }
        } catch (Throwable e) {
            // Catching Throwable also wraps errors, so callers only ever see Exception.
            throw new Exception(e);
        }
    }

    public HttpRequestBuilder setUseCaches(boolean useCaches) {
        this.useCaches = useCaches;
        return this;
    }

    public HttpRequestBuilder addHeader(String key, String value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            headers.put(key, value);
        }
        return this;
    }

    public HttpRequestBuilder setBody(String body) {
        this.body = body;
        return this;
    }

    public HttpRequestBuilder setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    /**
     * Sends the token as the Authorization header.
     */
    public HttpRequestBuilder setAuthToken(String authToken) {
        // A null or empty token adds nothing, because addHeader ignores it.
        return addHeader("Authorization", authToken);
    }

    public HttpResponse execute() throws Exception {
        // setUrl throws on a malformed URL, so url is null only if setUrl was never called.
        if (url == null) {
            throw new IOException("URL is empty");
        }

        connect();
        // After a followed redirect this is the second connection, not the first.
        return new HttpResponse(connection);
    }

    public void applySslSocketFactory(HttpsURLConnection conn) throws Exception {
        try {
            // default trust managers: server certificates and host names are verified
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key and trust manager arrays make the context use the platform defaults.
            sslContext.init(null, null, new SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            conn.setSSLSocketFactory(sslSocketFactory);

        } catch (Exception e) {
            // On failure the exception is only printed, and the connection keeps its existing
            // socket factory.
            e.printStackTrace();
        }
    }
}
