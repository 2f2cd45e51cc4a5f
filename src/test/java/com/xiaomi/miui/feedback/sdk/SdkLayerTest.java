/*
 * Checks SDK helpers against the phone that Phone.setUp prepares. It covers which server URLs
 * point at and how a signed-in account's service token is split. It also checks that Gson fills
 * null list fields and that URLs are masked. The account tests sign in with tokens of their own.
 */
package com.xiaomi.miui.feedback.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.miui.bugreport.testing.Phone;
import com.xiaomi.miui.feedback.common.model.LogItem;
import com.xiaomi.miui.feedback.sdk.util.AccountUtil;
import com.xiaomi.miui.feedback.sdk.util.PrivacyUtil;
import com.xiaomi.miui.feedback.sdk.util.SingleGson;
import com.xiaomi.miui.feedback.sdk.util.UriUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkLayerTest {
    private Application app;
    private int port;

    @Before
    public void setUp() {
        // The local server's port, which built URLs must use.
        port = Phone.setUp().getPort();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void systemAppsAndDebugConfigPickTheServer() {
        assertTrue(BaseConstants.bugReportInstalled);
        assertTrue(BaseConstants.cloudServiceInstalled);
        assertEquals("http://127.0.0.1:" + port + "/feedback/api/v2/feedbackdata", UriUtil.buildUrl("/feedback/api/v2/feedbackdata"));
    }

    @Test
    public void signedInAccountGivesItsServiceSecurity() {
        String sid = AccountUtil.getFeedbackSid(app);
        // The part of the token after the comma is what getServiceTokenRetry returns as the
        // security.
        Phone.signIn(sid, "serviceToken1,c2VjdXJpdHkx");
        assertEquals(Phone.ACCOUNT_NAME, AccountUtil.getAccountName(app));
        assertTrue(AccountUtil.isLoggedIn(app));
        assertTrue(AccountUtil.hasServiceToken(app));
        assertEquals("c2VjdXJpdHkx", AccountUtil.getServiceTokenRetry(app, sid, true));
    }

    @Test
    public void malformedServiceTokenGivesNoSecurity() {
        String sid = AccountUtil.getFeedbackSid(app);
        // A token without a comma has no security part, so hasServiceToken is false and the lookup
        // gives null.
        Phone.signIn(sid, "no-security-part");
        assertFalse(AccountUtil.hasServiceToken(app));
        assertNull(AccountUtil.getServiceTokenRetry(app, sid, true));
    }

    @Test
    public void nonNullFieldsAreFilledAfterParsing() {
        // An explicit null in the JSON still yields an empty, non-null list.
        LogItem item = SingleGson.getGson().fromJson("{\"preFileList\":null}", LogItem.class);
        assertNotNull(item.preFileList);
        assertTrue(item.preFileList.isEmpty());
    }

    @Test
    public void sensitivePartsOfUrlsAreMasked() {
        // Each IPv4 octet becomes ** and the number 42 in the path becomes ***; the text segments
        // stay as they are.
        assertEquals("http://**.**.**.**/user/***/log", PrivacyUtil.maskSensitive("http://10.1.2.3/user/42/log"));
    }
}
