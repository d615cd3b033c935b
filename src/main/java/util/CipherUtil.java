/*
 * One-shot decrypt: the Base64 text is decoded, run through AES/CBC with PKCS5 padding, and the
 * plaintext returned as UTF-8.
 */
package util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts server replies: Base64 text of AES/CBC/PKCS5Padding cipher text.
 */
public class CipherUtil {

    /**
     * null when the data can't be decrypted.
     */
    public static String decrypt(String data, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Key and IV are the UTF-8 bytes of the strings, so the key must come to 16, 24 or 32
            // bytes and the IV to 16.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            NdLog.info("COM-CipherUtil", "decrypt failed:" + e);
            return null;
        }
    }
}
