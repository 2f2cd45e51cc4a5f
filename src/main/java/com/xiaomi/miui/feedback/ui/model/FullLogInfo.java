/*
 * Mutable holder for one full-log capture option. Integer values cover the title, content, start
 * text and privacy text. It also holds a secret code, a log path, a log mode and a flag for
 * whether capture is running.
 */
package com.xiaomi.miui.feedback.ui.model;

public class FullLogInfo {
    private int mTitle;
    private int mContent;
    private int mStartText;
    private int mPrivacyContent;
    private String mSecretCode;
    private int mLogMode;
    /**
     * The constructor never sets this flag, so it starts false until setIsCatching is called.
     */
    private boolean mIsCatching;
    private String mLogPath;

    /**
     * The parameter order puts the log path before the log mode, which is the reverse of the field
     * order. Callers must pass the path string before the mode int.
     */
    public FullLogInfo(int mTitle, int mContent, int mStartText, int mPrivacyContent, String mSecretCode, String mLogPath, int mLogMode) {
        this.mTitle = mTitle;
        this.mContent = mContent;
        this.mStartText = mStartText;
        this.mPrivacyContent = mPrivacyContent;
        this.mSecretCode = mSecretCode;
        this.mLogMode = mLogMode;
        this.mLogPath = mLogPath;
    }

    public int getTitle() {
        return mTitle;
    }

    public void setTitle(int mTitle) {
        this.mTitle = mTitle;
    }

    public int getContent() {
        return mContent;
    }

    public void setContent(int mContent) {
        this.mContent = mContent;
    }

    public int getStartText() {
        return mStartText;
    }

    public void setStartText(int mStartText) {
        this.mStartText = mStartText;
    }

    public int getPrivacyContent() {
        return mPrivacyContent;
    }

    public void setPrivacyContent(int mPrivacyContent) {
        this.mPrivacyContent = mPrivacyContent;
    }

    public String getSecretCode() {
        return mSecretCode;
    }

    public void setSecretCode(String mSecretCode) {
        this.mSecretCode = mSecretCode;
    }

    public int getLogMode() {
        return mLogMode;
    }

    public void setLogMode(int mLogMode) {
        this.mLogMode = mLogMode;
    }

    public boolean isCatching() {
        return mIsCatching;
    }

    public void setIsCatching(boolean mIsCatching) {
        this.mIsCatching = mIsCatching;
    }

    public String getLogPath() {
        return mLogPath;
    }

    public void setLogPath(String logPath) {
        this.mLogPath = logPath;
    }
}
