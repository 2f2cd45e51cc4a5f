/*
 * One attachment slot in the screenshot row. It shows an add icon while empty, and when given a
 * file or uri it loads a downscaled, masked bitmap off the UI thread and shows it with a delete
 * icon. The parent ScreenshotContainerLayout creates each slot, calls initViews before anything
 * else, and listens for changes; clearScreenshot reports -1 to it. LoadScreenshotTask resolves a
 * uri into a file, copying content uris into PathUtil.imageDir, and hands that file back to the
 * slot. When loading fails it clears the slot. Taps open the picker, clear the slot or open a
 * viewer, and each tap is recorded as a stats click.
 */
package com.xiaomi.miui.feedback.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.submit.util.FileUtil;
import com.xiaomi.miui.feedback.submit.util.PathUtil;
import com.xiaomi.miui.feedback.ui.R;
import com.xiaomi.miui.feedback.ui.stat.MiStatsSdkHelper;
import com.xiaomi.miui.feedback.ui.util.ActivityUtil;
import com.xiaomi.miui.feedback.ui.util.BitmapUtil;
import com.xiaomi.miui.feedback.ui.util.ToastUtil;
import com.xiaomi.miui.feedback.ui.util.Utils;
import com.xiaomi.miui.feedback.ui.util.WeakAsyncTask;
import com.xiaomi.miui.feedback.ui.util.document.DocumentUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import miuix.core.util.IOUtils;

public class ScreenshotAttachmentLayout extends FrameLayout implements View.OnClickListener {
    /**
     * Set in initViews, not in the constructor, and cast to Activity for the picker and the
     * liveness checks, so initViews must run before any click or load.
     */
    private Context context;
    /**
     * Source uri from the picker; when non-null it overrides screenShotFile on the next load, and
     * it is cleared along with the file.
     */
    private Uri uri;
    private File screenShotFile;
    private ImageView addIcon;
    private ImageView deleteIcon;
    private ImageView screenshotView;
    private ImageView progressView;
    /**
     * Receives -1 from clearScreenshot; the container uses it to remove this slot.
     */
    private OnScreenShotChangedListener changedListener;

    public interface OnScreenShotChangedListener {
        public void onScreenShotChanged(ScreenshotAttachmentLayout attachLayout, int changed);
    };

    public ScreenshotAttachmentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.screenshot_attach_layout, this, true);
        // The end margin spaces this slot from the next one in the container's row; LinearLayout
        // params match that parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = (int) context.getResources().getDimension(R.dimen.feedback_edit_screenshot_margin_end);
        params.setMargins(0, 0, margin, 0);
        setLayoutParams(params);
    }

    /**
     * The picker limit is the number of free places: maxScreenshots minus the files already held
     * by all slots. For example, with 3 allowed and 1 held, the limit is 2. The empty slot has a
     * null file and is not counted. If the parent is missing or is not a
     * ScreenshotContainerLayout, the exception is caught and the full maximum is returned.
     */
    private int getPickBound() {
        try {
            ArrayList<File> files = ((ScreenshotContainerLayout) this.getParent()).getScreenshotFiles();
            return ScreenshotContainerLayout.maxScreenshots - files.size();
        } catch (Exception e) {
            e.printStackTrace();
            return ScreenshotContainerLayout.maxScreenshots;
        }
    }

    /**
     * A non-null bitmap switches the slot to the filled look with a delete icon; null returns it
     * to the add state. The progress view is hidden in both cases, which ends the loading state
     * set in onPreExecute.
     */
    private void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            screenshotView.setImageBitmap(bitmap);
            addIcon.setVisibility(View.GONE);
            deleteIcon.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
        } else {
            addIcon.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.GONE);
            screenshotView.setImageBitmap(null);
            progressView.setVisibility(View.GONE);
        }
    }

    public File getScreenShotFile() {
        return screenShotFile;
    }

    @Override
    public void onClick(View v) {
        if (v == addIcon) {
            pickImage();
            MiStatsSdkHelper.trackClickSimple
                    ("feedback_edit_page", "add_pic");
        } else if (v == deleteIcon) {
            clearScreenshot();
            MiStatsSdkHelper.trackClickSimple
                    ("feedback_edit_page", "delete_pic");
        } else if (v == screenshotView) {
            // The file is wrapped in a content uri for the viewer; if that gives null, nothing
            // opens, but the click is still tracked.
            Uri uri = Utils.getContentUri(context, screenShotFile);
            if (uri != null) {
                Utils.viewImage(context, uri);
            }
            MiStatsSdkHelper.trackClickSimple
                    ("feedback_edit_page", "view_pic");
        }
    }

    public void setOnScreenShotChangedListener(OnScreenShotChangedListener changedListener) {
        this.changedListener = changedListener;
    }

    /**
     * Stores both sources and starts an async load; the views change only when the task finishes.
     */
    public void setScreenShotFile(File screenShotFile, Uri uri) {
        this.screenShotFile = screenShotFile;
        this.uri = uri;
        loadScreenshot();
    }

    /**
     * Only files under PathUtil.imageDir are deleted, such as copies made from content uris.
     * Files passed in from elsewhere are left on disk.
     */
    public void deleteTempFile() {
        if (screenShotFile != null && screenShotFile.getPath().contains(PathUtil.imageDir)) {
            FileUtil.deleteRecursively(screenShotFile);
        }
    }

    /**
     * Each call starts a new task on the shared thread-pool executor; the task holds this slot
     * through a weak reference.
     */
    public void loadScreenshot() {
        new LoadScreenshotTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The temp copy is deleted before the fields are nulled, because afterwards its path is lost.
     * The views are not reset here; the listener is expected to react to -1, and the container
     * does so by removing the slot.
     */
    public void clearScreenshot() {
        deleteTempFile();
        screenShotFile = null;
        uri = null;

        if (changedListener != null) {
            changedListener.onScreenShotChanged(this, -1);
        }
    }

    /**
     * Runs on the background thread: it decodes a sampled bitmap, then applies the mask, and
     * returns null if decoding gave nothing.
     */
    private static Bitmap loadBitmap(final Context context, final File screenShotFile) {
        final Bitmap bitmap = BitmapUtil.loadSampleBitmap(screenShotFile);

        if (bitmap == null) {
            Log.warning("ScreenshotAttachmentLayout", "Screenshot bitmap is null.");
            return null;
        }

        return BitmapUtil.applyScreenshotMask(context, bitmap);
    }

    /**
     * The type parameters are progress File, result Bitmap and target slot; the UI callbacks get
     * the slot as an argument, and doInBackground reads it through targetRef.
     */
    private static class LoadScreenshotTask extends WeakAsyncTask<Void, File, Bitmap, ScreenshotAttachmentLayout> {
        private LoadScreenshotTask(ScreenshotAttachmentLayout attachLayout) {
            super(attachLayout);
        }

        @Override
        protected void onPreExecute(ScreenshotAttachmentLayout attachLayout) {
            // Shows the loading state until onPostExecute calls setBitmap or clearScreenshot.
            attachLayout.addIcon.setVisibility(View.GONE);
            attachLayout.progressView.setVisibility(View.VISIBLE);
        }

        /**
         * A file is accepted only when FileUtil classifies its path as video or image; a null file
         * is rejected.
         */
        private boolean isValidFile(File file) {
            return file != null && ( FileUtil.isVideoFile(file.getPath()) ||
                    FileUtil.isImageFile(file.getPath()));
        }

        /**
         * The limit is 104857600 bytes, which is 100 × 1024 × 1024, and the comparison is strict,
         * so a file of exactly that size is refused.
         */
        private boolean isSizeAllowed(long size) {
            // 100 MB
            return size < 104857600L;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // If the slot has already been collected, there is nothing to load into.
            ScreenshotAttachmentLayout attachLayout = this.targetRef.get();
            if (attachLayout == null) {
                return null;
            }

            // The slot's context must be an Activity; once it is finished, no work is done. After
            // this check only the application context is used.
            Activity activity = (Activity)attachLayout.context;
            if (!ActivityUtil.isActivityAlive(activity)) {
                return null;
            }

            final Context context = activity.getApplicationContext();

            File screenShotFile = attachLayout.screenShotFile;
            // A uri takes precedence over screenShotFile. A uri with no scheme is treated as a
            // file path. A content uri is copied into PathUtil.imageDir. Any other scheme keeps
            // the current file.
            if (attachLayout.uri != null) {
                final String scheme = attachLayout.uri.getScheme();
                // A missing file has length 0 and so passes the size check; the format check below
                // then decides. If the path is null, the current screenShotFile is kept.
                if (scheme == null) {
                    final String path = attachLayout.uri.getPath();
                    if (path != null) {
                        screenShotFile = new File(path);
                        if (!isSizeAllowed(screenShotFile.length())) {
                            ToastUtil.showToastById(R.string.toast_screenshot_too_large);
                            return null;
                        }
                    }
                } else if (scheme.equals("content")) {
                    String fileName = DocumentUtil.getFileName(context, attachLayout.uri);
                    // The millisecond prefix keeps copies of documents with the same name apart,
                    // for example "<millis>_a.png" for a document named a.png.
                    fileName = System.currentTimeMillis() + "_" + FileUtil.getFileNameFromPath(fileName);
                    screenShotFile = new File(PathUtil.imageDir + "/" + fileName);
                    // Creates PathUtil.imageDir if needed before writing; deleteTempFile later
                    // recognises the copy by this directory in its path.
                    screenShotFile.getParentFile().mkdirs();

                    InputStream inputStream = null;
                    try {
                        inputStream = context.getContentResolver().openInputStream(attachLayout.uri);
                        // The size check uses available() on the open stream before copying;
                        // returning here still runs the finally block, which closes the stream.
                        if (!isSizeAllowed(inputStream.available())) {
                            ToastUtil.showToastById(R.string.toast_screenshot_too_large);
                            return null;
                        }
                        FileUtil.writeStreamToFile(inputStream, screenShotFile);
                    } catch (Exception e) {
                        // On a failed copy the partial file is removed and a toast is shown, but
                        // the method goes on to publishProgress and the checks below.
                        FileUtil.deleteRecursively(screenShotFile);
                        ToastUtil.showToastById(R.string.toast_file_format_not_support);
                        Log.warning("ScreenshotAttachmentLayout", "Copy file from uri failed", e);
                    } finally {
                        IOUtils.closeQuietly(inputStream);
                    }
                }
                // Hands the resolved file to the UI thread, so the slot's screenShotFile is
                // written there and now names the copy that deleteTempFile can remove.
                publishProgress(screenShotFile);
            }
            // A null result here makes onPostExecute clear the slot, which notifies the container.
            if (!isValidFile(screenShotFile)) {
                ToastUtil.showToastById(R.string.toast_file_format_not_support);
                return null;
            }
            return loadBitmap(context, screenShotFile);
        }

        @Override
        protected void onProgressUpdate(ScreenshotAttachmentLayout attachLayout, File... values) {
            attachLayout.screenShotFile = values[0];
        }

        @Override
        protected void onPostExecute(ScreenshotAttachmentLayout attachLayout, Bitmap bitmap) {
            // Logs true when loading failed.
            Log.warning("ScreenshotAttachmentLayout", "Screenshot load result=" + (bitmap == null));
            // While the activity is alive, the slot either shows the bitmap or clears itself.
            // Otherwise no view will show the bitmap, so it is recycled at once.
            if (ActivityUtil.isActivityAlive((Activity)attachLayout.context)) {
                if (bitmap != null) {
                    attachLayout.setBitmap(bitmap);
                } else {
                    attachLayout.clearScreenshot();
                }
            } else if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Must run right after inflation: it caches the four child views, starts the slot empty and
     * routes their clicks to onClick.
     */
    public void initViews(Context context) {
        this.context = context;
        addIcon = findViewById(R.id.icon_add);
        deleteIcon = findViewById(R.id.icon_delete);
        screenshotView = findViewById(R.id.screenshot);
        progressView = findViewById(R.id.progress_view);


        screenShotFile = null;

        addIcon.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        screenshotView.setOnClickListener(this);
    }

    /**
     * Limits the picker to the free places; the chosen images are not handled in this class.
     */
    public void pickImage() {
        Utils.pickImages((Activity)context, getPickBound());
    }
}
