/*
 * Base for tab page fragments. After the view is created, it calls onTabSelected when the action
 * bar's selected tab shows this fragment's getTabTitle. That way the tab already selected at
 * creation gets the same callback as a later selection. It also records page start and end stats
 * on resume and pause.
 */
package com.miui.bugreport.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.xiaomi.miui.feedback.ui.activity.FeedbackBaseFragment;
import com.xiaomi.miui.feedback.ui.stat.MiStatsSdkHelper;

import miuix.appcompat.app.AppCompatActivity;

public abstract class BaseTabFragment extends FeedbackBaseFragment {

     @Override
     public void onViewCreated(View view, Bundle savedInstanceState) {
         super.onViewCreated(view, savedInstanceState);
         // The host must be an AppCompatActivity, or this cast throws.
         AppCompatActivity activity = (AppCompatActivity) getActivity();
         ActionBar ab = activity.getActionBarCompat();
         if (ab == null) {
             return;
         }
         ActionBar.Tab tab = ab.getSelectedTab();
         if (tab == null) {
             return;
         }
         if (TextUtils.equals(getTabTitle(), (String) tab.getText())) {
             onTabSelected();
         }
     }

     public abstract void onTabSelected();

     public abstract String getTabTitle();

    @Override
    public void onPause() {
        super.onPause();
        MiStatsSdkHelper.trackPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MiStatsSdkHelper.trackPageStart(getClass().getSimpleName());
    }
}
