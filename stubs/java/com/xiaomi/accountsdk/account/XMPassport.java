// Stand-in for the account SDK's XMPassport (outside SDK, not served by any registry). The
// passport server cannot be had here, so every query fails the way an unreachable server does.
package com.xiaomi.accountsdk.account;

import com.xiaomi.accountsdk.account.data.PassportInfo;
import com.xiaomi.accountsdk.account.data.XiaomiUserCoreInfo;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.request.InvalidResponseException;

import java.io.IOException;
import java.util.List;

public class XMPassport {
    public static XiaomiUserCoreInfo getUserCoreInfo(PassportInfo passportInfo, String sid, List<XiaomiUserCoreInfo.Flag> flags)
            throws AccessDeniedException, AuthenticationFailureException, InvalidResponseException, CipherException, IOException {
        throw new IOException("passport server is not reachable");
    }
}
