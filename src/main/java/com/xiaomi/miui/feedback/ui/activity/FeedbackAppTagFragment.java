/*
 * Lists app tags for a feedback description and returns the chosen leaf tag to its caller. Tags
 * arrive sorted from the arguments. If a description is given and no tag has sub-tags,
 * LoadRecommendTagTask fetches recommended tags in the background, and ModuleHelper.prependTags
 * merges them in. Tapping a tag with sub-tags opens another page of this kind with request code 7,
 * while a leaf sets RESULT_OK with the tag data and finishes. onActivityResult relays a nested
 * RESULT_OK upward, so a choice several levels deep finishes every page in the chain.
 */
package com.xiaomi.miui.feedback.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.xiaomi.miui.feedback.sdk.util.SingleGson;
import com.xiaomi.miui.feedback.sdk.util.UriUtil;
import com.xiaomi.miui.feedback.ui.FeedbackNavigation;
import com.xiaomi.miui.feedback.ui.R;
import com.xiaomi.miui.feedback.ui.model.AppTagAndRecommendInfo;
import com.xiaomi.miui.feedback.ui.util.ActivityUtil;
import com.xiaomi.miui.feedback.ui.util.ModuleHelper;
import com.xiaomi.miui.feedback.ui.util.SettingAdapteUtil;
import com.xiaomi.miui.feedback.ui.util.WeakAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import miuix.recyclerview.widget.RecyclerView;

import org.json.JSONArray;

public class FeedbackAppTagFragment extends FeedbackBaseFragment {
    private String desc;
    private String problemType;
    private List<AppTagAndRecommendInfo> appTags = new ArrayList<>();
    private RecyclerView tagRecyclerView;
    private AppTagAdapter tagAdapter;

    private void readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        desc = args.getString("extra_desc");
        problemType = args.getString("extra_problem_type");
        // The list is cast unchecked from the Serializable extra and sorted in place by the tags'
        // own ordering; with no list, the field keeps its empty default.
        List<AppTagAndRecommendInfo> argsList = (List<AppTagAndRecommendInfo>) args.getSerializable("app_tag_list");
        if (argsList != null) {
            appTags = argsList;
            Collections.sort(appTags);
        }
    }

    /**
     * The task runs through execute, with desc and problemType reaching doInBackground as
     * params[0] and params[1].
     */
    private void loadRecommendTags() {
        // 描述为空直接返回
        if (TextUtils.isEmpty(desc)) {
            return;
        }

        // Recommendations are fetched only for a flat list: for tags A (no sub-tags) and B (two
        // sub-tags), the loop returns at B and nothing is fetched.
        for (AppTagAndRecommendInfo item : appTags) {
            if (!item.appTagList.isEmpty()) {
                return;
            }
        }

        // 加载推荐的Tag数据
        addAsyncTask(new LoadRecommendTagTask(this)).execute(desc, problemType);
    }

    private void initRecyclerView(View root) {
        tagRecyclerView = root.findViewById(R.id.rv_app_tag);
        tagAdapter = new AppTagAdapter(getActivity());
        View headerView = new View(getActivity());
        int headHeight = getResources().getDimensionPixelOffset(R.dimen.common_page_top_margin);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(-1, headHeight));
        tagAdapter.setHeaderView(headerView);
        tagAdapter.setItems(appTags);
        // The click looks up the adapter's own items by position; onTagClicked decides between
        // drilling down and returning a result.
        tagAdapter.setOnItemClickListener((v, position) -> {
            AppTagAndRecommendInfo info = tagAdapter.getItems().get(position);
            onTagClicked(info);
        });
        tagRecyclerView.setAdapter(tagAdapter);
    }

    /**
     * Request code 7 here is the one onActivityResult checks, which links a page to the nested
     * page it opened.
     */
    public static void start(Activity activity, String desc, String problemType, ArrayList<AppTagAndRecommendInfo> appTagList) {
        Bundle args = new Bundle();
        args.putString("extra_desc", desc);
        args.putString("extra_problem_type", problemType);
        args.putSerializable("app_tag_list", appTagList);
        FeedbackNavigation.openAppTagPage(activity, args, 7);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_feedback_app_tag, container, false);
        // tagAdapter is null only before the first view. When the view is rebuilt after a detach
        // and attach, arguments are not reread and nothing is fetched again, so merged tags stay.
        boolean firstView = tagAdapter == null;
        if (firstView) {
            readArguments();
        }
        initRecyclerView(root);
        if (firstView) {
            loadRecommendTags();
        }
        return root;
    }

    @Override
    protected void applyResponsiveLayout(boolean multiColumn, int paddingToEdge) {
        super.applyResponsiveLayout(multiColumn, paddingToEdge);
        if (!SettingAdapteUtil.isSplitModeActive(getActivity())) {
            return;
        }
        tagAdapter.setHorizontalPadding(contentPadding);
        tagRecyclerView.setAdapter(tagAdapter);
    }

    private void onTagClicked(AppTagAndRecommendInfo tagInfo) {
        // 有子标签时打开下一级页面
        if (!tagInfo.appTagList.isEmpty()) {
            start(getActivity(), desc, problemType, tagInfo.appTagList);
            return;
        }
        // 其他情况，返回选中的Tag信息
        Intent result = new Intent();
        // The caller receives three extras: appTagInfo from convertToJson, appTagName as the shown
        // text, and customInfo serialized with Gson.
        result.putExtra("appTagInfo", tagInfo.convertToJson());
        result.putExtra("appTagName", tagInfo.mShowContent);
        result.putExtra("customInfo",
                SingleGson.getGson().toJson(tagInfo.customInfo));
        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
    }

    private void showRecommendTags(List<AppTagAndRecommendInfo> recommendTags) {
        // Null or empty results leave the list untouched; otherwise appTags is changed in place
        // and the adapter is told to redraw all rows.
        if (recommendTags == null || recommendTags.isEmpty()) {
            return;
        }

        ModuleHelper.prependTags(appTags, recommendTags);
        tagAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7) {
            // A canceled nested page, or one with no extras, leaves this page open; otherwise the
            // same Intent is passed up unchanged and this page finishes too.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                }
            }
        }
    }

    private static class LoadRecommendTagTask extends WeakAsyncTask<String, Void, List<AppTagAndRecommendInfo>, FeedbackAppTagFragment> {
        private LoadRecommendTagTask(FeedbackAppTagFragment fragment) {
            super(fragment);
        }

        @Override
        protected List<AppTagAndRecommendInfo> doInBackground(String... params) {
            FeedbackAppTagFragment fragment = targetRef.get();
            // An empty list is returned when the fragment or activity is gone or the server
            // returns no entries.
            List<AppTagAndRecommendInfo> recommendTags = new ArrayList<>();
            if (fragment == null) {
                return recommendTags;
            }

            Activity activity = fragment.getActivity();
            if (!ActivityUtil.isActivityAlive(activity)) {
                return recommendTags;
            }

            Context context = activity.getApplicationContext();
            JSONArray results = ModuleHelper.getRecommendInfos(context, UriUtil.buildUrl(
                    "/feedback/api/recommend/taginfo"), params[0], params[1]);

            if (results != null && results.length() > 0) {
                // The JSONArray is turned back into text and parsed by Gson into
                // AppTagAndRecommendInfo objects.
                return SingleGson.getGson()
                        .fromJson(results.toString(), new TypeToken<List<AppTagAndRecommendInfo>>(){}.getType());
            }
            return recommendTags;
        }

        @Override
        protected void onPostExecute(FeedbackAppTagFragment fragment, List<AppTagAndRecommendInfo> recommendTags) {
            // Results are discarded if the activity is gone by the time the fetch ends.
            if (!ActivityUtil.isActivityAlive(fragment.getActivity())) {
                return;
            }
            fragment.showRecommendTags(recommendTags);
        }
    }
}
