/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as lowercase hex, or null for
 * null or empty input or when the digest or encoding is unavailable.
 */
package com.solteza.universal.d;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    static char[] HEX_DIGITS = {'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private static String toHex(byte[] bytes) {

        int len = bytes.length;
        // Two hex characters per byte, so a 16-byte MD5 digest gives 32 characters.
        char[] result = new char[len << 1];
        for (int i = 0, j = 0; i < len; i++) {
            // The mask after the unsigned shift drops the sign-extended bits: byte 0xA5 (-91)
            // gives high nibble 0xa and low nibble 0x5, so "a5".
            result[j++] = HEX_DIGITS[bytes[i] >>> 4 & 0x0f];
            result[j++] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(result);
    }

    public static String md5(String source) {
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(source.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        byte[] digest = messageDigest.digest();
        return toHex(digest);
    }
}
