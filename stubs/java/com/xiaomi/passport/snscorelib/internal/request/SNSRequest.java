// Stand-in for the passport SNS library's SNSRequest (outside SDK, not served by any registry).
// The passport server cannot be had here, so every sign-in fails the way an unreachable server
// does.
package com.xiaomi.passport.snscorelib.internal.request;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.snscorelib.internal.entity.SNSBindParameter;
import com.xiaomi.passport.snscorelib.internal.entity.SNSLoginParameter;

import java.io.IOException;

public class SNSRequest {

    public static AccountInfo snsLoginByCode(SNSLoginParameter parameter) throws IOException, NeedLoginForBindException {
        throw new IOException("passport server is not reachable");
    }

    public static AccountInfo snsLoginByAccessToken(SNSLoginParameter parameter) throws IOException, NeedLoginForBindException {
        throw new IOException("passport server is not reachable");
    }

    /**
     * The social account is not bound yet; the parameter carries what the bind step needs.
     */
    public static class NeedLoginForBindException extends Exception {
        private final SNSBindParameter snsBindParameter;

        public NeedLoginForBindException(SNSBindParameter snsBindParameter) {
            this.snsBindParameter = snsBindParameter;
        }

        public SNSBindParameter getSnsBindParameter() {
            return snsBindParameter;
        }
    }
}
