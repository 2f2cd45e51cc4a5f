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
     public void a(View view, Bundle savedInstanceState) {
         super.a(view, savedInstanceState);
         AppCompatActivity activity = (AppCompatActivity) r();
         ActionBar ab = activity.D();
         if (ab == null) {
             return;
         }
         ActionBar.Tab tab = ab.i();
         if (tab == null) {
             return;
         }
         if (TextUtils.equals(getTabTitle(), (String) tab.e())) {
             onTabSelected();
         }
     }

     public abstract void onTabSelected();

     public abstract String getTabTitle();

    @Override
    public void ra() {
        super.ra();
        MiStatsSdkHelper.trackPageEnd(getClass().getSimpleName());
    }

    @Override
    public void sa() {
        super.sa();
        MiStatsSdkHelper.trackPageStart(getClass().getSimpleName());
    }
}
