/*
 * Static entry points that open the feedback screens. Each page method builds a fresh Intent and
 * copies the caller's Bundle into its extras. It then starts either an activity in this library,
 * named by class, or an activity in the external bug-report package, named by action. Methods that
 * take a requestCode use startActivityForResult, so the caller's onActivityResult gets the
 * outcome. viewFullLog and viewFeedbackList use startActivity and return nothing.
 */
package com.xiaomi.miui.feedback.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.miui.feedback.sdk.BaseConstants;
import com.xiaomi.miui.feedback.ui.activity.FeedbackAppTagActivity;
import com.xiaomi.miui.feedback.ui.activity.FeedbackEditActivity;
import com.xiaomi.miui.feedback.ui.activity.FeedbackModuleActivity;
import com.xiaomi.miui.feedback.ui.activity.FeedbackThirdAppActivity;

/**
 * SDK对外开放的api
 */
public class FeedbackNavigation {
    /**
     * Hands the Application to BaseConstants.init; openBugReport later reads
     * BaseConstants.bugReportInstalled from the same class.
     */
    public static void initialize(Application app) {
        BaseConstants.init(app);
    }

    /**
     * 跳转应用标签页面
     */
    public static void openAppTagPage(Activity activity, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(activity, FeedbackAppTagActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 跳转反馈编辑页面：bugReportInstalled为真时跳转com.miui.bugreport，否则打开FeedbackEditActivity，
     * 返回结果在onActivityResult中处理
     */
    public static void openBugReport(Activity activity, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        // When true, the intent is implicit but pinned to one package, so only that package's
        // handler for the action can receive it; otherwise the in-library edit screen opens by
        // class.
        if (BaseConstants.bugReportInstalled) {
            intent.setPackage("com.miui.bugreport");
            intent.setAction("miui.intent.action.BUGREPORT");
        } else {
            intent.setClass(activity, FeedbackEditActivity.class);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 跳转模块列表页面
     */
    public static void openModulePage(Activity activity, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(activity, FeedbackModuleActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 跳转第三方应用页面
     */
    public static void openThirdAppPage(Activity activity, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(activity, FeedbackThirdAppActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 跳转miuibugreport查看完整内容
     *
     * @param activity 当前上下文
     * @param bundle 需要传入的参数
     */
    public static void viewFullLog(Activity activity, Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        // The intent names a package and an action; if no activity in that package handles the
        // action, Android's startActivity throws ActivityNotFoundException, which is not caught
        // here.
        intent.setPackage("com.miui.bugreport");
        intent.setAction("miui.intent.action.VIEW_FEEDBACK_FULL_LOG");
        activity.startActivity(intent);
    }

    /**
     * 跳转miuibugreport查看反馈列表
     *
     * @param activity 当前上下文
     */
    public static void viewFeedbackList(Activity activity) {
        // No Bundle is taken, so this intent carries no extras.
        Intent intent = new Intent();
        intent.setPackage("com.miui.bugreport");
        intent.setAction("miui.intent.action.VIEW_FEEDBACK_LIST");
        activity.startActivity(intent);
    }

    /**
     * 跳转miuibugreport查看问题或反馈详情
     *
     * @param activity 当前上下文
     * @param requestCode 请求码
     * @param bundle 意图数据
     */
    public static void viewAnswerDetail(Activity activity, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setPackage("com.miui.bugreport");
        intent.setAction("miui.intent.action.VIEW_FEEDBACK_ANSWER_DETAIL");
        activity.startActivityForResult(intent, requestCode);
    }
}
