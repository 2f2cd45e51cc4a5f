/*
 * Wraps the feedback description box, the screenshot strip and the photo caption into one view,
 * inflated from a single layout in the constructor. Callers use it instead of reaching the child
 * views: text methods go to the EditText inside ScrollEditText, and screenshot methods forward to
 * ScreenshotContainerLayout. All child references are found once in the constructor, so the
 * inflated layout must contain these three ids.
 */
package com.xiaomi.miui.feedback.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.miui.feedback.ui.R;
import com.xiaomi.miui.feedback.ui.util.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FeedbackReportViewContainer extends RelativeLayout {

    private ScrollEditText description;
    private ScreenshotContainerLayout screenshotLayout;
    private TextView photoDescription;

    public FeedbackReportViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater =  LayoutInflater.from(context);
        inflater.inflate(R.layout.feedback_container_layout, this);

        description = (ScrollEditText) findViewById(R.id.description);
        screenshotLayout = (ScreenshotContainerLayout) findViewById(R.id.screenshot_layout);
        photoDescription = (TextView) findViewById(R.id.tv_photo_desc);
    }

    /**
     * Forwards the range to UiUtils.checkTextMinBytes on the inner EditText and returns its result
     * unchanged.
     */
    public boolean checkDescriptionRange(int start, int end) {
        EditText descriptionInput = this.getDescriptionEditText();
        return UiUtils.checkTextMinBytes(descriptionInput, start, end);
    }

    public void resetScreenshots() {
        screenshotLayout.deleteTempFiles();
    }

    public boolean isDescriptionEmpty() {
        CharSequence charSequence = this.description.getText();
        // Null text and text of only whitespace both count as empty.
        return charSequence == null || charSequence.toString().trim().length() == 0;
    }

    public void clearScreenshots() {
        screenshotLayout.reset();
    }

    public EditText getDescriptionEditText() {
        return this.description.getEditText();
    }

    public String getDescriptionText() {
        return this.description.getText().toString();
    }

    public List<File> getScreenshotFiles(){
        return screenshotLayout.getScreenshotFiles();
    }

    public int getScreenshotFilesSize() {
        // Fetches the list again on each call rather than caching a count.
        return screenshotLayout.getScreenshotFiles().size();
    }

    public void setDescriptionHint(String hint) {
        description.setHint(hint);
    }

    public void setDescriptionSelection(int index) {
        EditText editText = this.getDescriptionEditText();
        editText.setSelection(index);
    }

    public void setDescriptionText(String text) {
        EditText editText = this.getDescriptionEditText();
        editText.setText(text);
    }

    public void initScreenshots() {
        screenshotLayout.removeMissing();
    }

    public void addScreenshot(File imageFile, Uri imageUri) {
        screenshotLayout.addScreenshot(imageFile, imageUri);
    }

    public void pickScreenshots(Context context) {
        screenshotLayout.init(context);
    }

    /**
     * The strip is first sized from files.size() and then given the files; files must not be null,
     * since its size is read first.
     */
    public void showScreenshots(Context context, ArrayList<File> files) {
        screenshotLayout.initWithCount(context, files.size());
        screenshotLayout.setScreenshotFiles(files);
    }

    public void updatePhotoDescription(boolean catchAccountLog) {
        // Picks the caption: the original-photo prompt when catchAccountLog is true, the plain
        // image prompt otherwise.
        int resourceID = catchAccountLog ? R.string.catch_full_log_add_original_photo : R.string.feedback_select_images;
        photoDescription.setText(resourceID);
    }

}
