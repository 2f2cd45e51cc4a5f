// Stand-in for the market update SDK's XiaomiUpdateListener (outside SDK, not served by any
// registry): receives the result of XiaomiUpdateAgent.update.
package com.xiaomi.market.sdk;

public interface XiaomiUpdateListener {
    /**
     * status is XiaomiUpdateAgent.STATUS_UPDATE with the offered update, or
     * XiaomiUpdateAgent.STATUS_NO_UPDATE with null.
     */
    void onUpdateReturned(int status, UpdateResponse updateResponse);
}
