/*
 * Loads the device's installed packages into a sorted, searchable app list and switches among
 * loading, error, empty and list layouts. initViews reads the arguments and starts
 * LoadAppAsyncTask. In the background that task asks prepareApps to fill a list and passes it
 * through ModuleHelper.sortAppsBySortKey. On the main thread onAppsLoaded stores the list in
 * allApps and either shows it or forwards a pending search. filterApps then shows allApps or the
 * filteredApps subset, and showApps picks the empty or list layout by size; prepareApps is the
 * hook that fills entries, and the base version adds none.
 */
package com.xiaomi.miui.feedback.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.ui.R;
import com.xiaomi.miui.feedback.ui.model.AppInfo;
import com.xiaomi.miui.feedback.ui.util.ActivityUtil;
import com.xiaomi.miui.feedback.ui.util.HanziToPinyin;
import com.xiaomi.miui.feedback.ui.util.ModuleHelper;
import com.xiaomi.miui.feedback.ui.util.SettingAdapteUtil;
import com.xiaomi.miui.feedback.ui.util.WeakAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import miuix.recyclerview.widget.RecyclerView;

public class BaseAppFragment extends FeedbackBaseFragment implements View.OnClickListener {
    /**
     * Search text from the arguments; if it is non-empty when loading succeeds, it goes to the
     * callback instead of the full list being shown.
     */
    private String searchText;
    protected String desc;
    // 应用列表
    private ArrayList<AppInfo> allApps = new ArrayList<>();
    /**
     * Reused buffer for filter results; every matchApps call clears and refills it, and it is
     * never replaced.
     */
    private final ArrayList<AppInfo> filteredApps = new ArrayList<>();
    // 是否展示标签
    protected boolean needShowTags;
    // APP页面加载失败布局
    protected LinearLayout loadErrorLayout;
    // 加载数据空页面
    protected LinearLayout emptyLayout;
    // app列表
    protected RecyclerView appList;
    protected View listViewLayout;
    // 重试按钮
    protected Button refreshButton;
    // APP页面加载中布局
    protected LinearLayout loadingLayout;
    protected AppListAdapter appAdapter;
    // 数据是否被加载
    protected boolean dataLoaded;

    /**
     * Display states for showState; each value makes exactly one of the four containers visible.
     */
    interface ShowLayoutType {
        int LAYOUT_LOADING = 0;
        int LAYOUT_LOAD_ERROR = 1;
        int LAYOUT_EMPTY_VIEW = 2;
        int LAYOUT_DATA_VIEW = 3;
    }

    /**
     * Builds a sort key by joining, with no separator, the target text of each token HanziToPinyin
     * produces for the string.
     */
    public static String toPinyin(String str) {
        StringBuilder pinyin = new StringBuilder();
        for (HanziToPinyin.Token t : HanziToPinyin.getInstance().getTokens(str)) {
            pinyin.append(t.target);
        }
        return pinyin.toString();
    }

    /**
     * Starts a new LoadAppAsyncTask on the shared thread pool, registered through addAsyncTask;
     * both initViews and the retry button call it, so each call triggers a full reload.
     */
    protected void cancelAsyncTasks() {
        addAsyncTask(new LoadAppAsyncTask(this))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 对列表中的包进行过滤
     */
    public void filterApps(String filterText) {
        // Empty or null text restores the complete list; any other text rebuilds filteredApps
        // first and shows that.
        if (TextUtils.isEmpty(filterText)) {
            showApps(allApps);
        } else {
            matchApps(filterText);
            showApps(filteredApps);
        }
    }

    /**
     * 遍历所有包进行过滤
     */
    protected void matchApps(String filterText) {
        filteredApps.clear();
        for (AppInfo module : allApps) {
            if (module.match(filterText.toLowerCase())) {
                filteredApps.add(module);
            }
        }
    }

    /**
     * 点击出发事件
     */
    public void onClick(View v) {
        if (v == refreshButton) {
            // 重试
            cancelAsyncTasks();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View contentView = inflater.inflate(R.layout.fragment_feedback_app, container, false);
        initViews(contentView, getBottomOffset(), getTopOffset());
        return contentView;
    }

    /**
     * A value outside the four states hides the three layouts and leaves the list invisible. The
     * list uses INVISIBLE rather than GONE, so it keeps its place in the layout while hidden.
     */
    private void showState(int state) {
        loadingLayout.setVisibility(state == ShowLayoutType.LAYOUT_LOADING ? View.VISIBLE : View.GONE);
        loadErrorLayout.setVisibility(state ==  ShowLayoutType.LAYOUT_LOAD_ERROR ? View.VISIBLE : View.GONE);
        emptyLayout.setVisibility(state == ShowLayoutType.LAYOUT_EMPTY_VIEW ? View.VISIBLE : View.GONE);
        listViewLayout.setVisibility(state ==  ShowLayoutType.LAYOUT_DATA_VIEW ? View.VISIBLE : View.INVISIBLE);
    }

    protected void initViews(View view, int firstCategoryMarginBottom, int appMarginBottom) {
        loadingLayout = view.findViewById(R.id.loading_app_layout);
        loadErrorLayout = view.findViewById(R.id.loading_error_layout);
        emptyLayout = view.findViewById(R.id.app_empty);
        listViewLayout = view.findViewById(R.id.list_view_layout);
        refreshButton = view.findViewById(R.id.app_refresh);
        refreshButton.setOnClickListener(this);

        appList = view.findViewById(R.id.list_app);
        appAdapter = new AppListAdapter(getActivity());
        View headerView = new View(getActivity());
        int headHeight = getResources().getDimensionPixelSize(R.dimen.common_page_top_margin);
        // -1 is MATCH_PARENT, so this spacer spans the list width at common_page_top_margin
        // height; it is attached through setFooterView.
        headerView.setLayoutParams(new ViewGroup.LayoutParams(-1, headHeight));
        appAdapter.setFooterView(headerView);
        appList.setAdapter(appAdapter);
        // Arguments are read without a null check, so the fragment must be given arguments before
        // its view is created.
        Bundle arguments = getArguments();
        searchText = arguments.getString("extra_search_text");
        desc = arguments.getString("extra_desc");
        needShowTags = arguments.getBoolean("extra_need_show_tags", false);

        // Loading starts only after the adapter and the state layouts exist, because onPreExecute
        // and onAppsLoaded use them.
        cancelAsyncTasks();
    }

    @Override
    protected void applyResponsiveLayout(boolean multiColumn, int paddingToEdge) {
        super.applyResponsiveLayout(multiColumn, paddingToEdge);
        // Outside split mode only the superclass handling applies; in split mode the rows take
        // contentPadding and the adapter is set on the list again.
        if (!SettingAdapteUtil.isSplitModeActive(getActivity())) {
            return;
        }
        appAdapter.setHorizontalPadding(contentPadding);
        appList.setAdapter(appAdapter);
    }

    /**
     * On failure the error layout appears and its retry button reloads. On success, a pending
     * search text goes to getCallback() to display, if present; otherwise the full list is shown.
     */
    private void onAppsLoaded(boolean success, ArrayList<AppInfo> modules) {
        // Data counts as loaded only on success; a failure leaves dataLoaded and allApps as they
        // were.
        if (success) {
            dataLoaded = true;
            allApps.clear();
            // The old list is cleared first, so a null result would leave allApps as that emptied
            // list. The task always passes its own non-null list, so allApps becomes the loaded
            // apps.
            allApps = modules == null ? allApps : modules;
            if (!TextUtils.isEmpty(searchText) && getCallback() != null) {
                getCallback().onQueryChanged(searchText);
            } else {
                showApps(this.allApps);
            }
        } else {
            showState(ShowLayoutType.LAYOUT_LOAD_ERROR);
        }
    }

    /**
     * Example: a filter that matches no app gives an empty list, so the adapter is emptied and the
     * empty layout shows instead of the list.
     */
    private void showApps(ArrayList<AppInfo> apps) {
        appAdapter.setItems(apps);
        if (apps.size() == 0) {
            showState(ShowLayoutType.LAYOUT_EMPTY_VIEW);
        } else {
            showState(ShowLayoutType.LAYOUT_DATA_VIEW);
        }
    }

   /**
     * 根据列表或获取方式来对数组格式为 List&lt;AppInfo&gt; 的源数据进行准备
     */
    protected Boolean prepareApps(Context context, List<AppInfo> appInfoList, PackageManager packageManager, List<PackageInfo> packageInfos) {
        // Hook that fills appInfoList; the base version adds nothing and reports success. Through
        // the task this gives an empty sorted list and onAppsLoaded(true, empty), which shows the
        // empty layout unless a search text is pending.
        return true;
    }

    /**
     * packages must contain module.packageName, since the looked-up PackageInfo is used without a
     * null check. A title already set is kept, but the sort key, icon and version fields are
     * always recomputed from the title and the package.
     */
    protected void fillAppInfo(Map<String, PackageInfo> packages, AppInfo module, PackageManager packageManager) {
        PackageInfo pi = packages.get(module.packageName);
        if (TextUtils.isEmpty(module.appTitle)) {
            module.appTitle = pi.applicationInfo.loadLabel(packageManager).toString();
        }
        module.appSortKey = toPinyin(module.appTitle);
        module.icon = pi.applicationInfo.loadIcon(packageManager);
        module.versionName = pi.versionName;
        module.versionCode = pi.versionCode;
    }

    /**
     * 将包转换成AppInfo
     */
    private AppInfo buildAppInfo(PackageInfo packageInfo, PackageManager packageManager, HashMap<String, Integer> packageServerIDs) {
        AppInfo info = new AppInfo();
        info.packageName = packageInfo.packageName;
        info.appTitle = packageInfo.applicationInfo.loadLabel(packageManager).toString();
        info.appSortKey = toPinyin(info.appTitle);
        info.icon = packageInfo.applicationInfo.loadIcon(packageManager);
        info.versionName = packageInfo.versionName;
        info.versionCode = packageInfo.versionCode;
        // With a map, the id comes from looking up the package name; with no map at all, the id is
        // 97.
        if (packageServerIDs != null) {
            info.serverId = packageServerIDs.get(info.packageName);
        }else{
            info.serverId = 97;
        }
        return info;
    }

    /**
     * Only Resources.NotFoundException from building is caught and logged, and that package is
     * then skipped; any other exception reaches the caller.
     */
    public void addAppInfo(PackageInfo packageInfo, PackageManager packageManager, List<AppInfo> originalModules, HashMap<String, Integer> packageServerIDs) {
        AppInfo mInfo = null;
        try {
            mInfo = buildAppInfo(packageInfo, packageManager, packageServerIDs);
        } catch (Resources.NotFoundException e) {
            Log.warning("BaseAppFragment","Exception when getAppInfo,packageName=" + packageInfo.packageName, e);
        }
        if (mInfo != null) originalModules.add(mInfo);
    }

    /**
     * 异步获取已安装的APP列表并绑定到Adapter
     */
    private static class LoadAppAsyncTask extends WeakAsyncTask<Object, Object, Boolean, BaseAppFragment> {
        private ArrayList<AppInfo> loadedApps = new ArrayList<>();

        private LoadAppAsyncTask(BaseAppFragment fragment) {
            super(fragment);
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            // The task holds the fragment only through targetRef, so if the fragment has been
            // collected meanwhile, the load ends with false.
            BaseAppFragment fragment = targetRef.get();
            if (fragment != null) {
                Activity activity = fragment.getActivity();
                if (ActivityUtil.isActivityAlive(activity)) {
                    Context context = activity.getApplicationContext();
                    PackageManager packageManager = context.getPackageManager();
                    List<PackageInfo> packageInfos = packageManager
                            .getInstalledPackages(0);
                    ArrayList<AppInfo> appInfoList = new ArrayList<>();
                    // The prepareApps result becomes the task result, so a subclass that returns
                    // false gets the error layout even if it filled entries.
                    Boolean result = fragment.prepareApps(context, appInfoList, packageManager, packageInfos);
                    // 将已获取的对象列表排序
                    AppInfo[] modules = ModuleHelper.sortAppsBySortKey(appInfoList);
                    Collections.addAll(loadedApps, modules);
                    return result;
                }
            }
            return false;
        }

        @Override
        protected void onPreExecute(BaseAppFragment fragment) {
            // async task begins
            Activity activity = fragment.getActivity();
            // The loading state is shown only when fragment.isAdded() holds and the activity is alive.
            if (fragment.isAdded() && ActivityUtil.isActivityAlive(activity)) {
                fragment.showState(ShowLayoutType.LAYOUT_LOADING);
            }
        }

        /**
         * Results are dropped once the activity is no longer alive, so a finished load does not
         * touch the views of a closed screen.
         */
        @Override
        protected void onPostExecute(BaseAppFragment fragment, Boolean result) {
            Activity activity = fragment.getActivity();
            if (!ActivityUtil.isActivityAlive(activity)) {
                return;
            }
            fragment.onAppsLoaded(result, loadedApps);
        }
    }

    /**
     * Both offsets default to -1; onCreateView passes getBottomOffset as the first margin and
     * getTopOffset as the second to initViews.
     */
    protected int getTopOffset() {
        return -1;
    }

    protected int getBottomOffset() {
        return -1;
    }
}
