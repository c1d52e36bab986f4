/*
 * Forwards each page selection of the phase tabs pager to WorkoutPhasePagerAdapter.selectPage with
 * the selected index, logging it under the tabs fragment's tag; scroll callbacks do nothing.
 */
package org.sellalix.app.workout;

import android.util.Log;

import androidx.viewpager.widget.ViewPager;

class WorkoutPhasePageListener implements ViewPager.OnPageChangeListener {
    final WorkoutPhasePagerAdapter adapter;

    WorkoutPhasePageListener(WorkoutPhaseTabsFragment fragment, WorkoutPhasePagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Log.i(WorkoutPhaseTabsFragment.TAG, String.valueOf(position));
        adapter.selectPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
