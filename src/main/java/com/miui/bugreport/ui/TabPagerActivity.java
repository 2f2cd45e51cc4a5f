/*
 * Base activity that pairs a two-page ViewPager with two action bar tabs and keeps them in step
 * through selectPage and currentPosition. setupTabs reuses the fragments the FragmentManager
 * restored under the left and right tags, or has the subclass create and add them, then wires up
 * the adapter, the page listener and the tabs. Subclasses supply the fragments and the tab titles.
 * TabPagerAdapter shows pages by attaching and detaching the two already-added fragments within
 * one shared transaction per update, and moves the user-visible hint to the primary page.
 */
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

public abstract class TabPagerActivity extends BaseActivity {
    public static final String TAG_FRAGMENT_LEFT ="tag_pager_left";
    public static final String TAG_FRAGMENT_RIGHT ="tag_pager_right";
    /**
     * Index of the selected page; selectPage compares against it so the tab and pager callbacks
     * don't keep calling each other.
     */
    protected int currentPosition = TabState.TAB_INDEX_0;

    protected Fragment leftFragment;
    protected Fragment rightFragment;

    private TabListener tabListener;
    private final TabPagerListener pagerListener = new TabPagerListener();

    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private ActionBar actionBar;

    /**
     * currentPosition is updated before the other widget moves, so the echoed callback sees the
     * same position and stops. isClick true means a tab drove the change and the pager animates to
     * the page; false means the pager did and the action bar tab is selected.
     */
    protected void selectPage(int position, boolean isClick) {
        if (position != currentPosition) {
            currentPosition = position;
            if (isClick) {
                viewPager.setCurrentItem(currentPosition, true);
            } else {
                actionBar.setSelectedNavigationItem(currentPosition);
            }
        }
    }

    public interface TabState {
        int TAB_INDEX_0 = 0;
        int TAB_INDEX_1 = 1;
    }

    protected void setupTabs(int pagetitle) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // After a configuration change or a process restore, the FragmentManager brings back the
        // tagged fragments, so they are looked up before any are created.
        leftFragment = (Fragment) manager.findFragmentByTag(TAG_FRAGMENT_LEFT);
        rightFragment = (Fragment) manager.findFragmentByTag(TAG_FRAGMENT_RIGHT);

        // Only the left fragment is checked; when it is missing, createFragments must set both
        // fields before they are added to the pager container.
        if (leftFragment == null) {
            createFragments();
            transaction.add(R.id.tab_pager, leftFragment, TAG_FRAGMENT_LEFT);
            transaction.add(R.id.tab_pager, rightFragment, TAG_FRAGMENT_RIGHT);
        }
        // Running the pending transaction at once ensures both fragments are added before the
        // adapter first attaches them.
        transaction.commitAllowingStateLoss();
        manager.executePendingTransactions();

        viewPager = (ViewPager) findViewById(R.id.tab_pager);
        pagerAdapter = new TabPagerAdapter();
        // The adapter reads leftFragment and rightFragment, so it is set only after both are
        // resolved above.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pagerListener);

        actionBar = getActionBarCompat();
        actionBar.setTitle(pagetitle);
        tabListener = new TabListener();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Tabs are added in index order so that each tab's position matches its page index.
        actionBar.addTab(actionBar.newTab().setText(getTabTitleRes(TabState.TAB_INDEX_0)).setTabListener(tabListener));
        actionBar.addTab(actionBar.newTab().setText(getTabTitleRes(TabState.TAB_INDEX_1)).setTabListener(tabListener));
    }

    /** Creates leftFragment and rightFragment when they are not restored yet. */
    protected abstract void createFragments();
    protected abstract int getTabTitleRes(int position);

    private class TabListener implements androidx.appcompat.app.ActionBar.TabListener {

        @Override
        public void onTabSelected(androidx.appcompat.app.ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
            // The tab position is passed as the page index.
            selectPage(tab.getPosition(), true);
        }

        @Override
        public void onTabUnselected(androidx.appcompat.app.ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

        }

        @Override
        public void onTabReselected(androidx.appcompat.app.ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
            // Ignore
        }
    }

    private class TabPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int i) {
            selectPage(i, false);
        }
    }

    private class TabPagerAdapter extends PagerAdapter {
        private final FragmentManager fragmentManager;
        private FragmentTransaction curTransaction = null;
        private Fragment currentFragment;

        public TabPagerAdapter() {
            this.fragmentManager = TabPagerActivity.this.getSupportFragmentManager();
        }

        /**
         * Maps page 0 to leftFragment and page 1 to rightFragment; any other position throws.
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
        public int getItemPosition(Object obj) {
            // The two fragments report fixed positions; any other object gets POSITION_NONE, so
            // the pager drops it on a data-set change.
            int index = POSITION_NONE;
            if(obj == leftFragment){
                index = TabState.TAB_INDEX_0;
            } else if(obj == rightFragment){
                index = TabState.TAB_INDEX_1;
            }

            return index;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) object;
            // The visible hint goes only to the newly primary fragment, and the previous one loses
            // it.
            if (this.currentFragment != fragment) {
                if (this.currentFragment != null) {
                    this.currentFragment.setUserVisibleHint(false);
                }

                if (fragment != null) {
                    fragment.setUserVisibleHint(true);
                }

                this.currentFragment = fragment;
            }

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // One transaction is opened lazily and shared by attach and detach calls until
            // finishUpdate commits and clears it.
            if (this.curTransaction == null) {
                this.curTransaction = this.fragmentManager.beginTransaction();
            }

            Fragment fragment = this.getFragment(position);
            // The fragment is attached, not added, because setupTabs already added both; attaching
            // recreates the view of a detached fragment.
            this.curTransaction.attach(fragment);
            // On attach, only the current fragment gets the visible hint.
            fragment.setUserVisibleHint(fragment == this.currentFragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (this.curTransaction == null) {
                this.curTransaction = this.fragmentManager.beginTransaction();
            }

            Fragment fragment = (Fragment) object;
            // Detaching destroys the fragment's view but keeps the fragment in the manager, so
            // instantiateItem can attach it again later.
            this.curTransaction.detach(fragment);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            if (this.curTransaction != null) {
                // The shared transaction is committed and run right away so the attached views
                // exist before isViewFromObject compares them.
                this.curTransaction.commitAllowingStateLoss();
                this.curTransaction = null;
                this.fragmentManager.executePendingTransactions();
            }

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page matches its view only when the view is the fragment's own root view.
            return ((Fragment) object).getView() == view;
        }

        @Override
        public int getCount() {
            // The count is always two pages, one more than the highest tab index.
            return TabState.TAB_INDEX_1 + 1;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved; on restore the pages come from the tagged fragments.
            return null;
        }

        @Override
        public void startUpdate(ViewGroup container) {

        }
    }
}
