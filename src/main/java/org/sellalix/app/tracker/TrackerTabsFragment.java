/*
 * Hosts the tracker pages in a ViewPager with a tab strip. The screen view is reported both when
 * the view is built and on each resume.
 */
package org.sellalix.app.tracker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.sellalix.app.R;
import org.sellalix.app.util.AppUtils;

public class TrackerTabsFragment extends Fragment {
    private String logTag = "Tracker";

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.trackScreen(getActivity(), logTag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.trackScreen(getActivity(), logTag);

        View view = inflater.inflate(R.layout.fragment_tracker_tabs, container, false);

        // Get the ViewPager and set its PagerAdapter so that it can display items
        ViewPager viewPager = view.findViewById(R.id.tracker_viewpager);
        // The child fragment manager makes the pages nested fragments of this one, so they share
        // its lifetime.
        viewPager.setAdapter(new TrackerPagerAdapter(getChildFragmentManager(), getContext()));

        TabLayout tabStrip = view.findViewById(R.id.tracker_tabs);
        // Builds one tab per page, titled by the adapter's getPageTitle, and keeps the selected
        // tab and the shown page in step.
        tabStrip.setupWithViewPager(viewPager);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
