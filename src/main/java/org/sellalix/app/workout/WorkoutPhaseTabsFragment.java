/*
 * Hosts the workout phase tabs. It inflates a ViewPager backed by a WorkoutPhasePagerAdapter on
 * the child fragment manager, binds the TabLayout to it, and adds a WorkoutPhasePageListener so
 * each page selection reaches the adapter. The phase list and scheduler look up these same pager
 * and tab ids through the activity to switch tabs.
 */
package org.sellalix.app.workout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.sellalix.app.R;

public class WorkoutPhaseTabsFragment extends Fragment {

    final static String TAG = WorkoutPhaseTabsFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps this fragment object across configuration changes while the
        // activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_workout_phase_tabs, container, false);
        ViewPager viewPager = root.findViewById(R.id.workout_phase_viewpager);
        WorkoutPhasePagerAdapter adapter = new WorkoutPhasePagerAdapter(getChildFragmentManager(), getContext());
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = root.findViewById(R.id.workout_phase_tabs);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new WorkoutPhasePageListener(this, adapter));
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
