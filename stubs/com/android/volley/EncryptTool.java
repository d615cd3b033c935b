// Stand-in for the maker's Volley fork, which no registry serves: the AES helper used for request bodies.
package com.android.volley;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptTool {

    private EncryptTool() {
    }

    /**
     * Encrypts data with AES/ECB and PKCS#7 (PKCS5Padding in Java) using the key's UTF-8 bytes,
     * and returns the cipher text as Base64 without line breaks.
     */
    public static String encryptDataWithAES_ECB_PKCS7Padding(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES encryption failed", e);
        }
    }
}
