/*
 * Converts bytes to lowercase hex and back, two characters per byte; Md5Util uses toHex to render
 * digests.
 */
package com.sylavik.games.sdk.util;

/**
 * Hex <-> bytes helper.
 */
public class HexUtil {

    /**
     * Convert binary bytes to a lowercase hexadecimal string.
     */
    public static String toHex(byte[] src) {
        if (src == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(src.length * 2);
        for (byte b : src) {
            // Masking with 0xFF makes negative bytes unsigned, so 0xFA is 250 rather than -6.
            int value = b & 0xFF;
            // Pads values below 16 so each byte is exactly two characters: 10 becomes "0a".
            if (value < 0x10) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(value));
        }
        return sb.toString();
    }

    /**
     * Parse a lowercase hex string into bytes.
     */
    public static byte[] fromHex(String hex) {
        // Each pair of characters gives one byte, high nibble first: "1f" gives (1 << 4) | 15 =
        // 31.
        byte[] result = new byte[hex.length() / 2];
        char[] chars = hex.toCharArray();
        for (int idx = 0; idx < result.length; idx++) {
            int hi = hexCharToByte(chars[idx * 2]) << 4;
            int lo = hexCharToByte(chars[idx * 2 + 1]);
            result[idx] = (byte) (hi | lo);
        }
        return result;
    }

    private static byte hexCharToByte(char ch) {
        return (byte) "0123456789abcdef".indexOf(ch);
    }
}
