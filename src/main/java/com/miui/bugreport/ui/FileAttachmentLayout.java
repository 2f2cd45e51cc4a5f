/*
 * Shows one attached log file with a name label, a delete icon and a log icon that opens a file
 * picker. The host must call initViews after construction and before setLogFile or any tap,
 * because both use the views it looks up. Path and File are stored separately: setLogFile records
 * only the path and shows the view, setLogFileFile records only the File, and reset clears both
 * and hides the view.
 */
package com.miui.bugreport.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.bugreport.R;
import com.miui.bugreport.util.Utils;
import com.xiaomi.miui.feedback.submit.util.FileUtil;
import com.xiaomi.miui.feedback.submit.util.PathUtil;

import java.io.File;

public class FileAttachmentLayout extends ConstraintLayout implements View.OnClickListener {
    private Context context;
    private TextView fileNameView;
    private ImageView deleteIcon;
    private ImageView logIcon;
    private File logFile;
    private String logFilePath;

    public FileAttachmentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.log_attach_layout, this, true);
        // LinearLayout params with a right margin, so the parent is expected to be a LinearLayout.
        LinearLayout.LayoutParams linelayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linelayout.setMargins(0, 0, (int) context.getResources().getDimension(R.dimen.feedback_edit_screenshot_margin_end), 0);

        this.setLayoutParams(linelayout);
    }

    public void initViews(){
        deleteIcon = (ImageView) findViewById(R.id.icon_delete);
        logIcon = (ImageView) findViewById(R.id.log);
        fileNameView = (TextView) findViewById(R.id.file_name);
        logFile = null;
        deleteIcon.setOnClickListener(this);
        logIcon.setOnClickListener(this);
    }

    public void reset() {
        logFile = null;
        logFilePath = null;
        this.setVisibility(GONE);
    }

    public File getLogFileFile() {
        return logFile;
    }

    public String getLogFilePath() {
        return logFilePath;
    }

    @Override
    public void onClick(View v) {
        if (v == deleteIcon) {
            reset();
        }else if (v == logIcon){
            // The picker's result arrives in the host Activity's onActivityResult with request
            // code 4, so context must be an Activity and the host must handle that code.
            Intent intent = Utils.buildGetContentIntent(context, PathUtil.debugLogDir);
            ((Activity)context).startActivityForResult(intent, 4);
        }
    }

    public void setLogFile(String logPath) {
        // A null path is ignored, leaving any earlier attachment and visibility unchanged.
        if (logPath != null) {
            logFilePath = logPath;
            fileNameView.setText(FileUtil.getFileNameFromPath(logPath));
            setVisibility(VISIBLE);
        }
    }

    public void setLogFileFile(File file) {
        this.logFile = file;
    }

    public void setLogFilePath(String logFilePath) {
        this.logFilePath = logFilePath;
    }
}
