/*
 * Lists installed apps that ModuleHelper does not count as built in. When one is tapped, it
 * returns the app's package name, title and version to the calling activity as an OK result, then
 * closes it.
 */
package com.xiaomi.miui.feedback.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.xiaomi.miui.feedback.ui.R;
import com.xiaomi.miui.feedback.ui.model.AppInfo;
import com.xiaomi.miui.feedback.ui.recyclerview.BaseAdapter;
import com.xiaomi.miui.feedback.ui.util.ModuleHelper;

import java.util.List;

public class FeedbackThirdAppFragment extends BaseAppFragment {
    @Override
    protected Boolean prepareApps(Context context, List<AppInfo> allApps, PackageManager pm, List<PackageInfo> packages) {
        for (PackageInfo packageInfo : packages) {
            if (!ModuleHelper.isBuiltInApp(packageInfo)) {
                addAppInfo(packageInfo, pm, allApps, null);
            }
        }
        return true;
    }

    @Override
    protected void initViews(View view, int menuId, int hintId) {
        super.initViews(view, menuId, hintId);
        // Relies on appAdapter being set once super.initViews returns. The tapped position indexes
        // the adapter's current items.
        this.appAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                FeedbackThirdAppFragment.this.returnSelectedApp((AppInfo) FeedbackThirdAppFragment.this.appAdapter.getItems().get(position));
            }
        });
    }

    private void returnSelectedApp(AppInfo selectedAppInfo) {
        Intent result = new Intent();
        result.putExtra("packageName", selectedAppInfo.packageName);
        result.putExtra("appTitle", selectedAppInfo.appTitle);
        result.putExtra("extra_app_version_name", selectedAppInfo.versionName);
        result.putExtra("extra_app_version_code", selectedAppInfo.versionCode);
        // -1 is Activity.RESULT_OK. The caller reads the four extras by these keys, and finish
        // closes the picker straight after.
        getActivity().setResult(-1, result);
        getActivity().finish();
    }

    @Override
    public int getBottomOffset() {
        return -1;
    }

    @Override
    public int getTopOffset() {
        return R.string.title_nonsystem_app;
    }
}
