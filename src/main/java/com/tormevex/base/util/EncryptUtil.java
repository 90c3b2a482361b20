/*
 * Decrypts protocol text with AES under a key built into the class, and encrypts for the other
 * side. The Base64 helpers convert between wire text and cipher bytes, so a typical read is
 * decrypt(decodeBase64(text)).
 */
package com.tormevex.base.util;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The protocol cipher for text the servers send encrypted (article content, wordbook words):
 * AES/ECB/PKCS5Padding with a fixed key, carried as Base64. encrypt and encodeBase64 are the
 * server's side of it.
 */
public class EncryptUtil {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    /**
     * AES accepts only 16, 24 or 32 key bytes, so the UTF-8 length of the key text must be one of
     * those or init throws InvalidKeyException.
     */
    private static final byte[] KEY = "tormevex#listen!".getBytes(Charset.forName("UTF-8"));
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static byte[] decodeBase64(String s) {
        // The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
        // wrapped text still decodes.
        return Base64.getMimeDecoder().decode(s);
    }

    public static String encodeBase64(byte[] bytes) {
        // The basic encoder writes one unbroken line, which the MIME decoder also reads.
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static String decrypt(byte[] data) throws GeneralSecurityException {
        // A Cipher holds state and is not safe to share between threads, so each call makes its
        // own.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        // Input that is not a multiple of 16 bytes, or whose padding is wrong, throws a
        // GeneralSecurityException subclass.
        return new String(cipher.doFinal(data), UTF_8);
    }

    public static byte[] encrypt(String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        return cipher.doFinal(text.getBytes(UTF_8));
    }
}
