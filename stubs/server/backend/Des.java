/*
 * Part of the local stand-in for the app's own backend (see BackendServer): the request body
 * cipher. DES/ECB/PKCS5Padding, key = first 8 bytes of the UTF-8 app secret (zero-padded), text
 * carried as Base64 (MIME-tolerant when read, since the app may wrap lines).
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Des {
    private Des() {
    }

    static SecretKeySpec key(String secret) {
        byte[] key = new byte[8];
        byte[] raw = secret.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(raw, 0, key, 0, Math.min(8, raw.length));
        return new SecretKeySpec(key, "DES");
    }

    /** Encrypts UTF-8 text and returns one-line Base64. */
    public static String encrypt(String secret, String plain) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(secret));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decrypts Base64 (line breaks allowed) to UTF-8 text; throws on a wrong key or bad input. */
    public static String decrypt(String secret, String base64) throws GeneralSecurityException {
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(base64.trim());
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("not base64", e);
        }
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key(secret));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
