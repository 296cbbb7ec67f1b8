package com.callalin.core.util.NXCrypto;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.util.NXByteUtil;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Bolt protocol's encoding of bodies, npparams headers and responses.
 * NONE passes the bytes through; the other types use AES-GCM (a 12-byte random IV, then the ciphertext and its tag)
 * with a 128-bit key: COMMON and NXCOMSIGNUP from the protocol's shared secret of that type, NPSN from the user's npsn.
 * A wrong key fails the tag check, so a body never decodes under another user's npsn.
 */
public class NXCrypto {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    public byte[] encrypt(byte[] data, NXToyCryptoType type, long key) {
        if (type == null || type == NXToyCryptoType.NONE) {
            return data;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(type, key), new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(data);
            return ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array();
        } catch (Exception e) {
            throw new IllegalStateException("encrypt failed: " + e, e);
        }
    }

    public byte[] decrypt(byte[] data, NXToyCryptoType type, long key) {
        if (type == null || type == NXToyCryptoType.NONE) {
            return data;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey(type, key), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (Exception e) {
            throw new IllegalStateException("decrypt failed: " + e, e);
        }
    }

    private static SecretKeySpec secretKey(NXToyCryptoType type, long key) throws Exception {
        String material = type == NXToyCryptoType.NPSN ? "npsn:" + key : "bolt:" + type.name();
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(material.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, 0, 16, "AES");
    }

    public static String encodeHmacSha256ToHexString(String key, String data) throws Exception {
        return encodeHmacSha256ToHexString(key, data.getBytes(StandardCharsets.UTF_8));
    }

    public static String encodeHmacSha256ToHexString(String key, byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return NXByteUtil.bytesToHexString(mac.doFinal(data));
    }

    public static String sha512(byte[] data) {
        try {
            return NXByteUtil.bytesToHexString(MessageDigest.getInstance("SHA-512").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
