// Stand-in for the passport SDK's NeedBindSnsException (outside SDK, not served by any registry):
// the social account must be bound first.
package com.xiaomi.passport.ui.internal;

import com.xiaomi.passport.snscorelib.internal.entity.SNSBindParameter;

public class NeedBindSnsException extends PassportUIException {
    private final SNSBindParameter snsBindParameter;

    public NeedBindSnsException(SNSBindParameter snsBindParameter) {
        this.snsBindParameter = snsBindParameter;
    }

    public SNSBindParameter getSnsBindParameter() {
        return snsBindParameter;
    }
}
