/*
 * A horizontal row of ScreenshotAttachmentLayout slots holding up to maxScreenshots images, plus
 * one empty slot while there is room. count tracks the filled slots. addScreenshot fills the
 * pending empty slot and reports +1, and a slot's clearScreenshot reports -1. onScreenShotChanged
 * then adds or removes slots to keep exactly one empty slot below the limit. init or initWithCount
 * must run once before use, since they set the context used to inflate slots and to refresh the
 * options menu.
 */
package com.xiaomi.miui.feedback.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.xiaomi.miui.feedback.ui.R;

import java.io.File;
import java.util.ArrayList;

public class ScreenshotContainerLayout extends LinearLayout
        implements ScreenshotAttachmentLayout.OnScreenShotChangedListener {
    /**
     * Static and mutable, so a change applies to every instance and to each slot's picker limit.
     */
    public static int maxScreenshots = 3;
    private Context context;
    /**
     * The most recently added slot, which is the empty one that addScreenshot fills next.
     */
    private ScreenshotAttachmentLayout pendingAttachment;
    private int count = 0;
    /**
     * When true, the whole row is hidden once its last screenshot is removed.
     */
    boolean goneIfNone = false;

    private boolean initialized = false;

    public ScreenshotContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Inflating with no parent keeps the layout params set in the slot's constructor, and addView
     * then uses them.
     */
    private void addAttachment() {
        ScreenshotAttachmentLayout attachLayout = (ScreenshotAttachmentLayout)
                LayoutInflater.from(context).inflate(R.layout.viewstub_item, null);
        attachLayout.initViews(context);
        attachLayout.setOnScreenShotChangedListener(this);
        pendingAttachment = attachLayout;
        addView(attachLayout);
    }

    /**
     * The initialized flag, checked under the lock, means only the first call sets the context and
     * adds the starting slot.
     */
    public synchronized void init(Context context) {
        if (!initialized) {
            this.context = context;
            count = 0;
            addAttachment();
            initialized = true;
        }
    }

    public void deleteTempFiles() {
        // getChildAt gives null past the child count, so looping to maxScreenshots is bounded even
        // with fewer slots.
        for (int i = 0; i < maxScreenshots; ++i) {
            ScreenshotAttachmentLayout attach = (ScreenshotAttachmentLayout)getChildAt(i);
            if (attach != null) {
                attach.deleteTempFile();
            }
        }
    }

    /**
     * Rebuilds the row with one empty slot when anything is attached. The slots' temp files are
     * not deleted here.
     */
    public void reset() {
        if (count == 0) {
            // already empty
            return;
        }
        count = 0;
        removeAllViews();
        addAttachment();
        ((Activity)context).invalidateOptionsMenu();
    }

    /**
     * Only slots holding a file are listed, in child order, so the empty slot is skipped.
     */
    public ArrayList<File> getScreenshotFiles() {
        ArrayList<File> files = new ArrayList<File>();
        for (int i = 0; i < maxScreenshots; ++i) {
            ScreenshotAttachmentLayout attach = (ScreenshotAttachmentLayout)getChildAt(i);
            if (attach != null && attach.getScreenShotFile() != null) {
                files.add(attach.getScreenShotFile());
            }
        }
        return files;
    }

    public ArrayList<String> getScreenshotFilesPath() {
        ArrayList<String> filesPath = new ArrayList<>();
        for (int i = 0; i < maxScreenshots; ++i) {
            ScreenshotAttachmentLayout attach = (ScreenshotAttachmentLayout)getChildAt(i);
            if (attach != null && attach.getScreenShotFile() != null) {
                filesPath.add(attach.getScreenShotFile().getPath());
            }
        }
        return filesPath;
    }

    public void setGoneIfNone(boolean isGone) {
        goneIfNone = isGone;
    }
    /**
     * Fills existing slots in order, and each slot then loads straight from its file. Extra files
     * beyond the slots that exist are ignored, and count is not changed.
     */
    public void setScreenshotFiles(ArrayList<File> files) {
        if (files != null) {
            int i = 0;
            while (i < files.size() && i < maxScreenshots) {
                ScreenshotAttachmentLayout attach = (ScreenshotAttachmentLayout) getChildAt(i);
                if (attach != null) {
                    attach.setScreenShotFile(files.get(i), null);
                }
                i++;
            }
        }
    }

    /*
     * One attachment per pending screenshot plus an empty one,
     * at most maxScreenshots in total.
     */
    public synchronized void initWithCount(Context context, int pendingCount) {
        if (!initialized) {
            this.context = context;
            // For example, pendingCount 1 gives 2 slots (one empty), and pendingCount 3 or more
            // gives 3 slots with no empty one.
            int additional = pendingCount < maxScreenshots ? pendingCount + 1 : maxScreenshots;
            for (int i = 0; i < additional; i++) {
                addAttachment();
            }
            // count takes pendingCount as given, even when that is above maxScreenshots.
            count = pendingCount;

            initialized = true;
        }
    }

    /**
     * Keeps the row consistent after a change. With a maximum of 3, the third added screenshot
     * leaves no empty slot. Removing one brings count from 3 to 2, so a new empty slot is added.
     * The options menu is refreshed after every change.
     */
    @Override
    public void onScreenShotChanged(ScreenshotAttachmentLayout attachLayout, int change) {
        count += change;
        if (change == 1) {
            if (count < maxScreenshots) {
                addAttachment();
            }
        } else {
            // The cleared slot is removed outright, not reused, because an empty slot already
            // exists unless the row was full.
            removeView(attachLayout);
            if (goneIfNone && count == 0){
                setVisibility(View.GONE);
            }
            if (count == maxScreenshots - 1) {
                addAttachment();
            }
        }
        ((Activity) context).invalidateOptionsMenu();
    }

    /**
     * Needs a prior init. It reports +1 right away, before the async load ends; if that load
     * fails, the slot clears itself and reports -1.
     */
    public void addScreenshot(File screenShotFile, Uri uri) {
        pendingAttachment.setScreenShotFile(screenShotFile, uri);
        onScreenShotChanged(pendingAttachment, 1);
    }

    public void removeMissing() {
        // Walks backwards because clearing a slot removes its view and shifts later children down;
        // lower indices still to be visited stay valid.
        for (int i = maxScreenshots - 1; i >= 0; --i) {
            ScreenshotAttachmentLayout attach = (ScreenshotAttachmentLayout)getChildAt(i);
            if (attach != null) {
                File file = attach.getScreenShotFile();
                if (file != null && !file.exists()) {
                    attach.clearScreenshot();
                }
            }
        }
    }
}
