/*
 * Fetches a verification config from the given URL and returns it as a Config, or null on failure.
 * fetchConfig sends a GET with the parameter type=2 and reads maxDuration and frequency from the
 * JSON body. A null response returns null at once. A parse, IO, access or authentication error is
 * caught and also ends in null, because config is only assigned after parsing succeeds.
 */
package com.xiaomi.verificationsdk.internal;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.accountsdk.request.SimpleRequestForAccount;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.accountsdk.utils.EasyMap;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyRequest {
    public static Config fetchConfig(String url) {
        Config config = null;
        try {
            SimpleRequest.StringContent result = SimpleRequestForAccount.getAsString(url, new EasyMap().easyPut("type", String.valueOf(2)), null,  null, true);
            if(null == result) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(result.getBody());
            // optInt returns 0 when a key is missing or not numeric, so a body of {} gives a
            // Config with both values 0 rather than null.
            int maxDuration = jsonObject.optInt("maxDuration");
            int frequency = jsonObject.optInt("frequency");
            config = new Config();
            config.setMaxDuration(maxDuration);
            config.setFrequency(frequency);
        } catch (JSONException e) {
            AccountLog.error("VerifyRequest", "fail to parse JSONObject", e);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (AccessDeniedException e) {
            e.printStackTrace();
        } catch (AuthenticationFailureException e) {
            e.printStackTrace();
        }
        return config;
    }
}
