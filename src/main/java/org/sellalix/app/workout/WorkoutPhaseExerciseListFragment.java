/*
 * Builds the screen for one workout phase: a header that sums up the phase's workout (name, weeks,
 * phase count) and the phase itself (name, exercise count), and under it a live RecyclerView of
 * the phase's exercises. The phase uid travels in the fragment arguments from newInstance to
 * onCreate. One Realm instance, opened in onCreate and closed in onDestroy, serves the query, the
 * summary and ExerciseListAdapter. The floating button hands the phase uid to MusclesListFragment
 * so exercises can be added to this phase.
 */
package org.sellalix.app.workout;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;

import org.sellalix.app.R;
import org.sellalix.app.data.model.PhaseExercise;
import org.sellalix.app.data.model.Workout;
import org.sellalix.app.data.model.WorkoutPhase;
import org.sellalix.app.muscles.MusclesListFragment;
import org.sellalix.app.ui.FragmentHelper;
import org.sellalix.app.util.AppUtils;

/**
 * Shows one phase's exercises under a summary of that phase and its workout. The add button opens
 * the muscle map in add-to-phase mode.
 */
public class WorkoutPhaseExerciseListFragment extends Fragment {
    private static final String TAG = WorkoutPhaseExerciseListFragment.class.getSimpleName();
    /**
     * Key for the phase uid in the arguments bundle; newInstance writes it and onCreate reads it.
     */
    private static final String ARG_PHASE_UID = "ARG_PARAM_1";
    private Realm realm;
    /**
     * Stays null when the fragment is created without arguments or the bundle lacks the key.
     */
    private String phaseId = null;

    // Analytics
    private String screenName = "WorkoutPhaseExerciseList";

    /**
     * @param phaseUid the phase uid.
     * @return A new instance of fragment WorkoutPhaseExerciseListFragment.
     */
    public static WorkoutPhaseExerciseListFragment newInstance(String phaseUid) {
        // The uid goes into the arguments rather than a field because the framework restores
        // arguments when it recreates the fragment.
        WorkoutPhaseExerciseListFragment fragment = new WorkoutPhaseExerciseListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PHASE_UID, phaseUid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the fragment comes back to the foreground, so returning to this screen is
        // counted again.
        AppUtils.trackScreen(getActivity(), screenName);
    }

    /**
     * Fills the header from a fresh read of the phase and its workout. exerciseCount comes from
     * the caller; onCreateView passes the size of the list it binds, and the header is bound only
     * there.
     */
    public void bindPhaseSummary(View v, Integer exerciseCount) {
        TextView workoutNameView = v.findViewById(R.id.workout_list_item_1);
        TextView workoutWeekView = v.findViewById(R.id.workout_list_item_2);
        TextView workoutPhaseView = v.findViewById(R.id.workout_list_item_3);
        TextView phaseNameView = v.findViewById(R.id.workout_phase_list_item_1);
        TextView phaseCountView = v.findViewById(R.id.workout_phase_list_item_2);

        // phaseId must name an existing phase that has a workout.
        WorkoutPhase phase = WorkoutPhase.findByUid(realm, phaseId);
        Workout workout = phase.getWorkout();
        workoutNameView.setText(workout.getName());
        workoutWeekView.setText(String.format("%s %s", String.valueOf(workout.getWeeks()), getString(R.string.week)));
        long phaseCount = workout.countPhases(realm);
        // With 3 phases the line reads "3 " followed by the phase string; with none it shows the
        // empty_phase string alone.
        if (phaseCount > 0) {
            workoutPhaseView.setText(String.format("%s %s", String.valueOf(phaseCount), getString(R.string.phase)));
        } else {
            workoutPhaseView.setText(String.format("%s", getString(R.string.empty_phase)));
        }

        phaseNameView.setText(phase.getName());
        // exerciseCount is unboxed here, so it must not be null; 0 shows the empty_exercise text.
        if (exerciseCount > 0) {
            phaseCountView.setText(String.format("%s %s", String.valueOf(exerciseCount), getString(R.string.exercise)));
        } else {
            phaseCountView.setText(String.format("%s", getString(R.string.empty_exercise)));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            phaseId = getArguments().getString(ARG_PHASE_UID);
        }
        // Closed in onDestroy. The query results and the adapter read through this instance.
        this.realm = Realm.getDefaultInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppUtils.trackScreen(getActivity(), screenName);
        View v = inflater.inflate(R.layout.workout_phase_exercise_list, container, false);

        // This one live collection feeds the empty check, the header count and the adapter.
        OrderedRealmCollection<PhaseExercise> exerciseList = PhaseExercise.findByPhaseUid(realm, phaseId, false);

        FloatingActionButton fab = v.findViewById(R.id.workout_phase_exercise_list_fab);
        fab.setOnClickListener(clickedView -> {
            // Open the muscle map to pick an exercise for this phase
            FragmentManager fragmentManager = ((AppCompatActivity) clickedView.getContext())
                    .getSupportFragmentManager();
            MusclesListFragment musclesListFragment = (MusclesListFragment) fragmentManager.findFragmentByTag("MusclesListFragment-Phase");
            // An existing fragment with this tag is reused with the phase it was created with.
            if (musclesListFragment == null) {
                musclesListFragment = MusclesListFragment.newInstance(phaseId);
            }
            FragmentHelper.loadFragment(fragmentManager, musclesListFragment, "MusclesListFragment-Phase", false);
        });

        // The notice is set only when the phase has no exercises at view creation; it is not
        // changed here as exercises arrive later.
        if (exerciseList.isEmpty()) {
            TextView emptyMsg = v.findViewById(R.id.workout_phase_exercise_list_empty);
            emptyMsg.setText(R.string.workout_phase_exercise_list_is_empty);
        }

        // The count is taken now; later additions update the list through the adapter, but the
        // header changes only when the view is rebuilt.
        bindPhaseSummary(v, exerciseList.size());

        RecyclerView recyclerView = v.findViewById(R.id.workout_phase_exercise_list_rv);
        Context context = recyclerView.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Auto-update on, so exercises added to the phase show up when the user comes back.
        recyclerView.setAdapter(new ExerciseListAdapter(realm, exerciseList, true));
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closed after super.onDestroy; onDestroyView has already torn down the view and the
        // adapter that read these results.
        realm.close();
    }
}
