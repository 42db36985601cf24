package com.telvibex.tmt.upload;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Opens the data field of the AWS token answer. The server sends the credentials JSON
 * ({accessKey, secretKey, securityToken, expirationDate}) DES/ECB/PKCS5Padding-encrypted and
 * Base64-encoded; the key is the first 8 UTF-8 bytes of the signed-in user's id, zero-padded.
 */
public class PayloadUnwrapper {

    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Returns the JSON text. Throws on blank data, bad Base64 or a wrong key (bad padding).
     */
    public static String unwrap(String data, String authUserId) throws Exception {
        if (data == null || data.trim().length() == 0) {
            throw new IllegalArgumentException("no payload");
        }
        // DEFAULT skips line breaks and other whitespace, so wrapped Base64 is read as well.
        byte[] encrypted = Base64.decode(data.trim(), Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, desKey(authUserId));
        return new String(cipher.doFinal(encrypted), UTF_8);
    }

    private static SecretKeySpec desKey(String authUserId) {
        byte[] keyBytes = new byte[8];
        if (authUserId != null) {
            byte[] raw = authUserId.getBytes(UTF_8);
            System.arraycopy(raw, 0, keyBytes, 0, Math.min(keyBytes.length, raw.length));
        }
        return new SecretKeySpec(keyBytes, "DES");
    }
}
