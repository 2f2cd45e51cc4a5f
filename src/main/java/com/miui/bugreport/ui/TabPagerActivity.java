package com.miui.bugreport.ui;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.miui.bugreport.R;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.Fragment;

/**
 * Two-tab activity that keeps the action bar tabs and a ViewPager in step; subclasses supply the
 * two fragments and the tab titles.
 */
public abstract class TabPagerActivity extends BaseActivity {
    public static final String TAG_FRAGMENT_LEFT ="tag_pager_left";
    public static final String TAG_FRAGMENT_RIGHT ="tag_pager_right";
    protected int currentPosition = TabState.TAB_INDEX_0;

    protected Fragment leftFragment;
    protected Fragment rightFragment;

    private TabListener tabListener;
    private final TabPagerListener pagerListener = new TabPagerListener();

    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private ActionBar actionBar;

    protected void selectPage(int position, boolean isClick) {
        // The equality check stops a feedback loop: a tab click moves the pager, whose page
        // callback comes back here with the same position and returns at once.
        if (position != currentPosition) {
            currentPosition = position;
            if (isClick) {
                viewPager.setCurrentItem(currentPosition, true);
            } else {
                actionBar.e(currentPosition);
            }
        }
    }

    public interface TabState {
        int TAB_INDEX_0 = 0;
        int TAB_INDEX_1 = 1;
    }

    protected void setupTabs(int pagetitle) {
        FragmentManager manager = z();
        FragmentTransaction transaction = manager.b();
        // Fragments are looked up by tag first, so instances restored by the fragment manager are
        // reused. New ones are created and added only when the left one is missing.
        leftFragment = (Fragment) manager.c(TAG_FRAGMENT_LEFT);
        rightFragment = (Fragment) manager.c(TAG_FRAGMENT_RIGHT);

        if (leftFragment == null) {
            createFragments();
            transaction.a(R.id.tab_pager, leftFragment, TAG_FRAGMENT_LEFT);
            transaction.a(R.id.tab_pager, rightFragment, TAG_FRAGMENT_RIGHT);
        }
        // Committed before the adapter is set, because the adapter never creates fragments and
        // only reuses leftFragment and rightFragment.
        transaction.b();
        manager.p();

        viewPager = (ViewPager) findViewById(R.id.tab_pager);
        pagerAdapter = new TabPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pagerListener);

        actionBar = D();
        actionBar.f(pagetitle);
        tabListener = new TabListener();
        actionBar.d(ActionBar.NAVIGATION_MODE_TABS);
        // Tabs are added in index order, so each tab lines up with pager position 0 or 1.
        actionBar.a(actionBar.l().a(getTabTitleRes(TabState.TAB_INDEX_0)).a(tabListener));
        actionBar.a(actionBar.l().a(getTabTitleRes(TabState.TAB_INDEX_1)).a(tabListener));
    }

    /** Creates leftFragment and rightFragment when they are not restored yet. */
    protected abstract void createFragments();
    protected abstract int getTabTitleRes(int position);

    private class TabListener implements androidx.appcompat.app.ActionBar.TabListener {

        @Override
        public void a(androidx.appcompat.app.ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
            // tab.d() is passed as the page index.
            selectPage(tab.d(), true);
        }

        @Override
        public void b(androidx.appcompat.app.ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

        }

        @Override
        public void c(androidx.appcompat.app.ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
            // Ignore
        }
    }

    private class TabPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void a(int i, float v, int i1) {

        }

        @Override
        public void a(int state) {

        }

        @Override
        public void b(int i) {
            selectPage(i, false);
        }
    }

    private class TabPagerAdapter extends PagerAdapter {
        private final FragmentManager fragmentManager;
        private FragmentTransaction curTransaction = null;
        private Fragment currentFragment;

        public TabPagerAdapter() {
            this.fragmentManager = TabPagerActivity.this.z();
        }

        /**
         * Only positions 0 and 1 are valid; any other position throws.
         */
        private Fragment getFragment(int position) {
            Fragment fragment;
            switch (position) {
                case TabState.TAB_INDEX_0:
                    fragment = leftFragment;
                    break;
                case TabState.TAB_INDEX_1:
                    fragment = rightFragment;
                    break;
                default:
                    throw new IllegalArgumentException("position: " + position);
            }

            return fragment;
        }

        @Override
        public int a(Object obj) {
            // Objects other than the two fragments report POSITION_NONE.
            int index = POSITION_NONE;
            if(obj == leftFragment){
                index = TabState.TAB_INDEX_0;
            } else if(obj == rightFragment){
                index = TabState.TAB_INDEX_1;
            }

            return index;
        }

        @Override
        public void b(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) object;
            // k(true) goes only to the newly primary fragment, and k(false) goes to the previous
            // one.
            if (this.currentFragment != fragment) {
                if (this.currentFragment != null) {
                    this.currentFragment.k(false);
                }

                if (fragment != null) {
                    fragment.k(true);
                }

                this.currentFragment = fragment;
            }

        }

        @Override
        public Object a(ViewGroup container, int position) {
            // One transaction is opened lazily and shared by attach and detach calls until
            // a(ViewGroup) commits and clears it.
            if (this.curTransaction == null) {
                this.curTransaction = this.fragmentManager.b();
            }

            Fragment fragment = this.getFragment(position);
            this.curTransaction.e(fragment);
            // On attach, only the current fragment gets k(true).
            fragment.k(fragment == this.currentFragment);
            return fragment;
        }

        @Override
        public void a(ViewGroup container, int position, Object object) {
            if (this.curTransaction == null) {
                this.curTransaction = this.fragmentManager.b();
            }

            Fragment fragment = (Fragment) object;
            this.curTransaction.c(fragment);
        }

        @Override
        public void a(ViewGroup container) {
            if (this.curTransaction != null) {
                this.curTransaction.b();
                this.curTransaction = null;
                this.fragmentManager.p();
            }

        }

        @Override
        public boolean a(View view, Object object) {
            return ((Fragment) object).Y() == view;
        }

        @Override
        public int a() {
            // Fixed at two pages, one per tab index.
            return TabState.TAB_INDEX_1 + 1;
        }

        @Override
        public void a(Parcelable state, ClassLoader loader) {

        }

        /**
         * No adapter state is saved; the fragments come back through their tags in setupTabs.
         */
        @Override
        public Parcelable b() {
            return null;
        }

        @Override
        public void b(ViewGroup container) {

        }
    }
}
