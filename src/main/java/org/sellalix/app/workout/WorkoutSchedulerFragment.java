/*
 * Shows one workout's schedule as a grid of seven days, with a seek bar choosing the week. The
 * fragment learns the workout uid and week from a sticky PhaseOpenEvent delivered when it
 * registers on the EventBus in onCreateView, then loads the Workout from its own Realm. Tapping a
 * planned day opens that phase's exercise list. Tapping an empty day posts a PhaseOpenEvent with
 * the day and switches to the phase tab, where WorkoutPhaseAdapter assigns the next tapped phase.
 * A long press starts PhaseActionModeCallback to remove the day's phase.
 */
package org.sellalix.app.workout;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import io.realm.Realm;

import org.sellalix.app.R;
import org.sellalix.app.data.model.WeekWorkout;
import org.sellalix.app.data.model.Workout;
import org.sellalix.app.ui.FragmentHelper;
import org.sellalix.app.util.AppUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WorkoutSchedulerFragment extends Fragment implements SeekBar.OnSeekBarChangeListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = WorkoutSchedulerFragment.class.getSimpleName();
    /**
     * Weeks are 1-based here while seek bar progress is 0-based; the value is replaced by the
     * event and by seek bar changes.
     */
    private Integer week = 1;
    private String screenName = "WorkoutSchedulePhaseWeek";
    private TextView seekBarLabel;
    private Workout workout;
    private String workoutUid;
    private Realm realm;
    private WorkoutWeekAdapter weekAdapter;

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.trackScreen(getActivity(), screenName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every query here uses this Realm, which is closed in onDetach.
        realm = Realm.getDefaultInstance();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Grid positions 0 to 6 map to days 1 to 7, the same numbering WorkoutWeekAdapter uses for
        // its lookups.
        Integer day = (position + 1);
        WeekWorkout exists = WeekWorkout.findForDay(realm, workout.getUid(), week, day);
        AppCompatActivity activity = (AppCompatActivity) view.getContext();
        FragmentManager fragMgr = activity.getSupportFragmentManager();
        if (null != exists) {
            WorkoutPhaseExerciseListFragment frag = (WorkoutPhaseExerciseListFragment) fragMgr.findFragmentByTag("WorkoutPhaseExerciseListFragment");
            // newInstance with this day's phase uid runs only when no fragment is registered under
            // this tag.
            if (null == frag) frag = WorkoutPhaseExerciseListFragment.newInstance(exists.getWorkoutPhase().getUid());
            FragmentHelper.loadFragment(fragMgr, frag, "WorkoutPhaseExerciseListFragment", false);
        } else {
            // empty day: switch to the phase list so a phase can be picked for it
            EventBus.getDefault().postSticky(new PhaseOpenEvent(workoutUid, week, day));
            ViewPager pager = activity.findViewById(R.id.workout_phase_viewpager);
            TabLayout tabLayout = activity.findViewById(R.id.workout_phase_tabs);
            tabLayout.setupWithViewPager(pager);
            pager.setCurrentItem(0);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        Integer day = (position + 1);
        WeekWorkout exists = WeekWorkout.findForDay(realm, workout.getUid(), week, day);
        // uid stays null on a rest day, which makes PhaseActionModeCallback refuse to create its
        // menu.
        String uid = null;
        if (null != exists) uid = exists.getUid();
        getActivity().startActionMode(new PhaseActionModeCallback(realm, view, getContext(), uid, day));
        return true;
    }


    /**
     * Sticky, so this also fires during registration with the last posted event, filling workoutUid
     * and week.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PhaseOpenEvent phaseOpenEvent) {
        Log.i(TAG, "onMessageEvent");
        workoutUid = phaseOpenEvent.workoutUid;
        // Only the fields change here; the grid and label are refreshed only through the seek bar.
        week = phaseOpenEvent.week;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come before findByUid, which needs the workoutUid delivered on registration.
        EventBus.getDefault().register(this);
        AppUtils.trackScreen(getActivity(), screenName);
        // workout is used below without a null check, so workoutUid must name an existing Workout.
        workout = Workout.findByUid(realm, workoutUid);
        View root = inflater.inflate(R.layout.fragment_workout_scheduler, container, false);

        GridView gridView = root.findViewById(R.id.workout_scheduler_gv);

        TextView nameView = root.findViewById(R.id.workout_list_item_1);
        TextView weekView = root.findViewById(R.id.workout_list_item_2);
        TextView phaseView = root.findViewById(R.id.workout_list_item_3);
        nameView.setText(workout.getName());
        weekView.setText(String.format("%s %s", String.valueOf(workout.getWeeks()), getString(R.string.week)));
        // countPhases is a Realm query, and zero shows the empty-phase text instead of a count.
        long count = workout.countPhases(realm);
        if (count > 0) {
            phaseView.setText(String.format("%s %s", String.valueOf(count), getString(R.string.phase)));
        } else {
            phaseView.setText(String.format("%s", getString(R.string.empty_phase)));
        }

        // The adapter shares this fragment's Realm and stays at week 1 until onProgressChanged
        // sets the chosen week.
        weekAdapter = new WorkoutWeekAdapter(workout, getContext(), realm);
        gridView.setAdapter(weekAdapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        seekBarLabel = root.findViewById(R.id.workout_scheduler_seekbar_label);
        SeekBar seekBar = root.findViewById(R.id.workout_scheduler_seekbar);
        // Progress 0 to weeks minus 1 maps to weeks 1 to weeks, so a 4-week workout gives a
        // maximum of 3.
        seekBar.setMax(workout.getWeeks() - 1);
        // The listener is set before the progress, so a change here also updates the label and the
        // grid. Week 1 is no change, so the label is written after it as well.
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setProgress(week - 1);
        seekBarLabel.setText(String.format("%s %s", getResources().getString(R.string.week), AppUtils.toPersianDigits(String.valueOf(week))));
        return root;
    }

    @Override
    public void onDestroyView() {
        // Paired with register(this) in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // This closes the Realm opened in onCreate, which the week adapter and action mode
        // callbacks also use, so none of them may query after detach.
        realm.close();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // For example, progress 2 gives week 3; the label and adapter week are updated, and
        // notifyDataSetChanged makes every cell look up its WeekWorkout again for the new week.
        week = progress + 1;
        String persianWeek = AppUtils.toPersianDigits(String.valueOf(week));
        seekBarLabel.setText(String.format("%s %s", getResources().getString(R.string.week), persianWeek));
        weekAdapter.setWeek(week);
        weekAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
