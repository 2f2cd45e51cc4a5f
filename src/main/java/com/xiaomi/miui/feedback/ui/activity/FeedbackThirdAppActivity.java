/*
 * Hosts the picker of apps that are not built in, with a search bar wired to it both ways. Typed
 * text filters the fragment's app list, and query changes the fragment reports are written back
 * into the search bar. Report submission and search visibility are ignored. Back goes to the
 * search bar first, and layout changes outside split mode rebuild the fragment by detaching and
 * reattaching it.
 */
package com.xiaomi.miui.feedback.ui.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import com.xiaomi.miui.feedback.common.model.FeedbackReport;
import com.xiaomi.miui.feedback.ui.R;
import com.xiaomi.miui.feedback.ui.util.ScreenLayoutChangedManager;
import com.xiaomi.miui.feedback.ui.util.SettingAdapteUtil;
import com.xiaomi.miui.feedback.ui.util.search.SearchActionContainer;

import miuix.appcompat.app.AppCompatActivity;

public class FeedbackThirdAppActivity extends AppCompatActivity {
    private ScreenLayoutChangedManager mScreenLayoutChangedManager;
    private SearchActionContainer searchContainer;
    private FeedbackThirdAppFragment thirdAppFragment = new FeedbackThirdAppFragment();

    private void initFragment() {
        this.thirdAppFragment.setArguments(getIntent().getExtras());
        // The callback reads searchContainer only when it fires. Since onCreate runs initSearch
        // before initFragment, the field is already set by then.
        this.thirdAppFragment.setCallback(new FeedbackBaseFragment.FragmentCallback() {
            @Override
            public void onReportSubmitted(FeedbackReport info) {
            }

            @Override
            public void onQueryChanged(String query) {
                // Writing the query into the bar may in turn report a text change, which filters
                // the list again.
                FeedbackThirdAppActivity.this.searchContainer.setQuery(query);
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, this.thirdAppFragment).commit();
    }

    private void initSearch() {
        this.searchContainer = new SearchActionContainer(this) {
            @Override
            public void onSearchVisibilityChanged(boolean visible) {
            }

            @Override
            public void onSearchTextChanged(String text) {
                // Unlike the module picker, this activity tracks nothing and only passes the text
                // on.
                FeedbackThirdAppActivity.this.thirdAppFragment.filterApps(text);
            }
        };
        this.searchContainer.setup(findViewById(R.id.activity_feedback_third_app), R.id.search_stub, R.id.search_object, R.string.app_search, 0);
    }

    @Override
    public void onBackPressed() {
        // The activity goes back only when the search bar returns false.
        if (!this.searchContainer.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.mScreenLayoutChangedManager.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_third_app);
        initSearch();
        initFragment();
        this.mScreenLayoutChangedManager = new ScreenLayoutChangedManager(this) {
            @Override
            public void onScreenLayoutChanged() {
                if (FeedbackThirdAppActivity.this.thirdAppFragment != null && !SettingAdapteUtil.isSplitModeActive(FeedbackThirdAppActivity.this)) {
                    // Same rebuild as the module picker: the instance is kept while its view is
                    // recreated. commitAllowingStateLoss avoids the exception commit would raise
                    // after state is saved.
                    FeedbackThirdAppActivity.this.getSupportFragmentManager().beginTransaction().detach(FeedbackThirdAppActivity.this.thirdAppFragment).commitAllowingStateLoss();
                    FeedbackThirdAppActivity.this.getSupportFragmentManager().beginTransaction().attach(FeedbackThirdAppActivity.this.thirdAppFragment).commitAllowingStateLoss();
                }
            }

            @Override
            public void onScreenLayoutModeChanged(int newScreenLayoutMode) {
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.searchContainer.release();
    }
}
