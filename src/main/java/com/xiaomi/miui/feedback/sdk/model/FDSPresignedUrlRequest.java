/*
 * Extends the common presigned URL request with three transport flags (encryption, HTTPS,
 * passport), all of which start as true. setTestConf clears all three in one call, so a caller
 * switches to test settings after construction instead of setting each flag.
 */
package com.xiaomi.miui.feedback.sdk.model;

public class FDSPresignedUrlRequest extends com.xiaomi.feedback.common.model.FDSPresignedUrlRequest {
    private boolean useCrypt = true;
    private boolean useHttps = true;
    private boolean usePassport = true;

    public boolean isUseCrypt() {
        return useCrypt;
    }

    public boolean isUseHttps() {
        return useHttps;
    }

    public boolean isUsePassport() {
        return usePassport;
    }

    public void setTestConf() {
        setUseHttps(false);
        setUsePassport(false);
        setUseCrypt(false);
    }

    public void setUseCrypt(boolean useCrypt) {
        this.useCrypt = useCrypt;
    }

    public void setUseHttps(boolean useHttps) {
        this.useHttps = useHttps;
    }

    public void setUsePassport(boolean usePassport) {
        this.usePassport = usePassport;
    }
}
