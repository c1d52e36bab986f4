/*
 * Supplies the two diet report pages: the nutrient pie chart at position 0 and the daily food log
 * list at position 1. Their titles come from two string resources added in the same order.
 * getCount returns 2, so positions 0 and 1 are the only ones the pager requests.
 */
package org.sellalix.app.diet;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.sellalix.app.R;

public class DietReportPagerAdapter extends FragmentPagerAdapter {

    private Context context;

    private List<String> titles = new ArrayList<>();

    public DietReportPagerAdapter(FragmentManager fm, Context context) {
        super(fm);

        this.context = context;

        this.titles.add(context.getString(R.string.nutrients_consumed));
        this.titles.add(context.getString(R.string.nutrients_consumed_history));


    }

    /**
     * The index into titles is the page position, matching the order set in the constructor.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // Generate title based on item position
        return this.titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {

        // Stays null for any position other than 0 or 1.
        Fragment fragment = null;

        // The context must be an AppCompatActivity. The lookup uses the activity's support
        // fragment manager, not the manager given to the constructor.
        FragmentManager supportFM = ((AppCompatActivity) this.context).getSupportFragmentManager();

        switch (position) {
            case 0:
                // An existing fragment under this tag is reused; a new one is created only when
                // the lookup fails.
                fragment = supportFM.findFragmentByTag("DietReportGroupChartFragment");
                if (fragment == null) {
                    fragment = new DietReportGroupChartFragment();
                }
                break;

            case 1:
                fragment = supportFM.findFragmentByTag("DietReportActivityFragment");
                if (fragment == null) {
                    fragment = new DietReportFragment();
                }
                break;
        }



        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }


}
