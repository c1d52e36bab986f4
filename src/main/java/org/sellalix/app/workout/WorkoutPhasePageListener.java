package org.sellalix.app.workout;

import android.util.Log;

import androidx.viewpager.widget.ViewPager;

/**
 * Forwards the selected page index to the adapter. The fragment argument is not stored.
 */
class WorkoutPhasePageListener implements ViewPager.OnPageChangeListener {
    final WorkoutPhasePagerAdapter adapter;

    WorkoutPhasePageListener(WorkoutPhaseTabsFragment fragment, WorkoutPhasePagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        Log.i(WorkoutPhaseTabsFragment.TAG, String.valueOf(i));
        // The index i is passed to selectPage unchanged.
        adapter.selectPage(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
}
