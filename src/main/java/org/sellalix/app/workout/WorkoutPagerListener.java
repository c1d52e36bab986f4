/*
 * Forwards each page selection from the workout tab pager to WorkoutTabsAdapter, which then
 * rebuilds its pages.
 */
package org.sellalix.app.workout;

import android.util.Log;

import androidx.viewpager.widget.ViewPager;

class WorkoutPagerListener implements ViewPager.OnPageChangeListener {
    final WorkoutTabsAdapter adapter;

    WorkoutPagerListener(WorkoutTabFragment fragment, WorkoutTabsAdapter workoutTabsAdapter) {
        adapter = workoutTabsAdapter;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        Log.i(WorkoutTabFragment.TAG, String.valueOf(position));
        // This makes every tab change refresh the shown page's content through the adapter.
        adapter.onPageSelected(position);
    }
}
