/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, plus hex conversion
 * helpers. encrypt returns raw cipher bytes while decrypt expects hex text. Ciphertext therefore
 * has to pass through toHexString before it can be decrypted, and decrypt turns it back with
 * convertHexString. Both directions build the key and the IV from the same UTF-8 key bytes.
 */
package com.mivivel.voice.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesInfoUtil {

    /**
     * desc 获取加密或者解密 key
     *
     * @return String
     */
    public static String getKey() {
        return "CHANGEME";
    }

    /**
     * desc 解密
     *
     * @param message message
     * @param key     key
     */
    public static String decrypt(String message, String key) throws Exception {
        byte[] bytesrc = convertHexString(message);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
        // A DES IV must be 8 bytes, so the key has to encode to exactly 8 UTF-8 bytes; DESKeySpec
        // itself uses only the first 8.
        IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
        cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
        // A wrong key or damaged ciphertext normally fails the padding check here and throws.
        byte[] retByte = cipher.doFinal(bytesrc);
        return new String(retByte);
    }


    /**
     * desc 加密
     *
     * @param message message
     * @param key     key
     */
    public static byte[] encrypt(String message, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
        IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
        // The output length is the message's UTF-8 length rounded up to the next multiple of 8,
        // with a full extra block when the length is already a multiple of 8.
        byte[] retByte = cipher.doFinal(message.getBytes("UTF-8"));
        return retByte;
    }

    /**
     * desc 十六进制转字节数组
     *
     * @param hex hex
     * @return bytes[]
     */
    public static byte[] convertHexString(String hex) {
        // Each pair of hex digits becomes one byte; an odd trailing digit is ignored, and a
        // non-hex pair throws NumberFormatException. For example, "0aff" gives 10 and -1 (0xff).
        int byteLen = hex.length() / 2;
        byte[] ret = new byte[byteLen];
        for (int i = 0; i < byteLen; i++) {
            int m = i * 2;
            ret[i] = (byte) Integer.parseInt(hex.substring(m, m + 2), 16);
        }
        return ret;

    }

    /**
     * desc 字节数组转16进制
     *
     * @param b b
     * @return String
     */
    public static String toHexString(byte[] b) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < b.length; ++i) {
            // & 255 maps negative bytes into 0..255, so -1 becomes "ff"; single digits are
            // zero-padded, so 10 becomes "0a".
            String temp = Integer.toHexString(b[i] & 255);

            if (temp.length() < 2) {
                temp = "0" + temp;
            }
            buffer.append(temp);
        }
        return buffer.toString();

    }
}
