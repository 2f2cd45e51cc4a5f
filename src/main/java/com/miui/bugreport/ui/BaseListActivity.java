/*
 * A ListActivity whose onCreate only defers to the platform.
 */
package com.miui.bugreport.ui;

import android.app.ListActivity;
import android.os.Bundle;

public class BaseListActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
