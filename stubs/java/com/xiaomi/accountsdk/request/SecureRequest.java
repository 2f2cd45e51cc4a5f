// Stand-in for the account SDK's SecureRequest (outside SDK, not served by any registry): encrypts
// each request parameter with the given coder.
package com.xiaomi.accountsdk.request;

import com.xiaomi.accountsdk.utils.CryptCoder;

import java.util.HashMap;
import java.util.Map;

public class SecureRequest {
    public static Map<String, String> encryptParams(String method, String url, Map<String, String> params, String security,
            CryptCoder coder) throws CipherException {
        Map<String, String> encrypted = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encrypted.put(entry.getKey(), entry.getValue() == null ? null : coder.encrypt(entry.getValue()));
            }
        }
        return encrypted;
    }
}
