// Stand-in for the account SDK's ProtocolLogHelper (outside SDK, not served by any registry):
// writes requests and responses to the debug log.
package com.xiaomi.accountsdk.request.log;

import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.accountsdk.utils.AccountLog;

public class ProtocolLogHelper {
    private static final String TAG = "ProtocolLogHelper";

    public static RequestLog newRequestLog(String url, HttpMethod method) {
        return new RequestLog(method + " " + url);
    }

    public static ResponseLog newResponseLog(String url) {
        return new ResponseLog(url);
    }

    public static class RequestLog {
        private final String line;

        RequestLog(String line) {
            this.line = line;
        }

        public void log() {
            AccountLog.debug(TAG, "request " + line);
        }
    }

    public static class ResponseLog {
        private final String url;
        private SimpleRequest.StringContent response;

        ResponseLog(String url) {
            this.url = url;
        }

        public ResponseLog withResponse(SimpleRequest.StringContent response) {
            this.response = response;
            return this;
        }

        public void log() {
            AccountLog.debug(TAG, "response " + url + " " + response);
        }
    }
}
