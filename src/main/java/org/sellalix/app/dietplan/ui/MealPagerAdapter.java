/*
 * Supplies the two pages of a pager, the meal list and the diet plan scheduler, titled from
 * resources in that order, so getCount returns 2. getItem reuses a fragment found under the page's
 * tag and creates one only when none is found. Because getItemPosition always answers
 * POSITION_NONE, refreshPages, through notifyDataSetChanged, makes the pager drop and rebuild both
 * pages.
 */
package org.sellalix.app.dietplan.ui;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.sellalix.app.R;

public class MealPagerAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = "MealPagerAdapter";
    private List<String> titles = new ArrayList<>();
    private FragmentManager fragmentManager;

    public MealPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        titles.add(context.getString(R.string.define_meal));
        titles.add(context.getString(R.string.scheduling_meal));
    }


    @Override
    public int getItemPosition(Object object) {
        Log.i(TAG, "get item position called");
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
        // A position other than 0 or 1 returns null.
        switch (position) {
            case 0:
                fragment = fragmentManager.findFragmentByTag("MealListFragment");
                if (fragment == null) {
                    fragment = new MealListFragment();
                }
                break;
            case 1:
                fragment = fragmentManager.findFragmentByTag("DietPlanScheduleFragment");
                if (fragment == null) {
                    fragment = new DietPlanSchedulerFragment();
                }
                break;
        }
        return fragment;
    }

    /**
     * The position argument is only logged; every page is refreshed.
     */
    public void refreshPages(int position) {
        Log.i(TAG, String.valueOf(position));
        notifyDataSetChanged();
    }
}
