/*
 * Turns strings into lowercase hex. sha1Hex and sha256Hex go through digestHex, which hashes with
 * MessageDigest and pads each byte to two digits. hmacSha1Hex keys an HmacSHA1 Mac with UTF-8
 * bytes and formats the result through bytesToHex. Failures are swallowed: digestHex returns null
 * and hmacSha1Hex returns an empty string.
 */
package com.xiaomi.miui.feedback.submit.util;

import android.text.TextUtils;

import com.xiaomi.miui.feedback.sdk.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {

    /**
     * Indexed by a 4-bit value from 0 to 15 in bytesToHex.
     */
    private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static  String sha1Hex(String str) {
        return digestHex(str, "SHA-1");
    }

    public static String sha256Hex(String str) {
        return digestHex(str, "SHA-256");
    }

    /**
     * Any failure, including a null key or null data, is logged and yields an empty string instead
     * of an exception.
     */
    public static String hmacSha1Hex(String key, String data) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(keySpec);
            byte[] bytes = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return bytesToHex(bytes, hexDigits);
        } catch (Exception e) {
            Log.warning("EncryptUtil", "Failed to encrypt hmacSha1Hex", e);
        }
        return "";
    }

    private static String digestHex(String str, String algorithm) {
        // Null or empty input returns null without hashing.
        if (!TextUtils.isEmpty(str)) {
            byte[] digest;
            try {
                MessageDigest instance = MessageDigest.getInstance(algorithm);
                // The bytes come from the platform default charset, unlike hmacSha1Hex, which uses
                // UTF-8.
                instance.update(str.getBytes());
                digest = instance.digest();
                StringBuffer hexString = new StringBuffer();
                for (int i = 0; i < digest.length; i++) {
                    // Masking with 0xFF makes a negative byte positive, so byte -1 becomes 255 and
                    // gives "ff". Byte 10 gives "a", which is padded below to "0a".
                    String hex = Integer.toHexString(digest[i] & 0xFF);
                    if (hex.length() == 1) {
                        hexString.append('0');
                    }
                    hexString.append(hex);
                }
                return hexString.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // 将byte转成16进制字符串
    // 当然也可以直接使用String.format("%02x")形式
    public static String bytesToHex(byte[] bytes, char[] hexDigits) {
        // Each byte yields two characters, so the array is twice the input length.
        char[] string = new char[bytes.length << 1];
        int index = 0;
        for (int i = 0; i < bytes.length; ++i) {
            // High nibble first: byte 0x3C gives hexDigits[3] then hexDigits[12]. The mask and the
            // unsigned shift keep negative bytes in the range 0 to 15.
            string[index++] = hexDigits[(bytes[i] & 0xF0) >>> 4];
            string[index++] = hexDigits[bytes[i] & 0xF];
        }
        return new String(string);
    }

}
