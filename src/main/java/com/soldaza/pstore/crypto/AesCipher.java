/*
 * Encrypts and decrypts single text fields with AES in CBC mode and PKCS5 padding. Each instance
 * holds one 128-bit key, made from the first 16 bytes of SHA-256 over the given key bytes followed
 * by the salt, so the same password hash and salt always give the same key. Static helpers supply
 * 16 random bytes for IVs and salts, and the SHA-1 of a password. Checked crypto exceptions are
 * rethrown as IllegalStateException.
 */
package com.soldaza.pstore.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

//AES/CBC cipher whose key is derived from the password hash and a salt
public class AesCipher {

    /**
     * A single static generator serves every instance.
     */
    private static SecureRandom random = new SecureRandom();  //source of IVs and salts

    private SecretKeySpec key;  //the AES key

    public AesCipher(byte[] key, byte[] salt) {
        MessageDigest digest = digest("SHA-256");
        digest.update(key);
        digest.update(salt);
        this.key = new SecretKeySpec(Arrays.copyOf(digest.digest(), 16), "AES");  //first 16 bytes of SHA-256(key, salt)
    }

    /**
     * 16 bytes, one AES block, which is the IV length CBC mode requires. The same IV must be
     * passed to decrypt.
     */
    public static byte[] generateIv() {
        return randomBytes();
    }

    public static byte[] generateSalt() {
        return randomBytes();
    }

    //hashes the password into the key material
    public static byte[] hashSha1(String text) {
        return digest("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] encrypt(String text, byte[] iv) {
        return text == null ? null : run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), iv);  //an empty column stays empty
    }

    public String decrypt(byte[] data, byte[] iv) {
        return data == null ? null : new String(run(Cipher.DECRYPT_MODE, data, iv), StandardCharsets.UTF_8);  //a column added by an upgrade is empty
    }

    /**
     * A new Cipher is created on every call, so instances hold no cipher state between calls.
     * Padding makes the output a multiple of 16 bytes: "pw1" (3 bytes) encrypts to 16 bytes. With
     * the wrong key or IV, decryption can fail the padding check, which surfaces as
     * IllegalStateException.
     */
    private byte[] run(int mode, byte[] input, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, this.key, new IvParameterSpec(iv));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e); //callers catch no checked exceptions
        }
    }

    private static byte[] randomBytes() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return bytes;
    }

    private static MessageDigest digest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
