/*
 * Picks a vendor bug report implementation from the "vendor" feature value; only "mediatek" gets
 * one, and any other value, including null, yields null for the caller to check.
 */
package com.miui.bugreport.vendor;

import com.miui.bugreport.vendor.mediatek.MediatekBugReportImpl;
import com.xiaomi.utils.FeatureParser;

public class VendorBugReportFactory {
    private static String getVendorName() {
        return FeatureParser.getString("vendor");
    }

    public static IVendorBugReport create(IVendorBugReport.DumpListener listener) {
        if ("mediatek".equals(getVendorName())) {
            return new MediatekBugReportImpl(listener);
        }
        return null;
    }
}
