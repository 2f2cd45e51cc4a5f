/*
 * Activity that shows a scan-code login fragment over its content view. It passes the launch
 * extras to the fragment and lets the fragment handle back presses and finishing.
 */
package com.xiaomi.passport.ui.internal;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.xiaomi.accountsdk.utils.ParcelableAttackGuardian;
import com.xiaomi.passport.ui.internal.util.FriendlyFragmentUtils;

public class LoginQRCodeScanResultActivity extends AppCompatActivity {

    private ScanCodeLoginFragment scanFragment;

    @Override
    public void finish() {
        // The isFinishing check keeps onFinish from running a second time when finish is called
        // again.
        if (!isFinishing() && scanFragment != null) {
            scanFragment.onFinish();
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        if (scanFragment == null || !scanFragment.handleBackPressed()) {
            try {
                // An IllegalStateException from the framework's back handling is printed rather
                // than crashing the activity.
                super.onBackPressed();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the intent fails the parcel check, the activity finishes before any fragment is
        // created.
        if (!new ParcelableAttackGuardian().safeCheck(this)) {
            finish();
            return;
        }

        scanFragment = new ScanCodeLoginFragment();
        scanFragment.setArguments(getIntent().getExtras());

        FriendlyFragmentUtils.addFragment(getFragmentManager(), android.R.id.content, scanFragment);
    }
}
