/*
 * Hosts the diet plan pager and its tabs, and passes every page selection to the pager adapter
 * through PageChangeForwarder. Between onCreateView and onDestroyView it listens for sticky
 * PageSelectEvent messages and moves the pager to the requested tab.
 */
package org.sellalix.app.dietplan.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.sellalix.app.R;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DietPlanTabsFragment extends Fragment {

    static final String TAG = DietPlanTabsFragment.class.getSimpleName();

    private ViewPager viewPager;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the fragment is retained, viewPager keeps its old value after onDestroyView
        // until the next onCreateView replaces it. Events stop once the fragment unregisters.
        this.setRetainInstance(true);
        this.setHasOptionsMenu(true);

        Log.i(TAG, "onCreate");
    }

    /**
     * Sticky and delivered on the main thread. onCreateView registers once viewPager is set up, so
     * an event posted before the view exists selects its tab then.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PageSelectEvent event) {
        Log.i(TAG, "onMessageEvent");

        Integer tabIndex = event.tabIndex;

        // An event with a null index changes nothing, and so does an event that arrives before the
        // pager exists.
        if (tabIndex != null && viewPager != null) {
            viewPager.setCurrentItem(tabIndex);
        }
    }

    @Override
    public android.view.View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                          Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");

        final View view = inflater.inflate(R.layout.fragment_diet_plan_tabs, container, false);

        viewPager = view.findViewById(R.id.diet_plan_viewpager);
        DietPlanPagerAdapter pagerAdapter = new DietPlanPagerAdapter(getChildFragmentManager(), view.getContext());
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = view.findViewById(R.id.diet_plan_tabs);

        // The tabs are built from the pager's adapter.
        tabLayout.setupWithViewPager(viewPager);

        // This listener also fires when a PageSelectEvent moves the pager to a different page, so
        // the adapter learns of page changes made in code too.
        viewPager.addOnPageChangeListener(new PageChangeForwarder(this, pagerAdapter));

        EventBus
                .getDefault()
                .register(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus
                .getDefault()
                .unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
