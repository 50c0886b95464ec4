/*
 * Gives the request signature and the body cipher a single home: hash builds the X-Auth signature
 * in ServerUtilities, encrypt turns a JSON body into the text that post sends, and decrypt
 * reverses it. Every method creates its own Mac, Cipher or digest per call and keeps no state, so
 * one instance serves any caller. encrypt and decrypt report failure as null instead of throwing.
 */
package com.dorvofen.core.internal;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signing and body encryption shared with the servers.
 * hash: HMAC-SHA256 of the text with the key, lowercase hex.
 * encrypt: AES/CBC/PKCS5Padding with the first 16 bytes of SHA-256(key) and a random IV; the result
 * is Base64 (no wrap) of IV followed by the cipher text. decrypt is its inverse.
 */
public class Cryptor {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    public String hash(String text, String key) throws SignatureException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(text.getBytes(UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, high nibble first. Masking with 0xf
                // drops the sign bits, so byte -1 gives "ff" rather than a negative digit, and a
                // 32-byte digest makes 64 characters.
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new SignatureException("Failed to sign: " + e.getMessage());
        }
    }

    /**
     * @return the encrypted text, or null if it could not be encrypted.
     */
    public String encrypt(String text, String key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new random IV per call makes the same text encrypt to different output each time.
            // The IV is stored in front of the cipher text so that decrypt can recover it.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, aesKey(key), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(UTF_8));
            // copyOf lengthens the IV array to the full size, and arraycopy then fills the tail.
            // For a 5-byte text, PKCS5 pads to one 16-byte block, so out is 32 bytes and the
            // Base64 text is 44 characters.
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return the plain text, or null if the text cannot be decrypted with this key.
     */
    public String decrypt(String text, String key) {
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            // Input no longer than the IV holds no cipher text; a valid message is at least 32
            // bytes, the IV plus one padded block.
            if (in.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(CIPHER);
            // The first 16 bytes are the IV and the rest is decrypted. A padding failure ends in
            // the catch as null.
            cipher.init(Cipher.DECRYPT_MODE, aesKey(key), new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static SecretKeySpec aesKey(String key) throws Exception {
        byte[] sha = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF_8));
        // Takes the first 16 of the 32 digest bytes, which makes an AES-128 key. Because encrypt
        // and decrypt both derive the key this way, key text of any length maps to a key of the
        // right size.
        return new SecretKeySpec(sha, 0, 16, "AES");
    }
}
