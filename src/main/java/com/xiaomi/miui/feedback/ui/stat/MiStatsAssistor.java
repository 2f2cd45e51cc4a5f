/*
 * Keeps process-wide counters of user actions on the feedback screens and passes them to
 * MiStatsSdkHelper. The static record methods increment fields on one shared instance.
 * reportSearchAnswer sends the search-answer count and then zeroes it. reportSubmitSuccess sends
 * the edit, attachment and screenshot counts and the related-view flag, then clears them through
 * resetCounters.
 */
package com.xiaomi.miui.feedback.ui.stat;

public class MiStatsAssistor
{
    private boolean enabled = false;
    private int searchClickCount = 0;

    private int resolvedCount = 0;
    private int searchAnswerCount = 0;
    private int editCount = 0;
    private int attachmentCount = 0;
    private int screenshotCount = 0;
    private boolean viewedRelated = false;

    private MiStatsAssistor() {
    }

    /**
     * The holder class is loaded on the first call, so the class loader creates the instance once
     * and only when it is first needed.
     */
    public static MiStatsAssistor getInstance() {
        return InstanceHolder.instance;
    }

    public static void recordEdit() {
        getInstance().editCount += 1;
    }

    public static void recordAttachment() {
        getInstance().attachmentCount += 1;
    }

    public static void recordScreenshot() {
        getInstance().screenshotCount += 1;
    }

    public static void setViewedRelated(boolean viewedRelated) {
        getInstance().viewedRelated = viewedRelated;
    }

    public static void recordSearchAnswer() {
        getInstance().searchAnswerCount += 1;
    }

    public static void reportSearchAnswer() {
        MiStatsAssistor helper = getInstance();
        MiStatsSdkHelper.trackCalculate("search_page", "times_of_search_answer", helper.searchAnswerCount);
        helper.searchAnswerCount = 0;
    }

    /**
     * Leaves searchAnswerCount alone; only reportSearchAnswer clears that count.
     */
    public static void resetCounters() {
        MiStatsAssistor helper = getInstance();
        helper.editCount = 0;
        helper.attachmentCount = 0;
        helper.screenshotCount = 0;
        helper.viewedRelated = false;
    }

    public static void reportSubmitSuccess(long moduleTime, long totalTime, boolean isModuleFromGuess, boolean isClickQuestionResolved) {
        MiStatsAssistor helper = getInstance();

        // The counts are passed by position: editCount fills the choose_module_count slot,
        // attachmentCount the reproductivity slot and screenshotCount the occurrence-time slot.
        MiStatsSdkHelper.trackState("feedback_edit_page", "submit_success", helper.editCount, helper.attachmentCount, helper.screenshotCount, moduleTime, totalTime, isModuleFromGuess, helper.viewedRelated, isClickQuestionResolved);

        resetCounters();
    }

    private static class InstanceHolder
    {
        static MiStatsAssistor instance = new MiStatsAssistor();
    }
}
