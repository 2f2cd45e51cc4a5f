/*
 * Shows installed apps in two tabs, system apps on the left and non-system apps on the right.
 * TabPagerActivity drives it: createFragments supplies the two fragments, initPage sets the layout
 * and builds the tabs, and getTabTitleRes names tabs 0 and 1.
 */
package com.miui.bugreport.ui;

import android.content.Intent;
import android.os.Bundle;

import com.miui.bugreport.R;
import com.xiaomi.miui.feedback.ui.activity.BaseAppFragment;

public class AppListActivity extends TabPagerActivity {

    @Override
    protected void createFragments() {
        leftFragment = new SystemAppFragment();
        rightFragment = new NonSystemAppFragment();

        getActionBarCompat().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    protected void initPage(Bundle state, Intent intent) {
        super.initPage(state, intent);
        // super.initPage runs first, so BaseActivity marks the page initialized and fixes the
        // title before the layout and tabs are set up.
        setContentView(R.layout.app_container_layout);

        setupTabs(R.string.err_type_app);
    }

    @Override
    protected int getTabTitleRes(int tabIndex) {
        switch (tabIndex) {
            case 0:
                return R.string.err_type_systemapp;
            case 1:
                return R.string.err_type_nonsystemapp;
        }
        // Only indices 0 and 1 exist; any other index throws.
        throw new IllegalArgumentException("tabIndex: " + tabIndex);
    }

    @Override
    public void onBackPressed() {
        BaseAppFragment f = null;
        if (currentPosition == 0) {
            f = (BaseAppFragment) leftFragment;
        } else if (currentPosition == 1) {
            f = (BaseAppFragment) rightFragment;
        }
        super.onBackPressed();
    }
}
