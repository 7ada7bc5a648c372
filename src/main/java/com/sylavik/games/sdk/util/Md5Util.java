/*
 * Hashes strings with MD5 and returns the digest as 32 lowercase hex characters via HexUtil.
 * SignUtil signs requests through md5, and md5WithSalt joins a fixed key onto the payload before
 * hashing.
 */
package com.sylavik.games.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Lightweight MD5 tool.
 * NOTE: MD5 is weak, avoid using it for high-security scenarios.
 */
public class Md5Util {

    /**
     * Compute md5 of plaintext and convert to lowercase hexadecimal string.
     */
    public static String md5(String plain) {
        try {
            // UTF-8 bytes are hashed, so non-ASCII text gives the same digest on every device.
            byte[] bytes = plain.getBytes(StandardCharsets.UTF_8);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(bytes);
            return HexUtil.toHex(hash);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable; callers then get "".
        return "";
    }

    /**
     * md5(payload + ",sign_key,0")
     */
    public static String md5WithSalt(String payload) {
        // Joins payload, key and "0" with commas, e.g. "abc" becomes "abc,YOUR_SIGN_KEY,0", before
        // hashing.
        String combined = payload + "," + "YOUR_SIGN_KEY" + "," + "0";
        return md5(combined);
    }
}
