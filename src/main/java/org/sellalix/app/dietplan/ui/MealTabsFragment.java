/*
 * Builds the meal screen from a layout holding a ViewPager and a TabLayout. It attaches a
 * MealPagerAdapter, links the tabs to the pager and registers a MealTabPageListener, so each page
 * selection refreshes the adapter's pages.
 */
package org.sellalix.app.dietplan.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.sellalix.app.R;

public class MealTabsFragment extends Fragment {

    static final String TAG = MealTabsFragment.class.getSimpleName();

    public MealTabsFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_meal_tabs, container, false);

        ViewPager viewPager = rootView.findViewById(R.id.meal_viewpager);
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        MealPagerAdapter tabsAdapter = new MealPagerAdapter(getChildFragmentManager(), rootView.getContext());
        viewPager.setAdapter(tabsAdapter);

        TabLayout tabLayout = rootView.findViewById(R.id.meal_tabs);
        // Linked after setAdapter, so the tabs are built from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new MealTabPageListener(this, tabsAdapter));

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
