/*
 * Signs request parameters by sorting them by key into a key=value string, appending "&" plus the
 * key, and taking the MD5 hex. sign returns just the hash, while buildSignedQuery returns the
 * sorted query with a signature field added. Both share buildQueryString, so they agree on order
 * and format.
 */
package com.sylavik.games.sdk.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Unified sign tool: assemble key=value strings (sorted by key) first and then hash with MD5.
 */
public class SignUtil {

    /**
     * @param params  Request params
     * @param signKey Signing key
     * @return Signature
     */
    public static String sign(Map<String, String> params, String signKey) {
        String query = buildQueryString(params);
        // For {b=2, a=1} with key K the hashed text is "a=1&b=2&K"; a null map hashes "&K".
        String payload = query + "&" + signKey;
        return Md5Util.md5(payload);
    }

    /**
     * 构建已签名的参数串（含 signature 字段）
     *
     * @param params 请求参数
     * @param signKey 密钥
     * @return 已签名的参数串
     */
    public static String buildSignedQuery(Map<String, String> params, String signKey) {
        String query = buildQueryString(params);
        String signature = Md5Util.md5(query + "&" + signKey);
        // Gives "a=1&b=2&signature=<hash>"; the signature field itself is not part of the signed
        // text.
        return query + "&signature=" + signature;
    }

    /**
     * Build query string sorted by key.
     */
    private static String buildQueryString(Map<String, String> params) {
        if (params == null) {
            return "";
        }
        List<String> keys = new ArrayList<>(params.keySet());
        // compareTo orders by UTF-16 code units, so uppercase keys sort before lowercase ones.
        Collections.sort(keys, (lhs, rhs) -> lhs.compareTo(rhs));
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            String value = params.get(key);
            if (builder.length() > 0) {
                builder.append("&");
            }
            // Values are appended without encoding, and a null value is written as the text
            // "null".
            builder.append(key).append("=").append(value);
        }
        return builder.toString();
    }
}
