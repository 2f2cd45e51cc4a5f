/*
 * Runnable that fetches SyncServerTimeExecutor.configUrl with a GET and records both the request
 * and the response through ProtocolLogHelper. The response is only logged; run does not store it
 * or touch any time offset.
 */
package com.xiaomi.accountsdk.utils;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.accountsdk.request.log.HttpMethod;
import com.xiaomi.accountsdk.request.log.ProtocolLogHelper;

import java.io.IOException;

class ServerTimeSyncTask implements Runnable {
    @Override
    public void run() {
        try {
            ProtocolLogHelper.newRequestLog(SyncServerTimeExecutor.configUrl,
                    HttpMethod.GET).log();
            // If this call throws, the response log below is skipped and a catch block logs the
            // error instead, so run returns normally for all three exception types.
            SimpleRequest.StringContent response = SimpleRequest.getAsString(SyncServerTimeExecutor.configUrl, null, null, true);

            ProtocolLogHelper.newResponseLog(SyncServerTimeExecutor.configUrl)
                    .withResponse(response).log();
        } catch (IOException e) {
            AccountLog.error("SyncServerTimeExecutor", "syncServerTime", e);
        } catch (AccessDeniedException e) {
            AccountLog.error("SyncServerTimeExecutor", "syncServerTime", e);
        } catch (AuthenticationFailureException e) {
            AccountLog.error("SyncServerTimeExecutor", "syncServerTime", e);
        }
    }
}
