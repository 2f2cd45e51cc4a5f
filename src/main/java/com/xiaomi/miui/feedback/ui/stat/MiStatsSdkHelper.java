/*
 * Wraps the MiStat analytics SDK so that UI code can log pages and events with a single call and
 * never handles SDK exceptions itself. If debug mode is on when the class loads, tracking stays
 * off for the whole process. Otherwise initStats initializes the SDK with network access off. It
 * turns uploading on at once only when no CTA consent is needed; in the other case
 * enableDataUploading must be called later. Every public track method builds an optional
 * MiStatParams and ends in trackEventWithParams. That method drops events until initialization has
 * succeeded, builds the event name from three parts and adds shared version and device fields.
 */
package com.xiaomi.miui.feedback.ui.stat;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.xiaomi.miui.feedback.common.model.RelatedAnswer;
import com.xiaomi.miui.feedback.sdk.util.DebugUtil;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.sdk.util.SingleGson;
import com.xiaomi.miui.feedback.submit.util.Utils;
import com.xiaomi.stat.MiStat;
import com.xiaomi.stat.MiStatParams;

import java.util.ArrayList;
import java.util.List;

public class MiStatsSdkHelper
{
    /**
     * Fixed once when the class loads. If debug mode is on at that moment, every method here
     * returns without calling MiStat.
     */
    private static final boolean enabled = !Utils.isDebugMode();
    /**
     * Set only after MiStat.initialize and its setup calls succeed. Page and event tracking stay
     * silent until then, so initStats must run first.
     */
    private static boolean initialized = false;
    /**
     * Filled by initMiStat and attached to every event as version_name.
     */
    private static String versionName;

    public static void initStats(Context context, boolean ctaConsentNeeded) {
        // When ctaConsentNeeded is true, the SDK is initialized but stays offline until
        // enableDataUploading is called.
        if (enabled && !Utils.isDebugMode()) {
            initMiStat(context);
            if (!ctaConsentNeeded) {
                enableDataUploading();
            }
        }
    }

    public static void enableDataUploading() {
        // Checks only enabled, not initialized, so it can run before initMiStat. Any exception
        // from the SDK is logged and swallowed.
        if (!enabled) {
            return;
        }
        try
        {
            MiStat.setNetworkAccessEnabled(true);
            Log.info("MiStatsSdkHelper", "Sets data uploading enabled.");
        } catch (Exception e) {
            Log.warning("MiStatsSdkHelper", "Failed to setDataUploadingEnabled.", e);
        }
    }

    public static void trackPageStart(String page) {
        if (enabled && initialized) {
            try {
                MiStat.trackPageStart(page);
            }
            catch (Exception e) {
                Log.warning("MiStatsSdkHelper", "Exception when recordPageStart", e);
            }
        }
    }

    public static void trackPageEnd(String page) {
        if (enabled && initialized) {
            try {
                MiStat.trackPageEnd(page);
            }
            catch (Exception e) {
                Log.warning("MiStatsSdkHelper", "Exception when recordPageEnd", e);
            }
        }
    }

    public static void trackSubmit(String detail) {
        // Produces events named feedback_submit_<detail>; for example, trackRepostSuccess logs
        // feedback_submit_repost_succ.
        trackEvent("feedback", "submit", detail);
    }

    public static void trackSubmitStart() {
        trackSubmit("submit");
    }

    public static void trackRepost() {
        trackSubmit("repost");
    }

    public static void trackRepostSuccess() {
        trackSubmit("repost_succ");
    }

    /**
     * The failure variants store the description under "error", while trackSubmitError and
     * trackSubmitErrorNewReport store it under "error_desc".
     */
    public static void trackRepostFailed(String errorDesc) {
        MiStatParams params = new MiStatParams();
        params.putString("error", errorDesc);
        trackSubmitEventWithParams("repost_failed", params);
    }

    public static void trackSubmitSuccess() {
        trackSubmit("submit_succ");
    }

    public static void trackSubmitFailed(String errorDesc) {
        MiStatParams params = new MiStatParams();
        params.putString("error", errorDesc);
        trackSubmitEventWithParams("submit_failed", params);
    }

    public static void trackSubmitError(String detail, String errorDesc) {
        MiStatParams params = new MiStatParams();
        params.putString("error_desc", errorDesc);
        trackSubmitEventWithParams(detail, params);
    }

    public static void trackSubmitOrRepost(boolean isSubmit) {
        if (isSubmit)
            trackSubmitStart();
        else
            trackRepost();
    }

    public static void trackSubmitNewReport(String detail, boolean isNewReport) {
        MiStatParams params = new MiStatParams();
        params.putBoolean("is_new_report", isNewReport);
        trackSubmitEventWithParams(detail, params);
    }

    public static void trackSubmitErrorNewReport(String detail, String errorDesc, boolean isNewReport) {
        MiStatParams params = new MiStatParams();
        params.putString("error_desc", errorDesc);
        params.putBoolean("is_new_report", isNewReport);
        trackSubmitEventWithParams(detail, params);
    }

    /**
     * The Simple variants pass no params, so trackEventWithParams creates a new MiStatParams that
     * holds only the shared fields.
     */
    public static void trackClickSimple(String feedbackTagByPage, String smallTag) {
        trackEventWithParams(feedbackTagByPage, "click", smallTag, null);
    }

    public static void trackShowSimple(String feedbackTagByPage, String smallTag) {
        trackEventWithParams(feedbackTagByPage, "show", smallTag, null);
    }

    /**
     * buildOptionalParam drops a null or empty value. For example, trackClick(page, tag, "") logs
     * exactly what trackClickSimple(page, tag) logs.
     */
    public static void trackClick(String feedbackTagByPage, String smallTag, String param) {
        trackEventWithParams(feedbackTagByPage, "click", smallTag, buildOptionalParam("title", param));
    }

    public static void trackShow(String feedbackTagByPage, String smallTag, String stepName) {
        trackEventWithParams(feedbackTagByPage, "show", smallTag, buildOptionalParam("title", stepName));
    }

    public static void trackSearch(String feedbackTagByPage, String apiCallName, String param) {
        trackEventWithParams(feedbackTagByPage, "search", apiCallName, buildOptionalParam("title", param));
    }

    /**
     * The third argument becomes the package_name param. packageTag becomes the last part of the
     * event name.
     */
    public static void trackSource(String feedbackTagByPage, String packageTag, String apiCallName) {
        trackEventWithParams(feedbackTagByPage, "source", packageTag, buildOptionalParam("package_name", apiCallName));
    }

    /**
     * The count goes under the key "num". trackCalculate("search_page", "times_of_search_answer",
     * 5) logs search_page_calculate_times_of_search_answer with num 5.
     */
    public static void trackCalculate(String feedbackTagByPage, String smallTag, long param) {
        MiStatParams params = new MiStatParams();
        params.putLong("num", param);

        trackEventWithParams(feedbackTagByPage, "calculate", smallTag, params);
    }

    /**
     * Each of the eight values maps to one fixed key, and the event is logged under the "state"
     * sub-action.
     */
    public static void trackState(String feedbackTagByPage, String smallTag, int chooseModuleCount, int chooseReproductivityCount, int chooseOccurrenceTimeCount, long chooseModuleTime, long totalTime, boolean isModuleFromGuess, boolean isViewRelatedQuestion, boolean isClickQuestionResolved) {
        MiStatParams params = new MiStatParams();
        params.putInt("choose_module_count", chooseModuleCount);
        params.putInt("choose_reproductivity_count", chooseReproductivityCount);
        params.putInt("choose_occurrence_time_count", chooseOccurrenceTimeCount);
        params.putLong("choose_module_time", chooseModuleTime);
        params.putLong("total_time", totalTime);
        params.putBoolean("is_module_from_guess", isModuleFromGuess);
        params.putBoolean("is_view_related_question", isViewRelatedQuestion);
        params.putBoolean("is_click_question_resolved", isClickQuestionResolved);

        trackEventWithParams(feedbackTagByPage, "state", smallTag, params);
    }

    public static void trackUploadLogSelect(String feedbackTagByPage, String resultTag, boolean isSelected) {
        MiStatParams params = new MiStatParams();
        params.putBoolean("is_select_upload_log", isSelected);
        trackEventWithParams(feedbackTagByPage, "click", resultTag, params);
    }

    /**
     * Keeps only each answer's title. The shared Gson instance turns the titles into a JSON array
     * string, such as ["A","B"], stored under related_answer.
     */
    public static void trackRelatedShow(String feedbackTagByPage, String smallTag, boolean isViewed, String chooseModule, List<RelatedAnswer> answerList) {
        MiStatParams params = new MiStatParams();
        params.putBoolean("is_viewed", isViewed);
        params.putString("param", chooseModule);
        List<String> answerTitleList = new ArrayList<String>();
        for(RelatedAnswer answer: answerList){
            answerTitleList.add(answer.title);
        }
        String relatedAnswerStr = SingleGson.getGson().toJson(answerTitleList);
        params.putString("related_answer", relatedAnswerStr);
        trackEventWithParams(feedbackTagByPage, "show", smallTag, params);
    }

    public static void trackResolvedClick(String feedbackTagByPage, String smallTag, boolean isResolved, String resolvedButton, String consultCustomerParam) {
        MiStatParams params = new MiStatParams();
        params.putBoolean("is_resolved", isResolved);
        params.putString("title", resolvedButton);
        params.putString("param", consultCustomerParam);
        trackEventWithParams(feedbackTagByPage, "click", smallTag, params);
    }

    /**
     * The arguments are passed by position into buildProblemParams: title becomes desc_length,
     * param becomes module_name, date becomes reproductivity and apiCallName becomes
     * occur_time_interval.
     */
    public static void trackClickProblem(String feedbackTagByPage, String smallTag, String problem, int title, String param, String date, long apiCallName) {
        trackEventWithParams(feedbackTagByPage, "click", smallTag, buildProblemParams(problem, title, param, date, apiCallName));
    }

    /**
     * Server-step events are named feedback_server_<detail>.
     */
    public static void trackUploadAttachment() {
        trackServerStep("upload_attachment");
    }

    public static void trackUploadAttachmentSuccess() {
        trackServerStep("upload_attachment_succ");
    }

    public static void trackUploadFailed(String errorDesc) {
        MiStatParams params = new MiStatParams();
        params.putString("error_desc", errorDesc);
        trackServerEventWithParams("upload_attachment_failed", params);
    }

    public static void trackLoginState(String feedbackTagByPage, String smallTag, boolean isLogin) {
        MiStatParams params = new MiStatParams();
        params.putBoolean("login_state", isLogin);
        trackEventWithParams(feedbackTagByPage, "state", smallTag, params);
    }

    /**
     * Returns null rather than an empty set of params; callers pass the result straight to
     * trackEventWithParams, which accepts null.
     */
    private static MiStatParams buildOptionalParam(String name, String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        MiStatParams params = new MiStatParams();
        params.putString(name, value);
        return params;
    }

    private static MiStatParams buildProblemParams(String problem, int title, String param, String date, long apiCallName) {
        MiStatParams params = new MiStatParams();
        params.putString("problem_class", problem);
        params.putInt("desc_length", title);
        params.putString("module_name", param);
        params.putString("reproductivity", date);
        params.putLong("occur_time_interval", apiCallName);
        return params;
    }

    private static void initMiStat(Context context) {
        if (!enabled) {
            return;
        }

        versionName = Utils.getVersionName(context);

        Log.info("MiStatsSdkHelper", "Package version name=" + versionName);

        try {
            MiStat.initialize(context, com.xiaomi.miui.feedback.ui.util.Utils.getAppId(context),
                    com.xiaomi.miui.feedback.ui.util.Utils.getAppKey(context), false, "com.miui.bugreport");

            // Network access starts off, so nothing is uploaded until enableDataUploading switches
            // it on.
            MiStat.setNetworkAccessEnabled(false);

            MiStat.setExceptionCatcherEnabled(true);
            MiStat.setUploadInterval(30);

            // The device id is logged only when the debug config file flag is set.
            if (DebugUtil.hasConfigFile) {
                Log.info("MiStatsSdkHelper", "Device id is " + MiStat.getDeviceId());
            }

            // Reached only if none of the calls above threw. A failure leaves initialized false,
            // which disables all page and event tracking until a later initialization succeeds.
            initialized = true;

            Log.debug("MiStatsSdkHelper", "Inits MiStats OK.");
        } catch (Exception e) {
            Log.warning("MiStatsSdkHelper", "Failed to init MiStat.", e);
        }
    }

    private static void trackServerStep(String detail) {
        trackEvent("feedback", "server", detail);
    }

    private static void trackServerEventWithParams(String detail, MiStatParams params) {
        trackEventWithParams("feedback", "server", detail, params);
    }

    private static void trackSubmitEventWithParams(String detail, MiStatParams params) {
        trackEventWithParams("feedback", "submit", detail, params);
    }

    private static void trackEvent(String action, String subAction, String param) {
        trackEventWithParams(action, subAction, param, null);
    }

    private static void trackEventWithParams(String action, String subAction, String param, MiStatParams params)
    {
        if (!enabled) {
            return;
        }

        if (!initialized) {
            return;
        }
        try
        {
            // For example, action "feedback", subAction "submit" and param "submit_succ" give
            // feedback_submit_submit_succ. A null part appears as the text null.
            String categoryName = action + "_" + subAction + "_" + param;

            // A null value is replaced with a new MiStatParams so the shared fields can always be
            // added. A MiStatParams passed in by the caller gets the shared fields added to it
            // directly.
            if (params == null) {
                params = new MiStatParams();
            }

            // These shared fields are added to every event, so each record carries the app
            // version, the fixed stats_version, the global flag, the device and the model.
            params.putString("version_name", versionName);
            params.putInt("stats_version", 4);
            params.putBoolean("global", Utils.isDebugMode());
            params.putString("device", DebugUtil.device);
            params.putString("model", Build.MODEL);

            MiStat.trackEvent(categoryName, params);
        }
        catch (Exception e) {
            Log.warning("MiStatsSdkHelper", "Exception when recordEventAndParams. ", e);
        }
    }

    private MiStatsSdkHelper()
    {
    }

    public static class FeedbackTagType
    {
    }

    public static class ChatTagType
    {
    }

    public static class VisitType
    {
    }

    public static abstract interface CustomerServiceTagByPage
    {
    }

    public static abstract interface FeedbackTagByPage
    {
    }
}
