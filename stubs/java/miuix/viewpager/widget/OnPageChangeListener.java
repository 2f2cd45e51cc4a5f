package miuix.viewpager.widget;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for miuix's OnPageChangeListener (outside SDK, not served by any registry): the
 * androidx ViewPager listener with every callback optional.
 */
public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {

    @Override
    default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    default void onPageSelected(int position) {
    }

    @Override
    default void onPageScrollStateChanged(int state) {
    }
}
