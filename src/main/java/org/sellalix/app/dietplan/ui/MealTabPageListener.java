/*
 * Forwards each page selection on the meal ViewPager to MealPagerAdapter.refreshPages with the new
 * position, and ignores scroll callbacks. The fragment passed to the constructor is not kept.
 */
package org.sellalix.app.dietplan.ui;

import android.util.Log;

import androidx.viewpager.widget.ViewPager;

class MealTabPageListener implements ViewPager.OnPageChangeListener {
    final MealPagerAdapter tabsAdapter;

    MealTabPageListener(MealTabsFragment fragment, MealPagerAdapter tabsAdapter) {
        this.tabsAdapter = tabsAdapter;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Log.i(MealTabsFragment.TAG, String.valueOf(position));
        tabsAdapter.refreshPages(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
