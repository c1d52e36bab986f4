/*
 * Hosts the diet report pages in a ViewPager driven by DietReportPagerAdapter, and links a
 * TabLayout to that pager so each page gets a tab named by the adapter's page title.
 */
package org.sellalix.app.diet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.sellalix.app.R;

public class DietReportTabsFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_diet_report_tabs, container, false);

        ViewPager vp = rootView.findViewById(R.id.diet_report_tabs_vp);

        // The child fragment manager nests the page fragments under this fragment, so they follow
        // its lifecycle.
        DietReportPagerAdapter adapter = new DietReportPagerAdapter(getChildFragmentManager(),getContext());
        vp.setAdapter(adapter);

        TabLayout tabLayout = rootView.findViewById(R.id.diet_report_tl);
        // Creates the tabs from the adapter's page titles and keeps tab selection and the visible
        // page in step.
        tabLayout.setupWithViewPager(vp);

        return rootView;
    }



    @Override
    public void onDetach() {
        super.onDetach();
    }


}
