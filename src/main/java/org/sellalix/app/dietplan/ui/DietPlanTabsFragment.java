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

/**
 * Hosts the diet plan tabs in a ViewPager. Other code can switch the tab by posting a
 * PageSelectEvent.
 */
public class DietPlanTabsFragment extends Fragment {

    static final String TAG = DietPlanTabsFragment.class.getSimpleName();

    private ViewPager viewPager;

    @Override
    public void G0() {
        super.G0();
    }

    @Override
    public void l0(Bundle savedInstanceState) {
        super.l0(savedInstanceState);
        this.z1(true);
        this.s1(true);

        Log.i(TAG, "onCreate");
    }

    /**
     * Sticky and delivered on the main thread. An event that arrives before viewPager is assigned
     * in onCreateView is skipped.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PageSelectEvent event) {
        Log.i(TAG, "onMessageEvent");

        Integer tabIndex = event.tabIndex;

        if (tabIndex != null && viewPager != null) {
            viewPager.setCurrentItem(tabIndex);
        }
    }

    @Override
    public android.view.View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                          Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");

        EventBus
                .getDefault()
                .p(this);

        final View view = inflater.inflate(R.layout.fragment_diet_plan_tabs, container, false);

        viewPager = view.findViewById(R.id.diet_plan_viewpager);
        DietPlanPagerAdapter pagerAdapter = new DietPlanPagerAdapter(v(), view.getContext());
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = view.findViewById(R.id.diet_plan_tabs);

        tabLayout.setupWithViewPager(viewPager);

        // The pager adapter learns of page selections only through this forwarder.
        viewPager.c(new PageChangeForwarder(this, pagerAdapter));

        return view;
    }

    @Override
    public void s0() {
        // Paired with the registration in onCreateView, so pager events stop once this runs.
        EventBus
                .getDefault()
                .r(this);
        super.s0();
    }

    @Override
    public void t0() {
        super.t0();
    }
}
