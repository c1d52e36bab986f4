/*
 * Supplies the two workout tab pages: today's workout and the workout list. Because
 * getItemPosition always returns POSITION_NONE, the notifyDataSetChanged call in onPageSelected
 * makes the pager drop its page fragments and ask getItem for new ones, so pages are rebuilt on
 * each selection. restoreState logs any exception from the superclass instead of letting it
 * propagate.
 */
package org.sellalix.app.workout;

import android.content.Context;
import android.os.Parcelable;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.sellalix.app.R;

public class WorkoutTabsAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = "WorkoutTabsAdapter";
    private FragmentManager fragmentManager;
    private List<String> titles = new ArrayList<>();

    public WorkoutTabsAdapter(
            FragmentManager fm, Context context) {
        super(fm);
        fragmentManager = fm;
        titles.add(context.getString(R.string.my_today_workout));
        titles.add(context.getString(R.string.define_workout));
    }

    @Override
    public int getItemPosition(Object object) {
        Log.i(TAG, "get item position called");
        // POSITION_NONE marks every existing page as removed whenever the data set changes.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        try {
            // A failed restore is logged and pages are then built fresh.
            super.restoreState(state, loader);
        } catch(Exception e) {
            Log.e(TAG, "Error Restore State of Fragment : " + e.getMessage(), e);
        }
    }

    @Override
    public Fragment getItem(int position) {
        Log.i(TAG, String.valueOf(position));
        Fragment fragment = null;

        // Positions outside 0 and 1 return null.
        switch (position) {
            case 0:
                fragment = fragmentManager.findFragmentByTag("MyWorkoutFragment");
                if (fragment == null)
                    fragment = new MyWorkoutFragment();
                break;
            case 1:
                fragment = fragmentManager.findFragmentByTag("WorkoutListFragment");
                if (fragment == null)
                    fragment = new WorkoutListFragment();
                break;
        }

        return fragment;
    }

    public void onPageSelected(int position) {
        Log.i(TAG, String.valueOf(position));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Matches the two titles added in the constructor.
        return 2;
    }
}
