/*
 * Supplies the two pages of the workout phase pager, the phase list and the scheduler. Titles are
 * loaded from resources once in the constructor, and getCount follows how many there are. Because
 * getItemPosition answers POSITION_NONE for every page, the notifyDataSetChanged in selectPage
 * drops and rebuilds each page rather than only switching between them.
 */
package org.sellalix.app.workout;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.sellalix.app.R;

/**
 * Two fixed pages. The order of titles sets the page order: 0 is the phase list, 1 is scheduling.
 */
public class WorkoutPhasePagerAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = WorkoutPhasePagerAdapter.class.getSimpleName();
    private List<String> titles = new ArrayList<>();
    /**
     * Kept to look pages up by tag; the superclass is handed the same manager.
     */
    private FragmentManager fragmentManager;

    public WorkoutPhasePagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        titles.add(context.getString(R.string.define_workout_phase));
        titles.add(context.getString(R.string.scheduling_workout_phase));
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE for every page makes the pager re-create all pages on
        // notifyDataSetChanged, so each page reads the latest PhaseOpenEvent again.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Fragment getItem(int position) {
        Log.i(TAG, String.valueOf(position));
        Fragment fragment = null;
        switch (position) {
            case 0:
                // A fragment already in the manager under this tag is reused; otherwise a new one
                // is made.
                fragment = fragmentManager.findFragmentByTag("WorkoutPhaseListFragment");
                if (fragment == null) {
                    fragment = new WorkoutPhaseListFragment();
                }
                break;
            case 1:
                fragment = fragmentManager.findFragmentByTag("WorkoutSchedulerFragment");
                if (fragment == null) {
                    fragment = new WorkoutSchedulerFragment();
                }
                break;
        }
        return fragment;
    }

    /**
     * position is only logged; the call's effect is the full rebuild of the pages.
     */
    public void selectPage(int position) {
        Log.i(TAG, String.valueOf(position));
        notifyDataSetChanged();
    }
}
