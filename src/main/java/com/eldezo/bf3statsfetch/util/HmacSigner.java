/*
 * Produces a Base64 text signature of a string using HMAC-SHA256.
 */
package com.eldezo.bf3statsfetch.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Computes Base64-encoded HMAC-SHA256 signatures.
 */
public class HmacSigner {
    /**
     * Key and data are both converted to US-ASCII bytes, and getBytes replaces characters outside
     * that set with '?'. An unavailable algorithm or a rejected key surfaces as the declared
     * exceptions.
     */
    public static String sign(String data, String key) throws InvalidKeyException, NoSuchAlgorithmException {
        try {
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes("US-ASCII"), "HmacSHA256");

            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);

            byte[] dataBytes = data.getBytes("US-ASCII");
            byte[] rawHmac = mac.doFinal(dataBytes);

            // The 32-byte MAC is encoded with flag bits 0x2 and 0x8 passed through to Base64.
            return Base64.encodeToString(rawHmac, 0x2 | 0x8);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
