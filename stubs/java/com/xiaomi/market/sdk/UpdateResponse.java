// Stand-in for the market update SDK's UpdateResponse (outside SDK, not served by any registry):
// the newer version of the app that the market offers.
package com.xiaomi.market.sdk;

public class UpdateResponse {
    public final String versionName;
    public final String updateLog;
    /**
     * Size of the package to download, in bytes.
     */
    public final long apkSize;

    public UpdateResponse(String versionName, String updateLog, long apkSize) {
        this.versionName = versionName;
        this.updateLog = updateLog;
        this.apkSize = apkSize;
    }
}
