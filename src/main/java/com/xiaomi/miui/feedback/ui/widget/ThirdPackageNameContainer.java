/*
 * An edit-form item that holds four values describing another app: its name, package name, version
 * name and version code. setThirdAppInfo copies them onto a FeedbackMinorInfo. The fields are
 * filled only through the setters.
 */
package com.xiaomi.miui.feedback.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.xiaomi.miui.feedback.common.model.FeedbackMinorInfo;

public class ThirdPackageNameContainer extends FeedbackEditFragmentItem {
    private String thirdAppPackageName;
    private String thirdAppName;
    private String thirdAppVersionName;
    /**
     * Stays 0 until setThirdAppVersionCode is called.
     */
    private int thirdAppVersionCode;

    public ThirdPackageNameContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public String getThirdAppName() {
        return thirdAppName;
    }

    public String getThirdAppPackageName() {
        return thirdAppPackageName;
    }

    public int getThirdAppVersionCode() {
        return thirdAppVersionCode;
    }

    public String getThirdAppVersionName() {
        return thirdAppVersionName;
    }

    /**
     * Despite its name, this writes this item's values into minorInfo, not the other way round.
     * Unset strings are passed on as null, and minorInfo must be non-null.
     */
    public void setThirdAppInfo(FeedbackMinorInfo minorInfo) {
        minorInfo.setThirdAppName(thirdAppName);
        minorInfo.setThirdAppPackageName(thirdAppPackageName);
        minorInfo.setThirdAppVersionName(thirdAppVersionName);
        minorInfo.setThirdAppVersionCode(thirdAppVersionCode);
    }

    public void setThirdAppName(String thirdAppName) {
        this.thirdAppName = thirdAppName;
    }

    public void setThirdAppPackageName(String thirdAppPackageName) {
        this.thirdAppPackageName = thirdAppPackageName;
    }

    public void setThirdAppVersionCode(int thirdAppVersionCode) {
        this.thirdAppVersionCode = thirdAppVersionCode;
    }

    public void setThirdAppVersionName(String thirdAppVersionName) {
        this.thirdAppVersionName = thirdAppVersionName;
    }
}
