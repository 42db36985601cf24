package com.telvibex.tmt.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加密，请求参数用
 */
public class DesUtils {

    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    /**
     * DES/ECB/PKCS5Padding over data, returned as Base64 with the given android.util.Base64 flags
     * (0 = DEFAULT, which wraps lines; 2 = NO_WRAP). The key is the first 8 UTF-8 bytes of key,
     * zero-padded when shorter.
     */
    public static String encryptDes(String key, byte[] data, int flags) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, desKey(key));
        return Base64.encodeToString(cipher.doFinal(data), flags);
    }

    private static SecretKeySpec desKey(String key) {
        byte[] keyBytes = new byte[8];
        if (key != null) {
            byte[] raw = key.getBytes(Charset.forName("UTF-8"));
            System.arraycopy(raw, 0, keyBytes, 0, Math.min(keyBytes.length, raw.length));
        }
        return new SecretKeySpec(keyBytes, "DES");
    }
}
