/*
 * Wraps one HttpURLConnection and exposes its status code and its body decoded as UTF-8. readBody
 * disconnects on every path, so it should be the last call. HttpRequestTask reads the status
 * first.
 */
package com.sylavik.games.sdk.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class HttpResponse {

    private final HttpURLConnection connection;

    public HttpResponse(HttpURLConnection connection) throws Exception {
        // Rejecting null here lets the other methods use the field without checks.
        if (connection == null) {
            throw new IOException("HttpURLConnection is null");
        }
        this.connection = connection;
    }

    public void disconnect() {
        try {
            // Errors from disconnect are printed, not thrown, so readBody's finally block cannot
            // replace its result or a pending exception.
            connection.disconnect();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public int getResponseCode() throws Exception {
        return connection.getResponseCode();
    }


    /**
     * 读取响应报文内容
     *
     * @return 报文内容
     */
    public String readBody() throws IOException {
        // result is set only after the whole stream is read. An error status, where getInputStream
        // throws, yields ""; a failed read of a 200 body is thrown.
        String result = "";
        try(InputStream in = connection.getInputStream()) {
            try(ByteArrayOutputStream baos=new ByteArrayOutputStream()){
                // Copies the stream in 1 KB chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                result = baos.toString("UTF-8");
            }
        } catch (Throwable t) {
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                throw t;
            }
        }finally {
            // Runs after a successful read, a swallowed error, or a rethrown failure.
            disconnect();
        }
        return result;
    }
}
