/*
 * Builds the about screen as two tabs over a ViewPager, with pages supplied by AboutPagerAdapter.
 */
package org.sellalix.app.ui.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.sellalix.app.R;

public class AboutTabsFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_about_tabs, container, false);

        final ViewPager viewPager = rootView.findViewById(R.id.about_tabs_vp);
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        AboutPagerAdapter pagerAdapter = new AboutPagerAdapter(getChildFragmentManager(), getContext());
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = rootView.findViewById(R.id.about_tabs);

        // Creates one tab per adapter page, labelled with getPageTitle, and keeps tab and page
        // selection in step.
        tabLayout.setupWithViewPager(viewPager);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
