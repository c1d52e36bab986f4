/*
 * Logs each selected pager position under the tabs fragment's tag and passes it to
 * DietPlanPagerAdapter.onPageSelected. Scroll and scroll-state callbacks do nothing, and the
 * adapter is the only constructor argument kept.
 */
package org.sellalix.app.dietplan.ui;

import android.util.Log;

import androidx.viewpager.widget.ViewPager;

class PageChangeForwarder implements ViewPager.OnPageChangeListener {
    final DietPlanPagerAdapter pagerAdapter;

    PageChangeForwarder(DietPlanTabsFragment dietPlanTabsFragment, DietPlanPagerAdapter adapter) {
        this.pagerAdapter = adapter;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Log.i(DietPlanTabsFragment.TAG, String.valueOf(position));

        this.pagerAdapter.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
