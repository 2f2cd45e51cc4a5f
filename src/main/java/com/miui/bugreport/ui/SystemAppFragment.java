/*
 * Lists system apps for selection and returns the chosen package name to the caller as an OK
 * result, then finishes. prepareApps picks the source of the list. With a non-null appList it adds
 * every installed system package. Otherwise it indexes the installed packages by name and builds
 * entries from the JSON list returned by ModuleHelper.getSystemApps, falling back to
 * addingInitialApps when that list is null, empty or cannot be parsed. JSON entries with showType
 * 1 are listed even when the package is not installed, using the platform default icon.
 */
package com.miui.bugreport.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.miui.bugreport.R;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.ui.activity.BaseAppFragment;
import com.xiaomi.miui.feedback.ui.model.AppInfo;
import com.xiaomi.miui.feedback.ui.recyclerview.BaseAdapter;
import com.xiaomi.miui.feedback.ui.util.ModuleHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemAppFragment extends BaseAppFragment {
    private static final String TAG = "SystemAppFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews(View view, int orientation, int widthSizeClass) {
        super.initViews(view, orientation, widthSizeClass);

        appAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The clicked row is found by adapter position, and the result Intent carries its
                // package name under the packageName extra.
                AppInfo appInfo = (AppInfo) appAdapter.getItems().get(position);
                Intent intent = new Intent(getActivity().getApplicationContext(), CatchFullLogActivity.class);
                intent.putExtra("packageName", appInfo.packageName);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
    }

    @Override
    protected Boolean prepareApps(Context context, List<AppInfo> appList,
                                  PackageManager pm, List<PackageInfo> packages) {
        if (appList != null) {
            // This branch keeps the installed packages that ModuleHelper reports as system apps,
            // and passes addAppInfo a null id map.
            for (PackageInfo pkgInfo : packages) {
                if (ModuleHelper.isSystemApp(pkgInfo)) {
                    addAppInfo(pkgInfo, pm, appList, null);
                }
            }
        } else {
            // Keyed by package name so that JSON entries and the initial package list can be
            // matched against installed packages.
            Map<String, PackageInfo> packageMap = new HashMap<>();

            for (PackageInfo pkgInfo : packages) {
                packageMap.put(pkgInfo.packageName, pkgInfo);
            }

            if (!addAppsFromJson(ModuleHelper.getSystemApps(context), packageMap, pm, appList)) {
                addingInitialApps(pm, packageMap, appList);
            }
        }
        // Both branches report true.
        return true;
    }

    private List<AppInfo> parseAppInfos(JSONArray array) {
        List<AppInfo> appInfos = new ArrayList();
        int length = array.length();

        int i = 0;
        // i only advances after a successful parse. Any JSONException throws away everything
        // parsed so far and returns an empty list, which makes addAppsFromJson report failure.
        while (i < length) {
            try {
                JSONObject apiObject = array.getJSONObject(i);
                AppInfo bean = new AppInfo();
                bean.readFromJson(apiObject);
                appInfos.add(bean);
                i++;
            } catch (JSONException e) {
                Log.warning(TAG, "Json error", e);
                return new ArrayList();
            }
        }

        return appInfos;
    }

    private boolean addAppsFromJson(JSONArray apps, Map<String, PackageInfo> packageMap, PackageManager pm, List<AppInfo> appList) {
        if (apps != null && apps.length() != 0) {

            List<AppInfo> appInfos = this.parseAppInfos(apps);
            // An array with no valid entries ends up here and sends prepareApps to the fallback
            // list.
            if (appInfos.size() == 0) {
                return false;
            }

            for (AppInfo appItem : appInfos) {
                PackageInfo pkgInfo = packageMap.get(appItem.packageName);
                // Installed system packages get their details filled from the package map before
                // they are added. Installed packages that are not system apps are skipped by both
                // branches.
                if (pkgInfo != null && ModuleHelper.isSystemApp(pkgInfo)) {
                    this.fillAppInfo(packageMap, appItem, pm);
                    appList.add(appItem);
                }

                // A showType 1 entry whose package is not installed is still listed, with a sort
                // key built from its title and the platform default app icon.
                if (appItem.showType == 1
                        && !appList.contains(appItem) && !packageMap.containsKey(appItem.packageName)) {
                    appItem.appSortKey = BaseAppFragment.toPinyin(appItem.appTitle);
                    appItem.icon = Resources.getSystem().
                            getDrawable(android.R.drawable.sym_def_app_icon);
                    appList.add(appItem);
                }
            }

            // Returns true once parsing produced entries, even if none of them ended up in
            // appList.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fallback when the JSON app list is missing or invalid: adds the installed
     * system apps that appear in the initial package id map.
     */
    private void addingInitialApps(PackageManager pm, Map<String, PackageInfo> packageMap,
                                   List<AppInfo> appList) {
        String[] initialPkgs = ModuleHelper.getSystemAppPackages();

        HashMap<String, Integer> initialAppIdMap = ModuleHelper.getPackageIdMap();

        for (int i = 0; i < initialAppIdMap.size(); i++) {

            String pkgName = initialPkgs[i];
            Integer id = initialAppIdMap.get(initialPkgs[i]);
            if (!TextUtils.isEmpty(pkgName) && id != null) {
                JSONObject j = new JSONObject();
                try {
                    j.put(pkgName, id);
                } catch (JSONException e) {
                    Log.warning(TAG, "JSONException when addInitialSystemApps", e);
                }
            }
        }

        // Only installed system packages that are keys in the initial id map are added, and the
        // map is handed on to addAppInfo.
        for (Map.Entry<String, PackageInfo> pkgInfoItem : packageMap.entrySet()) {
            if (ModuleHelper.isSystemApp(pkgInfoItem.getValue())
                    && initialAppIdMap.containsKey(pkgInfoItem.getKey())) {
                addAppInfo(pkgInfoItem.getValue(), pm, appList, initialAppIdMap);
            }
        }
    }

    @Override
    public int getTopOffset() {
        return R.string.system_app_select;
    }

    @Override
    public int getBottomOffset() {
        return -1;
    }
}
