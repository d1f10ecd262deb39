/*
 * Computes MD5 digests and renders bytes as lower-case hex, two characters per byte. The two
 * methods chain: byteArrayToHexString passes on the null that MD5Encode returns on failure.
 */
package com.meizu.flyme.flymebbs.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest and its lower-case hex text.
 */
public class MD5Util {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Returns the 16-byte digest, or null when MD5 is not available.
     */
    public static byte[] MD5Encode(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return digest.digest(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String byteArrayToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // High nibble first, then low; "& 0x0f" drops the sign extension of negative bytes, so
            // (byte) 0xAB gives "ab".
            builder.append(HEX_DIGITS[(b >> 4) & 0x0f]).append(HEX_DIGITS[b & 0x0f]);
        }
        return builder.toString();
    }
}
