// Stand-in for the account SDK's AESCoder (outside SDK, not served by any registry): AES/CBC with
// the base64 service security as key and Base64 text on the wire.
package com.xiaomi.accountsdk.utils;

import android.util.Base64;

import com.xiaomi.accountsdk.request.CipherException;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCoder implements CryptCoder {
    private static final byte[] IV = "0102030405060708".getBytes(StandardCharsets.UTF_8);
    private final SecretKeySpec key;

    public AESCoder(String security) {
        byte[] raw = Base64.decode(security, Base64.NO_WRAP);
        key = new SecretKeySpec(raw, "AES");
    }

    @Override
    public String encrypt(String plain) throws CipherException {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new CipherException("encrypt failed", e);
        }
    }

    @Override
    public String decrypt(String encrypted) throws CipherException {
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new CipherException("decrypt failed", e);
        }
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, key, new IvParameterSpec(IV));
        return cipher;
    }
}
