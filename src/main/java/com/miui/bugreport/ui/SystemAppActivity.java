/*
 * Hosts a SystemAppFragment in the activity_system_app layout, placing it through a fragment
 * transaction when initPage runs.
 */
package com.miui.bugreport.ui;

import android.content.Intent;
import android.os.Bundle;

import com.miui.bugreport.R;

public class SystemAppActivity extends BaseActivity {

    @Override
    protected void initPage(Bundle savedInstanceState, Intent getIntent) {
        super.initPage(savedInstanceState, getIntent);
        setContentView(R.layout.activity_system_app);
        SystemAppFragment fragment = new SystemAppFragment();
        // The app list reads its arguments; this picker is started without extras.
        fragment.setArguments(new Bundle());
        // replace swaps out any fragment already in the container, so a repeated initPage still
        // leaves only one list.
        getSupportFragmentManager().beginTransaction().replace(R.id.system_app_fragment, fragment).commit();
    }
}
