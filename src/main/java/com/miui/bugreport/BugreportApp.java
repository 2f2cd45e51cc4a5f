/*
 * Process-wide application object that sets up networking, notifications, WebView, the event bus
 * and navigation in onCreate. It starts analytics, push, directories and account-related work half
 * a second later. It publishes itself through a static field that both attachBaseContext and
 * onCreate set. Lifecycle callbacks track the most recently started activity so that other code
 * can reach the foreground activity. The request queue exists only after onCreate, so
 * getRequestQueue returns null before that.
 */
package com.miui.bugreport;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.miui.bugreport.imageworker.common.CommonApplication;
import com.miui.bugreport.privacy.CtaManager;
import com.miui.bugreport.util.MiPushSdkHelper;
import com.miui.bugreport.util.NotificationHelper;
import com.miui.bugreport.util.PowerSaveImproveUtil;
import com.miui.bugreport.util.Utils;
import com.xiaomi.miui.feedback.sdk.util.AccountUtil;
import com.xiaomi.miui.feedback.sdk.util.WebViewUtil;
import com.xiaomi.miui.feedback.submit.util.PathUtil;
import com.xiaomi.miui.feedback.ui.FeedbackNavigation;
import com.xiaomi.miui.feedback.ui.stat.MiStatsSdkHelper;
import com.xiaomi.miui.feedback.ui.util.AndroidUtil;
import com.xiaomi.passport.ui.internal.PassportUI;

import miuix.responsive.helper.ScreenModeHelper;

import org.greenrobot.eventbus.EventBus;

public class BugreportApp extends Application {

    /**
     * This is null when no activity is started, for example after the last one stops, so callers
     * must check it.
     */
    public static Activity getCurrentActivity() {
        return instance.currentActivity;
    }
    private static BugreportApp instance;
    private Activity currentActivity;

    /**
     * This runs from the delayed runnable posted in onCreate, so no code may assume that stats,
     * push or the directories are ready during the first 500 ms.
     */
    private void initDeferredSdks() {
        MiStatsSdkHelper.initStats(this, CtaManager.needsCtaConsent(this));

        MiPushSdkHelper.registerPush(this);
        PathUtil.ensureDirectories();

        PowerSaveImproveUtil.init(getApplicationContext());

        // Feedback sync, the passport debug mode and the launch event are limited to the main
        // process, so the app's other processes don't repeat them.
        if (Utils.isMainProcess(getApp().getApplicationContext())) {
            PassportUI.setDebugMode(com.xiaomi.miui.feedback.submit.util.Utils.isDebugMode());
            Utils.startFeedbackSync();
            MiStatsSdkHelper.trackLoginState("frequent_page", "launch_app", AccountUtil.isLoggedIn(getApplicationContext()));
        }
    }

    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // When activity A opens B, B starts before A stops, and this identity check keeps
                // B instead of clearing it.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    private RequestQueue requestQueue;

    public RequestQueue getRequestQueue() {
        return this.requestQueue;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Manifest components may be created before onCreate and read the app through getApp().
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityCallbacks();
        FeedbackNavigation.initialize(this);

        // The queue is built once per process on the application context, so queued requests don't
        // hold on to an activity.
        this.requestQueue = Volley.newRequestQueue(getApplicationContext());
        CommonApplication.init(getApp());

        NotificationHelper.createNotificationChannel();

        WebViewUtil.hookWebView();

        // installDefaultEventBus fails if the default bus was already created, so this must run
        // before any EventBus.getDefault() call.
        EventBus.builder().addIndex(new MyEventBusIndex()).installDefaultEventBus();

        // 延迟500ms初始化其余SDK
        AndroidUtil.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initDeferredSdks();
            }
        }, 500L);
        ScreenModeHelper.updateScreenMode(this);

    }

    /**
     * 单例模式中获取唯一的BugreportApp实例
     */

    public synchronized static BugreportApp getInstance() {
        return instance;
    }


    /**
     * 以Application类型返回唯一实例
     */
    public synchronized static Application getApp() {
        return instance;
    }
}
