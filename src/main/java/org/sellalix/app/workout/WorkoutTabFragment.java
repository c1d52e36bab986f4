package org.sellalix.app.workout;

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

public class WorkoutTabFragment extends Fragment {
    static final String TAG = WorkoutTabFragment.class.getSimpleName();
    private ViewPager pager;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
        Log.i(TAG, "onCreate");
    }

    /**
     * Sticky, so a TabIndexHolder posted before this fragment registers is still delivered once
     * it registers. It runs on the main thread because it moves the pager.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TabIndexHolder tabIndexHolder) {
        Log.i(TAG, "onMessageEvent");
        final Integer tabIndex = tabIndexHolder.value;
        // Skips the event when it carries no index or arrives while pager is not yet set.
        if (tabIndex != null && pager != null) {
            pager.setCurrentItem(tabIndex);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        Log.i(TAG, "onCreateView");
        // Paired with the unregister call in onDestroyView, so each created view registers this fragment
        // once.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_workout_tabs, container, false);

        // Get ViewPager from layout
        pager = view.findViewById(R.id.workout_viewpager);
        // Set ViewPager's adapter
        WorkoutTabsAdapter adapter = new WorkoutTabsAdapter(getChildFragmentManager(), getContext());
        pager.setAdapter(adapter);
        TabLayout tabs = view.findViewById(R.id.workout_tabs);
        tabs.setupWithViewPager(pager);
        // Attached after setupWithViewPager, so page selections also reach the adapter through
        // this listener.
        pager.addOnPageChangeListener(new WorkoutPagerListener(this, adapter));

        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
