/*
 * Runs a consent screen with three agreement checkboxes and a select-all box, and returns
 * RESULT_OK only after the user confirms. Each checkbox change goes through onCheckedChanged,
 * which keeps select-all in step with the other three and updates the confirm button. Confirm
 * records privacy consent through PrivacyAuthorizationUtil before finishing. The exit text
 * finishes with RESULT_CANCELED, and the back key does nothing.
 */
package com.miui.bugreport.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.miui.bugreport.R;
import com.miui.bugreport.privacy.PrivacyAuthorizationUtil;
import com.miui.bugreport.util.Utils;
import com.xiaomi.miui.feedback.ui.privacy.PrivacyUtil;

import miuix.appcompat.app.AppCompatActivity;

public class KrAuthorizationActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private CheckBox selectAllBox;
    private CheckBox userProtocolBox;
    private CheckBox privacyBox;
    private CheckBox logProtocolBox;
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_kr_authorization);

        initViews();
    }

    private void initViews() {
        selectAllBox = (CheckBox) findViewById(R.id.cb_select_all);
        userProtocolBox = (CheckBox) findViewById(R.id.cb_user_protocol);
        privacyBox = (CheckBox) findViewById(R.id.cb_privacy);
        logProtocolBox = (CheckBox) findViewById(R.id.cb_log_protocol);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

        selectAllBox.setOnCheckedChangeListener(this);
        userProtocolBox.setOnCheckedChangeListener(this);
        privacyBox.setOnCheckedChangeListener(this);
        logProtocolBox.setOnCheckedChangeListener(this);
        confirmButton.setOnClickListener(this);

        findViewById(R.id.tv_exit).setOnClickListener(this);
        findViewById(R.id.tv_user_protocol).setOnClickListener(this);
        findViewById(R.id.tv_privacy).setOnClickListener(this);
    }

    // Confirm needs the user protocol and the privacy policy; the log protocol is optional
    private void updateConfirmButton() {
        boolean enabled = userProtocolBox.isChecked() && privacyBox.isChecked();
        confirmButton.setEnabled(enabled);
        // The text colour follows the enabled state, so a disabled button also looks inactive.
        confirmButton.setTextColor(getResources().getColor(enabled ? R.color.feedback_submit_color : R.color.forty_percent_black));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is swallowed so the user has to confirm or exit explicitly
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes both the down and the up event, so onBackPressed is never
            // reached.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_user_protocol:
                Utils.openUri(this, Uri.parse(PrivacyUtil.getEulaUrl()));
                break;
            case R.id.tv_privacy:
                Utils.openUri(this, Uri.parse(PrivacyUtil.getPrivacyPolicyUrl()));
                break;
            case R.id.btn_confirm:
                // No break here: confirm falls through into the exit case so both share setResult
                // and finish, and the view id picks OK or CANCELED.
                PrivacyAuthorizationUtil.setPrivacyEnabled(getApplicationContext(), true);
            case R.id.tv_exit:
                setResult(v.getId() == R.id.btn_confirm ? RESULT_OK : RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A setChecked call made here runs this method again for the box whose state changes, so
        // each case is written to stop that chain. Example: checking select-all checks the user
        // protocol box, whose case sees privacy still unchecked and does nothing; when the log box
        // is checked last, select-all is already checked.
        switch (buttonView.getId()) {
            case R.id.cb_select_all:
                if (isChecked) {
                    userProtocolBox.setChecked(true);
                    privacyBox.setChecked(true);
                    logProtocolBox.setChecked(true);
                } else {
                    // Clears the others only when all three are checked, meaning the user
                    // unchecked select-all directly. When a child's case unchecks select-all, for
                    // example after privacy is unchecked, privacy is already false here, so the
                    // other two keep their state.
                    if (userProtocolBox.isChecked() && privacyBox.isChecked() && logProtocolBox.isChecked()) {
                        userProtocolBox.setChecked(false);
                        privacyBox.setChecked(false);
                        logProtocolBox.setChecked(false);
                    }
                }
                updateConfirmButton();
                break;
            case R.id.cb_user_protocol:
                if (isChecked) {
                    // Turns select-all on once the other two boxes are also checked; the isChecked
                    // guard skips a repeated call.
                    if (privacyBox.isChecked() && logProtocolBox.isChecked() && !selectAllBox.isChecked()) {
                        selectAllBox.setChecked(true);
                    }
                } else {
                    selectAllBox.setChecked(false);
                }
                updateConfirmButton();
                break;
            case R.id.cb_privacy:
                if (isChecked) {
                    if (userProtocolBox.isChecked() && logProtocolBox.isChecked() && !selectAllBox.isChecked()) {
                        selectAllBox.setChecked(true);
                    }
                } else {
                    selectAllBox.setChecked(false);
                }
                updateConfirmButton();
                break;
            case R.id.cb_log_protocol:
                if (isChecked) {
                    if (privacyBox.isChecked() && userProtocolBox.isChecked() && !selectAllBox.isChecked()) {
                        selectAllBox.setChecked(true);
                    }
                } else {
                    selectAllBox.setChecked(false);
                }
                // No updateConfirmButton here because the log box does not affect the button; if
                // this check completes the set, the select-all case updates the button.
                break;
            default:
                break;
        }
    }
}
