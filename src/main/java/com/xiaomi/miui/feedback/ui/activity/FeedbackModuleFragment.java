/*
 * Shows the feedback modules as a grouped grid, with a row of recommended modules above it, and
 * returns the module the user picks to the hosting activity as its result. onInflateView starts
 * LoadModulesTask, which publishes the app list twice: first from the cache, then after server
 * requests. Each publish goes through updateCategoryListInfos, which rebuilds the shared
 * categoryInfos list, refreshes the recommended row, reapplies any active search and starts
 * UpdateThirdAppLabelsTask. Search and exitSearch hand the adapter filtered copies of
 * categoryInfos, or categoryInfos itself. The filtered copies share their AppInfo objects with
 * categoryInfos.
 */
package com.xiaomi.miui.feedback.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.miui.feedback.sdk.util.SingleGson;
import com.xiaomi.miui.feedback.sdk.util.UriUtil;
import com.xiaomi.miui.feedback.ui.R;
import com.xiaomi.miui.feedback.ui.aspectj.TraceTime;
import com.xiaomi.miui.feedback.ui.model.AppInfo;
import com.xiaomi.miui.feedback.ui.model.CategoryInfo;
import com.xiaomi.miui.feedback.ui.recyclerview.BaseViewHolder;
import com.xiaomi.miui.feedback.ui.recyclerview.GridDividerItemDecoration;
import com.xiaomi.miui.feedback.ui.recyclerview.GroupedGridLayoutManager;
import com.xiaomi.miui.feedback.ui.recyclerview.GroupedRecyclerViewAdapter;
import com.xiaomi.miui.feedback.ui.stat.MiStatsAssistor;
import com.xiaomi.miui.feedback.ui.stat.MiStatsSdkHelper;
import com.xiaomi.miui.feedback.ui.util.ActivityUtil;
import com.xiaomi.miui.feedback.ui.util.Globals;
import com.xiaomi.miui.feedback.ui.util.ModuleHelper;
import com.xiaomi.miui.feedback.ui.util.ScreenUtil;
import com.xiaomi.miui.feedback.ui.util.SettingAdapteUtil;
import com.xiaomi.miui.feedback.ui.util.SoftInputUtil;
import com.xiaomi.miui.feedback.ui.util.WeakAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import miuix.recyclerview.widget.MiuiScaleItemAnimator;
import miuix.recyclerview.widget.RecyclerView;

import org.json.JSONArray;

public class FeedbackModuleFragment extends FeedbackBaseFragment {
    RecyclerView moduleRecyclerView;
    CategoryListAdapter categoryAdapter;

    /**
     * Full, unfiltered category list rebuilt on every load publish; search results are new
     * CategoryInfo wrappers built from it.
     */
    private List<CategoryInfo> categoryInfos = new ArrayList<CategoryInfo>();
    private ImageView progressView;
    /**
     * Last query as typed, not lowercased; null after exitSearch and sent back in the result
     * intent.
     */
    private String searchText;
    /**
     * Read from the "extra_desc" argument and passed to the recommendation request in
     * LoadModulesTask.
     */
    private String description;
    private LinearLayout recommendLayout;

    @Override
    @TraceTime
    public View onInflateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback_module, viewGroup, false);
        startLoadingModules();
        bindViews(view);
        return view;
    }

    @Override
    protected void applyResponsiveLayout(boolean isInMultiWindowMode, int screenModeAndRotation) {
        super.applyResponsiveLayout(isInMultiWindowMode, screenModeAndRotation);
        // Outside split mode nothing here runs, so the column count and padding set up in
        // initRecyclerView stay.
        if (!SettingAdapteUtil.isSplitModeActive(getActivity())) {
            return;
        }

        int lr_padding = getResources().getDimensionPixelSize(R.dimen.module_content_horizontal_margin);
        int columnCount = getResources().getInteger(R.integer.table_column_number);
        // The switch overrides padding and column count for specific mode values; any other value
        // keeps the resource defaults read just above.
        switch (screenModeAndRotation) {
            case 32769:
                lr_padding = Globals.PadDimens.padDimen13;
                columnCount = 2;
                break;

            case 32770:
                lr_padding = isInMultiWindowMode ? Globals.PadDimens.padDimen14 : Globals.PadDimens.padDimen15;
                columnCount = isInMultiWindowMode ? 2 : 4;
                break;

            case 32772:
                lr_padding = Globals.PadDimens.padDimen16;
                columnCount = 4;
                break;

            case 32775:
                lr_padding = getResources().getDimensionPixelSize(R.dimen.module_content_horizontal_margin);
                columnCount = getResources().getInteger(R.integer.table_column_number);
                break;

            default:
                break;
        }

        recommendLayout.setPadding(lr_padding, 0, lr_padding, 0);
        moduleRecyclerView.setPadding(lr_padding, 0, lr_padding, 0);

        // A new layout manager is built because the column count is fixed at construction; the
        // adapter is set again with it.
        GroupedGridLayoutManager layoutManager = new GroupedGridLayoutManager(getActivity(), columnCount, categoryAdapter);
        moduleRecyclerView.setLayoutManager(layoutManager);
        moduleRecyclerView.setAdapter(categoryAdapter);
    }

    private void startLoadingModules() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            description = bundle.getString("extra_desc");
        }
        // Runs on the parallel pool rather than AsyncTask's default serial executor, which
        // UpdateThirdAppLabelsTask uses through execute().
        addAsyncTask(new LoadModulesTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Holds the fragment through targetRef and returns early from doInBackground when the fragment
     * or its activity is gone.
     */
    private static class LoadModulesTask
            extends WeakAsyncTask<Void, List<AppInfo>, Void, FeedbackModuleFragment> {

        public LoadModulesTask(FeedbackModuleFragment target) {
            super(target);
        }

        @TraceTime
        @Override
        protected Void doInBackground(Void... voids) {
            FeedbackModuleFragment fragment = targetRef.get();
            if (fragment == null) {
                return null;
            }
            Activity activity = fragment.getActivity();
            if (!ActivityUtil.isActivityAlive(activity)) {
                return null;
            }
            Context context = activity.getApplicationContext();
            String description = fragment.description;

            // Cached data is published right away so the grid can appear before the slower network
            // steps finish.
            List<AppInfo> outApps = ModuleHelper.addAppsListData(context, ModuleHelper.getSystemAppsFromCache(context));
            publishProgress(outApps);

            // The return value is ignored; the list published below comes from a fresh
            // getSystemApps read.
            ModuleHelper.getSystemAppTagsFromServer(context);
            // Cancellation is checked between the network steps so a cancelled task stops before
            // its final publish.
            if (isCancelled()) {
                return null;
            }

            // If getSystemApps returns null, this list holds only the apps appendOrderedApps adds.
            // An empty list is dropped by updateCategoryListInfos, which leaves the cached result
            // on screen.
            outApps = new ArrayList<AppInfo>();
            JSONArray systemAppsJson = ModuleHelper.getSystemApps(context);
            if (null != systemAppsJson) {
                List<AppInfo> allApps = ModuleHelper.addAppsListData(context, systemAppsJson);
                outApps.addAll(allApps);
            }
            if (isCancelled()) {
                return null;
            }

            // The recommendation request carries the user's description and an empty string as its
            // last argument.
            String url = UriUtil.buildUrl("/feedback/api/recommend/module");
            JSONArray moduleInfoJson = ModuleHelper.getRecommendInfos(
                    context, url, description, "");
            if (moduleInfoJson != null) {
                List<Integer> recommApkCats = ModuleHelper.parseModuleIds(moduleInfoJson);
                // showRecommendModules later takes category 20 entries from this same list to
                // build the recommended row.
                ModuleHelper.appendOrderedApps(outApps, recommApkCats);
            }
            publishProgress(outApps);

            return null;
        }

        @Override
        protected void onProgressUpdate(FeedbackModuleFragment target, List<AppInfo>... values) {
            Activity activity = target.getActivity();
            if (!ActivityUtil.isActivityAlive(activity)) {
                return;
            }

            List<AppInfo> outApps = values[0];
            target.updateCategoryListInfos(outApps);
        }
    }

    @TraceTime
    private void updateCategoryListInfos(List<AppInfo> outApps) {
        // A null or empty list leaves the spinner and the previous categories untouched.
        if (outApps == null || outApps.isEmpty()) {
            return;
        }
        // The list is rebuilt from scratch, so the network publish fully replaces the cached one.
        categoryInfos.clear();
        progressView.setVisibility(View.GONE);
        CategoryInfo thirdPartyCategory = null;
        // Category ids run from 1 to getModuleCount(), so a count of 12 builds ids 1 through 12.
        // Category 20 becomes a grid group only when the count is at least 20.
        for (int i = 0; i < ModuleHelper.getModuleCount(); i++) {
            int index = i + 1;
            CategoryInfo categoryInfo = buildCategoryInfo(outApps, index);
            if (null == categoryInfo) {
                continue;
            }

            // category 10 is always placed last
            if (index == 10) {
                thirdPartyCategory = categoryInfo;
            } else {
                categoryInfos.add(categoryInfo);
            }
        }
        if (null != thirdPartyCategory) {
            categoryInfos.add(thirdPartyCategory);
        }

        removeEmptyCategories(categoryInfos);
        // Only the final group loses its footer; with groups A, B and C, only C gets
        // setHasFooter(false).
        clearLastFooter(categoryInfos);
        categoryAdapter.setCategories(categoryInfos);
        showRecommendModules(outApps);
        // An active query is reapplied so search results reflect the newly loaded apps.
        refreshSearchResults();

        // Started after every publish, so a full load runs it twice; its result is applied to
        // whatever categoryInfos holds at that point.
        addAsyncTask(new UpdateThirdAppLabelsTask(this)).execute();
    }

    /**
     * Fetches third-party app labels off the main thread; when the fragment or activity is gone it
     * returns an empty list.
     */
    private static class UpdateThirdAppLabelsTask
            extends WeakAsyncTask<Void, Void, List<String>, FeedbackModuleFragment> {

        public UpdateThirdAppLabelsTask(FeedbackModuleFragment target) {
            super(target);
        }

        @TraceTime
        @Override
        protected List<String> doInBackground(Void... voids) {
            List<String> labels;
            FeedbackModuleFragment fragment = targetRef.get();
            if (null == fragment) {
                labels = Collections.emptyList();
                return labels;
            }
            Activity activity = fragment.getActivity();
            if (!ActivityUtil.isActivityAlive(activity)) {
                labels = Collections.emptyList();
                return labels;
            }
            Context appContext = activity.getApplicationContext();
            labels = ModuleHelper.getThirdAppLabels(appContext);
            return labels;
        }

        @Override
        protected void onPostExecute(FeedbackModuleFragment target, List<String> result) {
            Activity activity = target.getActivity();
            if (!ActivityUtil.isActivityAlive(activity)) {
                return;
            }
            target.applyThirdPartyLabels(result);
        }
    }

    /**
     * Only the first app whose package passes isDeviceThirdpartyPackage gets the labels. The
     * method then refreshes any active search and returns without scanning further.
     */
    private void applyThirdPartyLabels(List<String> labels) {
        for (CategoryInfo categoryInfo : categoryInfos) {
            for (AppInfo appInfo : categoryInfo.getRawItems()) {
                if (ModuleHelper.isDeviceThirdpartyPackage(appInfo.packageName)) {
                    appInfo.updateLabels(labels);
                    refreshSearchResults();
                    return;
                }
            }
        }
    }

    /**
     * Clears the query and shows the full list again, resetting any per-search third-party labels.
     */
    public void exitSearch() {
        this.searchText = null;
        categoryAdapter.setCategories(clearThirdPartyLabels(categoryInfos));
    }

    /**
     * Mutates the AppInfo objects in place and returns the same list. The labels set by
     * searchByGroup live on these shared objects, so this also resets labels that were set through
     * search copies.
     */
    private List<CategoryInfo> clearThirdPartyLabels(List<CategoryInfo> srcCategoryInfos) {
        for (CategoryInfo category : srcCategoryInfos) {
            Iterator<AppInfo> itemIterator = category.getRawItems().iterator();
            while (itemIterator.hasNext()) {
                AppInfo item = itemIterator.next();
                item.thirdPartyAppLabel = "";
            }
        }
        return srcCategoryInfos;
    }

    /**
     * Must run before the first progress update, because updateCategoryListInfos uses
     * progressView, recommendLayout and categoryAdapter.
     */
    private void bindViews(View viewRoot) {
        progressView = (ImageView) viewRoot.findViewById(R.id.progress);
        recommendLayout = (LinearLayout) viewRoot.findViewById(R.id.module_recomm_layout);
        initRecyclerView(viewRoot);
    }

    @TraceTime
    private void initRecyclerView(View viewRoot) {
        categoryAdapter = new CategoryListAdapter();
        categoryAdapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(BaseViewHolder holder, int groupPosition, int childPosition, int position) {
                // Clicks that do not map to a child item arrive with negative positions and are
                // ignored.
                if (groupPosition < 0 || childPosition < 0) {
                    return;
                }
                SoftInputUtil.hideSoftInput(getActivity(), moduleRecyclerView);
                // groupPosition indexes the adapter's current list, which may be search results
                // rather than categoryInfos. childPosition indexes only the items currently
                // displayed in that group.
                CategoryInfo categoryInfo = categoryAdapter.getItems().get(groupPosition);
                List<AppInfo> categoryItems = categoryInfo.getMustDisplayItems();
                AppInfo item = categoryItems.get(childPosition);
                // serverId -2 collapses the category, -1 expands it
                if (item.serverId == -2) {
                    categoryInfo.setExpand(false);
                    // Collapsing removes a variable number of rows, so the whole adapter is
                    // refreshed instead of sending ranged notifications.
                    categoryAdapter.notifyDataSetChanged();
                } else if (item.serverId == -1) {
                    categoryInfo.setExpand(true);
                    int insertItemCount = categoryInfo.getExpandAndPartDiffSize();
                    // With position 5, 4 inserted items and 20 items in total after expanding,
                    // rows 6 to 9 are inserted and row 5 is rebound. Then 20 - 5 - 4 = 11 rows
                    // starting at 9 are rebound, so rows after the group update their positions.
                    categoryAdapter.notifyItemRangeInserted(position + 1, insertItemCount);
                    categoryAdapter.notifyItemChanged(position);
                    int endPosition = position + insertItemCount;
                    int changeItemCount = categoryAdapter.getItemCount() - position - insertItemCount;
                    categoryAdapter.notifyItemRangeChanged(endPosition, changeItemCount);
                    MiStatsSdkHelper.trackClickSimple("select_module_page", "show_more");
                } else {
                    // Any other serverId is a real module, so it becomes the activity result.
                    setResultAndFinish(item);
                    MiStatsAssistor.setViewedRelated(false);
                    MiStatsSdkHelper.trackClickSimple("select_module_page", "module");
                }
            }
        });
        // The initial column count comes from resources; applyResponsiveLayout may later replace
        // the layout manager with a different count.
        int columnNumber = getResources().getInteger(R.integer.table_column_number);
        GroupedGridLayoutManager layoutManager = new GroupedGridLayoutManager(getActivity(), columnNumber, categoryAdapter);
        GridDividerItemDecoration itemDecoration = new GridDividerItemDecoration(categoryAdapter,
                getResources().getDimensionPixelSize(R.dimen.module_item_horizontal_spacing),
                getResources().getDimensionPixelSize(R.dimen.module_item_vertical_spacing));

        moduleRecyclerView = (RecyclerView) viewRoot.findViewById(R.id.feedback_modules_list);
        moduleRecyclerView.setLayoutManager(layoutManager);
        moduleRecyclerView.addItemDecoration(itemDecoration);
        RecyclerView.ItemAnimator itemAnimator = new MiuiScaleItemAnimator();
        moduleRecyclerView.setItemAnimator(itemAnimator);
        moduleRecyclerView.setSpringEnabled(false);
        moduleRecyclerView.setAdapter(categoryAdapter);
    }

    public String getSearchText() {
        return searchText;
    }

    /**
     * An empty or null query restores the full list. Otherwise matching uses the lowercased query
     * while searchText keeps the typed form.
     */
    public void searchFor(String searchText) {
        this.searchText = searchText;
        if (TextUtils.isEmpty(searchText)) {
            categoryAdapter.setCategories(clearThirdPartyLabels(categoryInfos));
        } else {
            categoryAdapter.setCategories(searchCategories(searchText.toLowerCase(), categoryInfos));
        }
    }

    private void refreshSearchResults() {
        String searchText = getSearchText();
        if (!TextUtils.isEmpty(searchText)) {
            categoryAdapter.setCategories(searchCategories(searchText.toLowerCase(), categoryInfos));
        }
    }

    /**
     * Tag matching is only a fallback: if any app matches by group, tag matches are not shown at
     * all.
     */
    private List<CategoryInfo> searchCategories(String searchText, List<CategoryInfo> srcCategoryInfos) {
        List<CategoryInfo> searchResults = searchByGroup(searchText, srcCategoryInfos);
        if (searchResults.isEmpty()) {
            searchResults = searchByTags(searchText, srcCategoryInfos);
        }
        clearLastFooter(searchResults);
        return searchResults;
    }

    /**
     * Search results are new CategoryInfo objects, so clearing their footer does not change the
     * groups in categoryInfos.
     */
    private void clearLastFooter(List<CategoryInfo> categoryInfos) {
        if (categoryInfos != null && !categoryInfos.isEmpty()) {
            categoryInfos.get(categoryInfos.size() - 1).setHasFooter(false);
        }
    }

    private void removeEmptyCategories(List<CategoryInfo> searchResults) {
        Iterator<CategoryInfo> categoryIterator = searchResults.iterator();
        while (categoryIterator.hasNext()) {
            CategoryInfo categoryInfo = categoryIterator.next();
            if (categoryInfo.getRawItems().size() == 0) {
                categoryIterator.remove();
            }
        }
    }

    /**
     * Each result group is a new CategoryInfo with the source title, holding the same AppInfo
     * objects rather than copies.
     */
    private List<CategoryInfo> searchByGroup(String searchText, List<CategoryInfo> srcCategoryInfos) {
        List<CategoryInfo> searchResults = new ArrayList<CategoryInfo>();
        for (CategoryInfo srcCategoryInfo : srcCategoryInfos) {
            CategoryInfo searchCategoryInfo = new CategoryInfo(getActivity(), srcCategoryInfo.getTitle());
            List<AppInfo> filteredList = new ArrayList<AppInfo>();
            for (AppInfo appInfo : srcCategoryInfo.getRawItems()) {
                if (appInfo.searchGroup.contains(searchText)) {
                    if ("com.miui.device.thirdparty".equals(appInfo.packageName)) {
                        // The third-party entry gets its label from the query;
                        // clearThirdPartyLabels resets it when the search ends.
                        appInfo.updateThirdPartyAppLabel(searchText);
                    }
                    filteredList.add(appInfo);
                }
            }
            if (!filteredList.isEmpty()) {
                searchCategoryInfo.setRawItems(filteredList);
                searchResults.add(searchCategoryInfo);
            }
        }
        removeEmptyCategories(searchResults);

        return searchResults;
    }

    /**
     * Same shape as searchByGroup but matches tagsSearchGroup and sets no third-party label.
     */
    private List<CategoryInfo> searchByTags(String searchText, List<CategoryInfo> srcCategoryInfos) {
        List<CategoryInfo> searchResults = new ArrayList<CategoryInfo>();
        for (CategoryInfo srcCategoryInfo : srcCategoryInfos) {
            CategoryInfo searchCategoryInfo = new CategoryInfo(getActivity(), srcCategoryInfo.getTitle());
            List<AppInfo> filteredList = new ArrayList<AppInfo>();
            for (AppInfo appInfo : srcCategoryInfo.getRawItems()) {
                if (appInfo.tagsSearchGroup.contains(searchText)) {
                    filteredList.add(appInfo);
                }
            }
            if (!filteredList.isEmpty()) {
                searchCategoryInfo.setRawItems(filteredList);
                searchResults.add(searchCategoryInfo);
            }
        }
        removeEmptyCategories(searchResults);

        return searchResults;
    }

    /**
     * Collects apps whose categoryId equals category, names the group after the first match and
     * orders the items with sortAppsByOrder. It returns null when nothing matches, and the caller
     * skips that id.
     */
    private CategoryInfo buildCategoryInfo(List<AppInfo> inApps, int category) {
        List<AppInfo> itemList = new ArrayList<AppInfo>();
        CategoryInfo categoryInfo = null;
        for (int i = 0; i < inApps.size(); i++) {
            if (inApps.get(i).categoryId == category) {
                if (categoryInfo == null) {
                    categoryInfo = new CategoryInfo(getActivity(),
                            ModuleHelper.getModuleName(getActivity(), inApps.get(i).categoryId));
                }
                itemList.add(inApps.get(i));
            }
        }
        if (categoryInfo != null) {
            AppInfo[] appList = ModuleHelper.sortAppsByOrder(itemList);
            List<AppInfo> orderedAppList = new ArrayList<AppInfo>();
            Collections.addAll(orderedAppList, appList);
            categoryInfo.setRawItems(orderedAppList);
        }
        return categoryInfo;
    }

    private void showRecommendModules(List<AppInfo> outApps) {
        // Walks backwards so removals don't shift indices still to be visited. Only views tagged
        // with an AppInfo, added by addRecommendItem, are removed, so other children of the layout
        // stay.
        for (int i = recommendLayout.getChildCount() - 1; i >= 0; i--) {
            if (recommendLayout.getChildAt(i).getTag() instanceof AppInfo) {
                recommendLayout.removeViewAt(i);
            }
        }
        // apps of category 20 are shown as recommended modules
        List<AppInfo> recommendItems = new ArrayList<AppInfo>();
        for (AppInfo appInfo : outApps) {
            if (appInfo.categoryId == 20) {
                recommendItems.add(appInfo);
            }
        }
        if (recommendItems.isEmpty()) {
            recommendLayout.setVisibility(View.GONE);
            return;
        }
        int recommendCount = recommendItems.size();
        // All recommended items share one width cap computed from how many there are.
        int itemMaxWidth = calculateItemMaxWidth(recommendCount);
        for (AppInfo appInfo : recommendItems) {
            addRecommendItem(itemMaxWidth, appInfo);
        }
        recommendLayout.setVisibility(View.VISIBLE);
        MiStatsSdkHelper.trackShowSimple("select_module_page", "module_suggestion");
    }

    /**
     * Builds one clickable text item with a right arrow icon, tagged with its AppInfo so the next
     * rebuild can find and remove it.
     */
    private void addRecommendItem(int itemMaxWidth, final AppInfo appInfo) {
        TextView textView = new TextView(getActivity());
        textView.setGravity(Gravity.CENTER);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right, 0);
        textView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.module_item_drawable_padding));
        textView.setMaxWidth(itemMaxWidth);
        textView.setTextColor(getResources().getColor(R.color.recommend_module_text_color));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.recommend_module_text_size));
        textView.setTypeface(Typeface.create("mipro-regular", Typeface.NORMAL));
        textView.setText(appInfo.appTitle);
        textView.setTag(appInfo);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResultAndFinish(appInfo);
                MiStatsSdkHelper.trackClickSimple("select_module_page", "module_suggestion");
                MiStatsAssistor.setViewedRelated(true);
            }
        });

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Only a left margin is set, spacing each item from the view before it.
        layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.module_item_drawable_padding), 0, 0, 0);

        recommendLayout.addView(textView, layoutParams);
    }

    /**
     * The short screen side is split into recommendCount + 1 parts: a short side of 1080 px with 2
     * items gives a 360 px cap. The dimension resource is used when the size is unknown or the
     * count is not positive.
     */
    private int calculateItemMaxWidth(int recommendCount) {
        int recommendItemMaxWidth;
        int shortSidePx = ScreenUtil.getInstance().getShortSidePx();
        if (shortSidePx <= 0 || recommendCount <= 0) {
            recommendItemMaxWidth = getResources().getDimensionPixelSize(R.dimen.recommend_module_max_width);
        } else {
            recommendItemMaxWidth = shortSidePx / (recommendCount + 1);
        }
        return recommendItemMaxWidth;
    }

    /**
     * Packs the chosen module into the result intent; the search text may be null, and customInfo
     * is sent as a Gson JSON string.
     */
    private void setResultAndFinish(AppInfo appInfo) {
        Intent data = new Intent();
        data.putExtra("packageName", appInfo.packageName);
        data.putExtra("extra_subtype", appInfo.subType);
        data.putExtra("extra_problem_type", appInfo.serverId);
        data.putExtra("appTitle", appInfo.appTitle);
        data.putExtra("extra_search_text", getSearchText());
        data.putExtra("customInfo", SingleGson.getGson().toJson(appInfo.customInfo));

        // The result is set before finish so the caller receives RESULT_OK with these extras.
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

}
