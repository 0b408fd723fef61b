// Stand-in for the in-house crypto library (com.huawei.nss.cbb), which can't be had: AES-256-GCM
// over javax.crypto.
package com.huawei.nss.cbb.cipher;

import com.huawei.paas.encrypt.cbb.CipherException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256-GCM with a key given as Base64 text of 32 bytes (see {@code CbbService.getKey}).
 * <p>
 * A cipher text is the Base64 text of IV (12 bytes) followed by the encrypted bytes and the
 * 16-byte tag. The IV travels with the cipher text, so {@link #decrypt} needs no separately stored
 * IV, and values written by {@code CbbService.encryptKeyV3} and by {@link #aes256Encrypt} read back
 * the same way.
 */
public final class CipherPcg
{
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";

    private static final int IV_LENGTH = 12;

    private static final int TAG_BITS = 128;

    private static final SecureRandom RANDOM = new SecureRandom();

    private final SecretKeySpec key;

    private final byte[] iv;

    private CipherPcg(SecretKeySpec key, byte[] iv)
    {
        this.key = key;
        this.iv = iv;
    }

    /**
     * A cipher for decrypting. The iv argument (the IV the callers store beside a password, may be
     * null) is not needed, as every cipher text carries its own IV.
     */
    public static CipherPcg getInstance(String key, String iv) throws CipherException
    {
        return new CipherPcg(toKey(key), null);
    }

    /**
     * A cipher whose {@link #aes256Encrypt} uses one new random IV (returned by {@link #getIv}) when
     * newRandomIv is true, otherwise a new random IV on each call. A GCM IV must not be used twice,
     * so encrypt once per instance in the first case (as the callers do).
     */
    public static CipherPcg getInstance(String key, boolean newRandomIv) throws CipherException
    {
        return new CipherPcg(toKey(key), newRandomIv ? randomIv() : null);
    }

    /**
     * Decrypts with the given key, or returns null when the text is not a cipher text of that key
     * (ConfigUtil passes a plain value here and goes on only if this does not throw).
     */
    public static String aes256Decrypt(String cipherText, String key, String iv) throws CipherException
    {
        CipherPcg cipher = getInstance(key, iv);
        try
        {
            return cipher.decrypt(cipherText);
        }
        catch (CipherException e)
        {
            return null;
        }
    }

    /**
     * Base64 text of this cipher's IV, or null if it has none.
     */
    public String getIv()
    {
        return (iv == null) ? null : Base64.getEncoder().encodeToString(iv);
    }

    /**
     * Encrypts UTF-8 text into IV + cipher text + tag, as Base64 text.
     */
    public String aes256Encrypt(String plainText) throws CipherException
    {
        if (plainText == null)
        {
            throw new CipherException("No text to encrypt");
        }
        byte[] nonce = (iv != null) ? iv : randomIv();
        try
        {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, nonce));
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[nonce.length + encrypted.length];
            System.arraycopy(nonce, 0, out, 0, nonce.length);
            System.arraycopy(encrypted, 0, out, nonce.length, encrypted.length);
            return Base64.getEncoder().encodeToString(out);
        }
        catch (GeneralSecurityException e)
        {
            throw new CipherException("Encryption failed", e);
        }
    }

    /**
     * Decrypts a text written by {@link #aes256Encrypt} with the same key.
     */
    public String decrypt(String cipherText) throws CipherException
    {
        if (cipherText == null)
        {
            throw new CipherException("No text to decrypt");
        }
        byte[] data;
        try
        {
            data = Base64.getDecoder().decode(cipherText.trim());
        }
        catch (IllegalArgumentException e)
        {
            throw new CipherException("Cipher text is not Base64", e);
        }
        if (data.length < IV_LENGTH + TAG_BITS / 8)
        {
            throw new CipherException("Cipher text too short");
        }
        try
        {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        }
        catch (GeneralSecurityException e)
        {
            throw new CipherException("Decryption failed: wrong key or damaged cipher text", e);
        }
    }

    private static SecretKeySpec toKey(String key) throws CipherException
    {
        byte[] bytes;
        try
        {
            bytes = (key == null) ? null : Base64.getDecoder().decode(key.trim());
        }
        catch (IllegalArgumentException e)
        {
            throw new CipherException("Key is not Base64", e);
        }
        if (bytes == null || bytes.length != 32)
        {
            throw new CipherException("Key must be 32 bytes (AES-256)");
        }
        return new SecretKeySpec(bytes, "AES");
    }

    private static byte[] randomIv()
    {
        byte[] bytes = new byte[IV_LENGTH];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
