/*
 * Converts between hex strings and byte arrays and runs DES in CBC mode with PKCS5 padding.
 * encrypt returns raw ciphertext bytes, bytesToHex turns them into the hex text, and decrypt takes
 * that hex back to the plaintext.
 */
package com.mivivel.voice.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCryptoUtils {
   /**
    * Reads two hex characters per byte and drops an odd trailing character, so "0aF" gives the
    * single byte 0x0A. A pair that is not hex throws NumberFormatException.
    */
   public static byte[] hexToBytes(String hex) {
        int length = hex.length() / 2;
        byte[] bytes = new byte[length];

        for (int i = 0; i < length; i++) {
            int index = i * 2;
            int k = Integer.parseInt(hex.substring(index, index + 2), 16);
            bytes[i] = (byte) k;
        }

        return bytes;
    }

    /**
     * The key's UTF-8 bytes serve as both the DES key material and the IV. DESKeySpec needs at
     * least 8 bytes, and a DES CBC IV must be exactly 8 bytes, so the key must encode to exactly 8
     * bytes or init throws.
     */
    public static String decrypt(String decrptStr, String key)
            throws Exception {
        byte[] bytesrc = hexToBytes(decrptStr);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = keyFactory.generateSecret(desKeySpec);
        IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
        cipher.init(Cipher.DECRYPT_MODE, securekey, iv);
        byte[] retByte = cipher.doFinal(bytesrc);
        // Decodes the plaintext with the platform default charset, whereas encrypt encodes the
        // message as UTF-8.
        return new String(retByte);
    }

    public static byte[] encrypt(String message, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = keyFactory.generateSecret(desKeySpec);
        IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
        cipher.init(Cipher.ENCRYPT_MODE, securekey, iv);
        return cipher.doFinal(message.getBytes("UTF-8"));
    }

    public static String getKey() {
        return "CHANGEME";

    }
    //字节转十六进制字符串
    public static String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer();
        //把数组每一字节换成16进制连成字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];

            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString();
    }

}
