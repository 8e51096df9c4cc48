/*
 * Builds an AES key from a string's UTF-8 bytes and encrypts strings with it, returning
 * single-line Base64 text.
 */
package com.valderel.asthma.util.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求参数加密：AES/ECB/PKCS5Padding，UTF-8 明文，Base64 不换行
 */
public class AesCipher {

    private final SecretKeySpec key;

    private AesCipher(String key) {
        // The key bytes are used as they are, so the key's UTF-8 length must be 16, 24 or 32
        // bytes; any other length fails in init.
        this.key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
    }

    public static AesCipher withKey(String key) {
        return new AesCipher(key);
    }

    public String encrypt(String text) {
        try {
            // A new Cipher on each call, so no cipher state is shared between calls.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Bad key lengths and missing algorithms both surface here, unchecked.
            throw new IllegalStateException(e);
        }
    }
}
