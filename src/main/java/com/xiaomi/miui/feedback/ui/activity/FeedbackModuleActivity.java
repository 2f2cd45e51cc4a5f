/*
 * Hosts the module selection fragment together with a search bar. Showing the bar is recorded as a
 * search click, and hiding it makes the fragment leave search. Each text change goes to the
 * fragment's search first and is then tracked. Back goes to the search bar first. When the screen
 * layout changes outside split mode, the fragment is detached and reattached so its view is
 * rebuilt.
 */
package com.xiaomi.miui.feedback.ui.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import com.xiaomi.miui.feedback.ui.R;
import com.xiaomi.miui.feedback.ui.stat.MiStatsSdkHelper;
import com.xiaomi.miui.feedback.ui.util.ScreenLayoutChangedManager;
import com.xiaomi.miui.feedback.ui.util.SettingAdapteUtil;
import com.xiaomi.miui.feedback.ui.util.SoftInputUtil;
import com.xiaomi.miui.feedback.ui.util.search.SearchActionContainer;

import miuix.appcompat.app.AppCompatActivity;

public class FeedbackModuleActivity extends AppCompatActivity {
    private ScreenLayoutChangedManager mScreenLayoutChangedManager;
    private SearchActionContainer searchContainer;
    private FeedbackModuleFragment moduleFragment = new FeedbackModuleFragment();

    private void initFragment() {
        this.moduleFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, this.moduleFragment).commit();
    }

    private void initSearch() {
        // Search events are relayed to moduleFragment, which exists from construction, so these
        // callbacks never wait on initFragment.
        this.searchContainer = new SearchActionContainer(this) {
            @Override
            public void onSearchVisibilityChanged(boolean visible) {
                if (visible) {
                    MiStatsSdkHelper.trackClickSimple("select_module_page", "search");
                } else {
                    FeedbackModuleActivity.this.moduleFragment.exitSearch();
                }
            }

            @Override
            public void onSearchTextChanged(String text) {
                FeedbackModuleActivity.this.moduleFragment.searchFor(text);
                MiStatsSdkHelper.trackSearch("select_module_page", "search", text);
            }
        };
        // Needs the layout set in onCreate, since it finds the root view and stub ids in it.
        this.searchContainer.setup(findViewById(R.id.activity_feedback_module), R.id.search_stub, R.id.search_object, R.string.module_search, 0);
    }

    @Override
    public void finish() {
        SoftInputUtil.hideSoftInput(getApplicationContext(), getWindow().getDecorView());
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // The activity goes back only when the search bar did not consume Back.
        if (!this.searchContainer.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes each change to the manager created in onCreate, which must run first.
        this.mScreenLayoutChangedManager.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_module);
        // initSearch must follow setContentView, because setup looks up views in the inflated
        // layout.
        initSearch();
        initFragment();
        this.mScreenLayoutChangedManager = new ScreenLayoutChangedManager(this) {
            @Override
            public void onScreenLayoutChanged() {
                if (FeedbackModuleActivity.this.moduleFragment != null && !SettingAdapteUtil.isSplitModeActive(FeedbackModuleActivity.this)) {
                    // Detaching then attaching in two transactions recreates the fragment's view
                    // for the new layout but keeps the same instance. commitAllowingStateLoss lets
                    // this run after the activity state is saved, where commit would throw.
                    FeedbackModuleActivity.this.getSupportFragmentManager().beginTransaction().detach(FeedbackModuleActivity.this.moduleFragment).commitAllowingStateLoss();
                    FeedbackModuleActivity.this.getSupportFragmentManager().beginTransaction().attach(FeedbackModuleActivity.this.moduleFragment).commitAllowingStateLoss();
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
        // The search bar is released after the base class teardown.
        this.searchContainer.release();
    }
}
