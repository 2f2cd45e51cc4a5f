/*
 * Shows a crash report's stack trace, passed in as JSON in the intent, and lets the user send it
 * or cancel. Sending asks the system for a bug report dump and then finishes the activity. On API
 * 21 and up it first tries a reflective call to the MQS event manager's dumpBugReport, and it
 * falls back to a broadcast when that throws or on older levels. The options menu copies the shown
 * text to the clipboard. The activity finishes itself whenever it is stopped, and in split mode
 * the button row takes the page start margin as side padding.
 */
package com.miui.bugreport.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.bugreport.R;
import com.miui.bugreport.reflect.ReflectClass;
import com.xiaomi.miui.feedback.sdk.reflect.ReflectUtil;
import com.xiaomi.miui.feedback.ui.util.SettingAdapteUtil;
import com.xiaomi.miui.feedback.ui.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示Miui FC详情
 */
public class MiuiFcPreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null until initPage inflates the layout, which is why applyLayoutDimens checks it before
     * use.
     */
    private LinearLayout buttonLayout;
    private TextView contentTextView;
    /**
     * Holds the parsed report, of which only the stack_track key is read. It stays null when the
     * extra is missing or is not valid JSON.
     */
    private JSONObject feedbackJson;

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void dumpBugReport() {
        try {
            Class clz = ReflectClass.forName("miui.mqsas.sdk.MQSEventManagerDelegate");
            Object obj = ReflectUtil.callStatic(clz, "getInstance", null, new Object[0]);
            ReflectUtil.callInstanceOn(obj, "dumpBugReport", clz, null);
        } catch (Exception e) {
            sendDumpBroadcast();
        }
    }

    /**
     * Sends an implicit broadcast that carries only the action and no extras.
     */
    private void sendDumpBroadcast() {
        Intent intent = new Intent();
        intent.setAction("miui.intent.action.DUMP_KLO_BUGREPORT");
        sendBroadcast(intent);
    }

    @Override
    protected void initPage(Bundle savedInstanceState, Intent intent) {
        super.initPage(savedInstanceState, intent);
        setTitle(R.string.report_miui);
        setContentView(R.layout.fc_preview_layout);
        buttonLayout = (LinearLayout) findViewById(R.id.button_layout);
        contentTextView = (TextView) findViewById(R.id.content_textview);
        findViewById(R.id.button_send).setOnClickListener(this);
        findViewById(R.id.button_cancel).setOnClickListener(this);
        // The text view stays empty when the extra is absent, the JSON is malformed, or the object
        // has no stack_track key.
        if (intent != null && intent.hasExtra("extra_fc_report")) {
            try {
                feedbackJson = new JSONObject(intent.getStringExtra("extra_fc_report"));
                if (feedbackJson.has("stack_track")) {
                    contentTextView.setText(feedbackJson.getString("stack_track"));
                }
            } catch (JSONException e) {
                //ignore exception, do nothing.
            }
        }

        setActionBarHomeEnabled(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_cancel:
                finish();
                break;
            case R.id.button_send:
                int sdkInt = 0;
                try {
                    sdkInt = Build.VERSION.SDK_INT;
                } catch (NumberFormatException e) {
                    /* Never got happen */
                }
                // API level 21 or higher tries the reflective path first. Lower levels go straight
                // to the broadcast.
                if (sdkInt >= 21) {
                    dumpBugReport();
                } else {
                    sendDumpBroadcast();
                }
                // Finishes after either path, without waiting for or checking the result of the
                // dump request.
                finish();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fc_preview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_copy:
                // Copies whatever the text view holds at that moment, which is empty if no stack
                // trace was parsed.
                ClipboardManager clip = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setPrimaryClip(ClipData.newPlainText("Styled Text", contentTextView.getText()));
                ToastUtil.showToastById(R.string.toast_report_copied_to_clipboard);
                return true;
        }
        // Returning false leaves unhandled items to other handlers.
        return false;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means the screen is not kept once it leaves view, so showing it again
        // needs a new launch with the report extra.
        finish();
    }

    @Override
    protected void applyLayoutDimens(boolean isRotate, int screenWidth) {
        super.applyLayoutDimens(isRotate, screenWidth);
        // Padding is changed only in split mode. The null check covers a call that arrives before
        // initPage has found the button row.
        if (!SettingAdapteUtil.isSplitModeActive(this)) {
            return;
        }
        if (buttonLayout == null) {
            return;
        }
        buttonLayout.setPadding(pageStartMargin, 0, pageStartMargin, 0);
    }
}
