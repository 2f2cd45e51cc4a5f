/*
 * Lists only the installed packages that ModuleHelper does not treat as system apps. Tapping an
 * entry opens FeedbackActivity for that app, passing its package name, title and subtype as
 * extras.
 */
package com.miui.bugreport.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.miui.bugreport.R;
import com.xiaomi.miui.feedback.ui.activity.BaseAppFragment;
import com.xiaomi.miui.feedback.ui.model.AppInfo;
import com.xiaomi.miui.feedback.ui.recyclerview.BaseAdapter;
import com.xiaomi.miui.feedback.ui.util.ModuleHelper;

import java.util.List;

public class NonSystemAppFragment extends BaseAppFragment {

    @Override
    protected Boolean prepareApps(
            Context context,
            List<AppInfo> apps,
            PackageManager pm,
            List<PackageInfo> packages) {
        // Keeps the order of the incoming package list and skips system apps. It reports success
        // even when no app passes the filter.
        for (PackageInfo packageInfo : packages) {
            if (!ModuleHelper.isSystemApp(packageInfo)) {
                addAppInfo(packageInfo, pm, apps, null);
            }
        }
        return true;
    }

    @Override
    protected void initViews(View view, int bottomPadding, int topPadding) {
        super.initViews(view, bottomPadding, topPadding);
        appAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes the adapter's current items, so it must match the list that is
                // on screen.
                AppInfo appInfo = (AppInfo) appAdapter.getItems().get(position);
                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                intent.putExtra("packageName", appInfo.packageName);
                intent.putExtra("appTitle", appInfo.appTitle);
                intent.putExtra("extra_subtype", appInfo.subType);
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public int getTopOffset() {
        // Returns the string resource id of the non-system app title.
        return R.string.title_nonsystem_app;
    }

    @Override
    public int getBottomOffset() {
        return -1;
    }

}
