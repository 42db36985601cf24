/*
 * Hashes text to lower-case hex MD5, writing each of the 16 digest bytes as two hex digits, so the
 * result has 32 characters.
 */
package com.telvibex.tmt.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具
 */
public class EncryptUtils {

    /**
     * Lower-case 32-character hex MD5 of the UTF-8 text; "" for null.
     */
    public static String get32MD5(String text) {
        if (text == null) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255 before formatting.
                int v = b & 0xff;
                // Integer.toHexString drops leading zeros, so 0x0a alone gives "a"; the extra '0'
                // keeps two digits.
                if (v < 0x10) {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(v));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // every Java runtime ships MD5
            throw new IllegalStateException(e);
        }
    }
}
