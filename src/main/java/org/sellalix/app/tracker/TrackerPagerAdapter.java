/*
 * Supplies the two tracker pages, the muscle group chart and the exercise list, with titles in the
 * same order. Each fragment is looked up by tag in the activity's support fragment manager and
 * created only when none is found.
 */
package org.sellalix.app.tracker;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.sellalix.app.R;

public class TrackerPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    /**
     * Indexes 0 and 1 match the positions handled in getItem.
     */
    private List<String> titles = new ArrayList<>();

    public TrackerPagerAdapter(FragmentManager fm, Context context) {
        super(fm);

        this.context = context;
        this.titles.add(context.getString(R.string.muscle_groups_activity));
        this.titles.add(context.getString(R.string.exercise_activity_list));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        // The context must be an AppCompatActivity. This manager belongs to the activity, not to
        // the one passed to the constructor.
        FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();

        Fragment fragment = null;

        // Returns an instance of the fragment to display
        switch (position) {
            case 0:
                // The first page shows the muscle group chart
                fragment = fm.findFragmentByTag("TrackerMuscleGroupChartFragment");

                if (fragment == null) {
                    fragment = new MuscleGroupChartFragment();
                }
                break;
            case 1:
                // The second page shows the list of logged exercises
                fragment = fm.findFragmentByTag("TrackerExerciseActivityFragment");

                if (fragment == null) {
                    fragment = new ExerciseTrackerFragment();
                }
                break;
        }

        // Any position other than 0 or 1 yields null; getCount limits the pager to those two.
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
