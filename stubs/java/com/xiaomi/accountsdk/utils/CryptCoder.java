// Stand-in for the account SDK's CryptCoder (outside SDK, not served by any registry).
package com.xiaomi.accountsdk.utils;

import com.xiaomi.accountsdk.request.CipherException;

public interface CryptCoder {
    String encrypt(String plain) throws CipherException;

    String decrypt(String encrypted) throws CipherException;
}
