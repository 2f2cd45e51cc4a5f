/*
 * Builds feedback server URLs from a path, choosing the scheme from a debug flag and the host from
 * debug settings, installed components and region. buildUrl joins scheme, host and the given path
 * through Uri.Builder using BaseConstants.appContext for the region lookup.
 */
package com.xiaomi.miui.feedback.sdk.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.miui.feedback.sdk.BaseConstants;

public class UriUtil {
    public static String buildUrl(String path) {
        return buildUri(path).toString();
    }

    private static Uri buildUri(String path) {
        // encodedAuthority uses the host string exactly as given, so a debug domain that includes
        // a port works unchanged, while path() encodes the path.
        return new Uri.Builder().scheme(getScheme()).encodedAuthority(getHost(BaseConstants.appContext)).path(path).build();
    }

    public static String getScheme() {
        return DebugUtil.useHttps ? "https" : "http";
    }

    public static String getHost(Context context) {
        String host;
        // A non-empty debug domain overrides every rule below.
        if (!TextUtils.isEmpty(DebugUtil.domain)) {
            host = DebugUtil.domain;
        } else {
            host = "feedback.example";
            // Without the bug-report component the default host is used in every region.
            if (BaseConstants.bugReportInstalled) {
                if (RegionUtil.isIndiaRegion(context)) {
                    // Within each region, lacking the cloud service always selects the same native
                    // host; for example, region "IN" with the cloud service installed selects the
                    // India host.
                    if (BaseConstants.cloudServiceInstalled) {
                        host = "feedback.india.example";
                    } else {
                        host = "native.feedback.example";
                    }
                } else if (RegionUtil.isRussiaRegion(context)) {
                    if (BaseConstants.cloudServiceInstalled) {
                        host = "feedback.rus.example";
                    } else {
                        host = "native.feedback.example";
                    }
                } else if (RegionUtil.isChinaRegion(context)) {
                    if (BaseConstants.cloudServiceInstalled) {
                        host = "feedback.example";
                    } else {
                        host = "native.feedback.example";
                    }
                } else {
                    if (BaseConstants.cloudServiceInstalled) {
                        host = "feedback.intl.example";
                    } else {
                        host = "native.feedback.example";
                    }
                }
            }
        }
        return host;
    }
}
