// Stand-in for the passport SDK's BaseWeiboAuthProvider (outside SDK, not served by any
// registry): the Weibo sign-in provider. The app key and redirect URL come from the host's
// manifest meta-data "weibo_app_key" and "weibo_redirect_url".
package com.xiaomi.passport.ui.internal;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public abstract class BaseWeiboAuthProvider extends SNSAuthProvider {

    protected BaseWeiboAuthProvider() {
        super("WEIBO_AUTH_PROVIDER");
    }

    public abstract void startAuthorize(Activity activity);

    @Override
    protected void launchAuth(Activity activity) {
        startAuthorize(activity);
    }

    @Override
    public String getProviderId() {
        return getName();
    }

    @Override
    public String getAppId(Context context) {
        return getAppKey(context);
    }

    @Override
    protected String getEventName() {
        return "weibo_login";
    }

    public String getAppKey(Context context) {
        return readMetaData(context, "weibo_app_key");
    }

    public String getRedirectUrl(Context context) {
        return readMetaData(context, "weibo_redirect_url");
    }

    private static String readMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
