/*
 * Extends the submit module's Globals with UI-level state and constants: two volatile flags any
 * thread may read and set, an app-tag timeout, and PadDimens pixel sizes converted from dp through
 * ScreenUtil.
 */
package com.xiaomi.miui.feedback.ui.util;

public class Globals extends com.xiaomi.miui.feedback.submit.util.Globals {
    /**
     * volatile makes a write on one thread visible to reads on other threads without locking. It
     * does not make read-then-write updates atomic.
     */
    public static volatile boolean isBackground = false;
    public static volatile boolean isReady = false;

    public interface Preference {
    }

    public interface FeedbackParam {
    }


    public interface EncryptConstants {
    }

    public interface UserGuide {
    }

    public interface LogUploadParams {
    }

    public interface SystemAppConstants {
    }


    public interface RequestCode {
    }

    public interface AppTagInfo {
        /**
         * Interface fields are implicitly public static final; 5 * 60 * 1000 gives 300000 ms, held
         * as a boxed Long.
         */
        Long appTagTimeoutMillis = 5 * 60 * 1000L;
    }

    public interface ModuleRecommResponseKey {
    }

    public static class FeedbackJiraResultKey {
    }

    /**
     * Each field is computed once, when the interface is first initialized, using the density at
     * that moment; later density changes are not reflected. BaseConstants.appContext must be set
     * before any field is read, because the first read also creates ScreenUtil. For example, at
     * density 2.75, 19.8 dp becomes (int)(54.45 + 0.5) = 54 px.
     */
    public interface PadDimens {
        int padDimen01 = ScreenUtil.getInstance().dpToPx(19.8f);
        int padDimen02 = ScreenUtil.getInstance().dpToPx(19.8f);
        int padDimen03 = ScreenUtil.getInstance().dpToPx(19.8f);
        int padDimen04 = ScreenUtil.getInstance().dpToPx(72.9f);
        int padDimen05 = ScreenUtil.getInstance().dpToPx(112.5f);
        int padDimen06 = ScreenUtil.getInstance().dpToPx(112.5f);
        int padDimen07 = ScreenUtil.getInstance().dpToPx(87.3f);
        int padDimen08 = ScreenUtil.getInstance().dpToPx(87.3f);
        int padDimen09 = ScreenUtil.getInstance().dpToPx(19.8f);
        int padDimen10 = ScreenUtil.getInstance().dpToPx(18.5f);
        int padDimen11 = ScreenUtil.getInstance().dpToPx(16.2f);
        int padDimen12 = ScreenUtil.getInstance().dpToPx(70.2f);
        int padDimen13 = ScreenUtil.getInstance().dpToPx(36f);
        int padDimen14 = ScreenUtil.getInstance().dpToPx(36f);
        int padDimen15 = ScreenUtil.getInstance().dpToPx(36f);
        int padDimen16 = ScreenUtil.getInstance().dpToPx(90.0f);
        int padDimen17 = ScreenUtil.getInstance().dpToPx(27.0f);
        int padDimen18 = ScreenUtil.getInstance().dpToPx(45.0f);
        int padDimen19 = ScreenUtil.getInstance().dpToPx(27.0f);
        int padDimen20 = ScreenUtil.getInstance().dpToPx(27.0f);
        int padDimen21 = ScreenUtil.getInstance().dpToPx(36.0f);
        int padDimen22 = ScreenUtil.getInstance().dpToPx(36.0f);
        int padDimen23 = ScreenUtil.getInstance().dpToPx(93.15f);
        int padDimen24 = ScreenUtil.getInstance().dpToPx(188.1f);
    }

    public interface NotificationId {
    }

    public interface FirstAid {
    }

    public interface SystemActions {
    }
}
