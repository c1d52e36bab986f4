/*
 * Supplies the two tabs of the diet plan screen: page 0 shows the active plan and page 1 shows the
 * plan list, with titles from string resources in the same order. getItemPosition always returns
 * POSITION_NONE. So each notifyDataSetChanged, which onPageSelected triggers, makes the pager drop
 * and re-create its pages, and both are rebuilt after every tab change.
 */
package org.sellalix.app.dietplan.ui;

import android.content.Context;
import android.os.Parcelable;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.sellalix.app.R;

public class DietPlanPagerAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = "DietPlanPagerAdapter";
    /**
     * The index of each title matches the page position in getItem, and getCount's fixed 2 must
     * match the size of this list.
     */
    private List<String> pageTitles = new ArrayList<>();
    private FragmentManager fragmentManager;

    public DietPlanPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        pageTitles.add(context.getString(R.string.my_today_diet_plan));
        pageTitles.add(context.getString(R.string.define_diet_plan));
    }

    @Override
    public int getItemPosition(Object object) {
        Log.i(TAG, "get item position called");
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles.get(position);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // A failed restore is only logged so the pager keeps working
        try {
            super.restoreState(state, loader);
        } catch (Exception e) {
            Log.e(TAG, "Error Restore State of Fragment : " + e.getMessage(), e);
        }
    }

    @Override
    public Fragment getItem(int position) {
        Log.i(TAG, String.valueOf(position));
        Fragment fragment = null;
        switch (position) {
            case 0:
                // A fragment already registered under the tag is reused. Otherwise a new one is
                // created.
                fragment = this.fragmentManager.findFragmentByTag("MyDietPlanFragment");
                if (fragment == null) {
                    fragment = new DietPlanFragment();
                }
                break;
            case 1:
                fragment = this.fragmentManager.findFragmentByTag("DietPlanListFragment");
                if (fragment == null) {
                    fragment = new DietPlanListFragment();
                }
                break;
        }
        // Any position other than 0 or 1 returns null. getCount keeps the pager within those two.
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    public void onPageSelected(int position) {
        Log.i(TAG, String.valueOf(position));
        notifyDataSetChanged();
    }
}
