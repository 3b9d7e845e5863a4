package com.renmenex.android.pikaent.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with a 128-bit key made from the MD5 of the key string, so the same
 * key string gives the same key on both sides. Hex text is upper case.
 */
public class AESEncryptUtil {

    public static byte[] encrypt(byte[] content, String key) {
        return crypt(Cipher.ENCRYPT_MODE, content, key);
    }

    /** Gives an empty array when the input does not decrypt with this key. */
    public static byte[] decrypt(byte[] content, String key) {
        return crypt(Cipher.DECRYPT_MODE, content, key);
    }

    private static byte[] crypt(int mode, byte[] content, String key) {
        try {
            byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(raw, "AES"));
            return cipher.doFinal(content);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    public static String parseByte2HexStr(byte[] buf) {
        StringBuilder sb = new StringBuilder();
        for (byte b : buf) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] parseHexStr2Byte(String hexStr) {
        byte[] result = new byte[hexStr.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }
}
