/*
 * Shows the active workout's schedule: a seek bar picks a day of the workout and the list below
 * shows the exercises of the phase scheduled for that day, or a rest label. onCreate opens the
 * Realm instance that onCreateView and onProgressChanged query, and onDetach closes it.
 * onCreateView loads the first active workout; when there is none it inflates the empty layout and
 * leaves the view fields unset. Otherwise it fills the header, sets the seek bar's range and
 * listener and shows today's phase, and onProgressChanged repeats the phase lookup for whichever
 * day is chosen.
 */
package org.sellalix.app.workout;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;

import org.sellalix.app.R;
import org.sellalix.app.data.model.PhaseExercise;
import org.sellalix.app.data.model.WeekWorkout;
import org.sellalix.app.data.model.Workout;
import org.sellalix.app.data.model.WorkoutPhase;
import org.sellalix.app.util.AppUtils;

@SuppressWarnings("WeakerAccess")
public class MyWorkoutFragment
        extends Fragment
        implements SeekBar.OnSeekBarChangeListener, AdapterView.OnItemClickListener {

    private static final String TAG = MyWorkoutFragment.class.getSimpleName();

    private TextView dayLabel;
    private TextView phaseNameView;
    private TextView phaseDayView;
    /**
     * A value of 1 or less gives a single-column linear list, anything higher a grid with that
     * many columns; only its initial value appears here.
     */
    private int columns = 1;
    private String screenName = "MyWorkout";
    private RecyclerView exerciseList;
    private Realm realm;
    /**
     * Set in onCreateView and read by onProgressChanged, which runs only after the seek bar
     * listener is registered there.
     */
    private Workout workout;

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.trackScreen(getActivity(), screenName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = Realm.getDefaultInstance();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Log.i(TAG, "onProgressChanged");
        int day;
        if (fromUser) {  //moved by the user
            day = progress + 1;
        } else {  //set from code, show the current day
            // A change made from code, such as the setProgress call in onCreateView, snaps the bar
            // and label back to the workout's current day.
            day = workout.getCurrentDay();
            seekBar.setProgress(day - 1);
        }
        String persianDay = AppUtils.toPersianDigits(String.valueOf(day));
        dayLabel.setText(
                String.format("%s %s", getResources().getString(R.string.day), persianDay));
        phaseDayView.setText(AppUtils.persianWeekdayName(AppUtils.getWeekdayOffset(workout.getStartDate(), day - 1)));
        WorkoutPhase phase = WeekWorkout.findPhaseForDay(realm, this.workout.getUid(),
                this.workout.daysToWeeks(day),
                AppUtils.getWeekdayOffset(workout.getStartDate(), day - 1));
        // Stays null on a rest day and is passed to the new adapter as null.
        OrderedRealmCollection<PhaseExercise> phaseExercises = null;
        if (phase != null) {
            phaseExercises =
                    PhaseExercise.findByPhaseUid(realm, phase.getUid(), false);
            phaseNameView.setText(phase.getName());
        } else {
            phaseNameView.setText(R.string.rest);
        }
        // The phase name or rest label is set before this check, so it is updated even when there
        // is no list to refresh.
        if (exerciseList != null) {
            exerciseList.setAdapter(new ExerciseListAdapter(realm, phaseExercises, false));
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        AppUtils.trackScreen(getActivity(), screenName);
        workout = Workout.findFirstActive(realm);
        // Returning early leaves dayLabel, the phase views and exerciseList null; the seek bar
        // that would call onProgressChanged exists only in the full layout.
        if (workout == null)
            return inflater.inflate(R.layout.fragment_my_workout_empty, container, false);
        View view = inflater.inflate(R.layout.fragment_my_workout, container, false);
        // Set  view widgets and variables
        phaseDayView     = view.findViewById(R.id.workout_scheduler_phase_day);
        phaseNameView    = view.findViewById(R.id.workout_scheduler_phase_name);
        //noinspection UnnecessaryLocalVariable
        TextView workoutNameView  = view.findViewById(R.id.workout_list_item_1);
        //noinspection UnnecessaryLocalVariable
        TextView workoutWeekView  = view.findViewById(R.id.workout_list_item_2);
        //noinspection UnnecessaryLocalVariable
        TextView workoutPhaseView = view.findViewById(R.id.workout_list_item_3);

        workoutNameView.setText(workout.getName());
        workoutWeekView.setText(String.format("%s %s",
                String.valueOf(workout.getWeeks()),
                getString(R.string.week)
        ));
        long phaseCount = workout.countPhases(realm);
        if (phaseCount > 0) {
            workoutPhaseView.setText(String.format("%s %s",
                    String.valueOf(phaseCount),
                    getString(R.string.phase)
            ));
        } else {
            workoutPhaseView.setText(String.format("%s",
                    getString(R.string.empty_phase)));
        }

        dayLabel = view.findViewById(R.id.workout_scheduler_seekbar_label);
        SeekBar seekBar = view.findViewById(R.id.workout_scheduler_seekbar);

        // Progress runs from 0 to getTotalDays() - 1, which maps onto days 1 through
        // getTotalDays().
        seekBar.setMax(workout.getTotalDays() - 1);
        // The listener is registered before setProgress, so the callback that call may trigger
        // already finds workout and dayLabel set.
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setProgress(workout.getCurrentDay() - 1);
        dayLabel.setText(
                String.format("%s %s", getResources().getString(R.string.day), AppUtils.toPersianDigits(String.valueOf(workout.getCurrentDay())))
        );
        // Uses today's weekday, whereas onProgressChanged derives the weekday from the start date
        // and the chosen day.
        phaseDayView.setText(AppUtils.persianWeekdayName(AppUtils.getTodayWeekday()));

        // Set the adapter
        exerciseList = view.findViewById(R.id.workout_phase_exercise_list_rv);
        Context context = exerciseList.getContext();
        if (columns <= 1) {
            exerciseList.setLayoutManager(new LinearLayoutManager(context));
        } else {
            exerciseList.setLayoutManager(new GridLayoutManager(context, columns));
        }


        // Today's phase is found from the current week and today's weekday.
        WorkoutPhase phase = WeekWorkout.findPhaseForDay(realm, this.workout.getUid(),
                this.workout.getCurrentWeek(), AppUtils.getTodayWeekday());
        OrderedRealmCollection<PhaseExercise> phaseExercises = null;
        if (phase != null) {
            phaseExercises = PhaseExercise.findByPhaseUid(realm, phase.getUid(), false);
            phaseNameView.setText(phase.getName());
        }

        exerciseList.setAdapter(new ExerciseListAdapter(realm, phaseExercises, false));

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Closes the instance opened in onCreate, which the adapters built here also received.
        realm.close();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }
}
