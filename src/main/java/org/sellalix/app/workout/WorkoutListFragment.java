/*
 * Lists all workouts in an auto-fitting grid and creates new ones from a dialog opened by the
 * floating button. The fragment is retained, but each created view opens its own Realm, queries
 * the workouts, and hands that Realm and result set to the adapter; onDestroyView closes the Realm
 * again. The creation dialog validates the week count, then the workout limit, then the fields,
 * before writing through Workout.createWorkout.
 */
package org.sellalix.app.workout;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import lib.dialog.styled.core.AlertDialogBuilder;
import lib.dialog.styled.core.header.DialogHeaderStyle;

import io.sentry.Sentry;

import io.realm.Realm;
import io.realm.RealmResults;

import org.sellalix.app.MainApp;
import org.sellalix.app.R;
import org.sellalix.app.data.model.Workout;
import org.sellalix.app.util.AppUtils;
import org.sellalix.app.util.GridAutoFitLayoutManager;

/**
 * Lists workouts and creates new ones from a dialog. Creation is limited by an 8-week cap and by
 * Workout.MAX_WORKOUTS workouts.
 */
@SuppressWarnings("WeakerAccess")
public class WorkoutListFragment
        extends Fragment {

    private static final String TAG = WorkoutListFragment.class.getSimpleName();
    /**
     * Replaced on every onCreateView, because the retained instance outlives its views.
     */
    private Realm realm;
    private MainApp application;
    private String screenName = "WorkoutList";


    @Override
    public void onResume() {
        super.onResume();
        AppUtils.trackScreen(getActivity(), screenName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, while its view and Realm are rebuilt each
        // time.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        Log.i(TAG, "onCreateView");
        AppUtils.trackScreen(getActivity(), screenName);
        // A Realm instance is obtained per created view and closed in onDestroyView.
        realm = Realm.getDefaultInstance();
        View view = inflater.inflate(R.layout.workout_list, container, false);
        MainApp application = (MainApp) ((AppCompatActivity) view.getContext()).getApplication();
        this.application = application;
        @SuppressWarnings("unused")
        String editUrl = String.format("%s%s",
                application.baseUrl, application.workoutShareReceivePath);
        Boolean sorted = false;
        // The same results drive the empty message below and the adapter, which updates as
        // workouts are added.
        RealmResults<Workout> workouts = Workout.findAllSorted(realm, sorted);
        for (Workout workout : workouts) {
            Log.i(TAG, workout.getName());
        }

        FloatingActionButton fab = view.findViewById(R.id.fab2);
        fab.setOnClickListener((View clickedView) -> {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(clickedView.getContext());
            mFirebaseAnalytics.logEvent("user_want_to_create_workout", null);
            final View createView = inflater.inflate(R.layout.workout_new, container, false);
            AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
            builder.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
            builder.setTitle(R.string.workout_new_title);
            builder.setCustomView(createView, 10, 10, 10, 10);
            builder.setPositiveButtonText(R.string.workout_list_add_btn);
            // Checks run in order, so 9 weeks shows the week cap message even when the workout
            // limit has also been reached.
            builder.onPositive((dialog, id) -> {
                EditText workoutName = dialog.findViewById(R.id.workout_new_name_input);
                EditText workoutWeeks = dialog.findViewById(R.id.workout_list_add_week);
                TextView emptyView = view.findViewById(R.id.workout_list_empty);
                String weeks = workoutWeeks.getText().toString();
                if (!weeks.isEmpty() && Double.parseDouble(weeks) > 8) {
                    Snackbar snackbar = Snackbar
                            .make(clickedView, R.string.workout_weeks_max, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    snackbar.setAction("Action", null);
                    snackbar.show();
                } else if (Workout.countByDeleted(realm, false) >= Workout.MAX_WORKOUTS) {
                    Snackbar snackbar = Snackbar
                            .make(clickedView, R.string.workout_max_limitation, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    snackbar.setAction("Action", null);
                    snackbar.show();
                    Sentry.capture("Reached maximum objects");
                } else if (!workoutName.getText().toString().trim().isEmpty() && !weeks.isEmpty()) {
                    Workout.createWorkout(realm, workoutName.getText().toString().trim(), Integer.parseInt(weeks));
                    dialog.dismiss();
                    // Hides the empty label after a creation, since it is set only once when the
                    // view is built.
                    emptyView.setVisibility(View.GONE);
                    mFirebaseAnalytics.logEvent("user_created_workout", null);
                }
            });

            builder.build().show();

        });
        // The empty message is set only when the list is empty as the view is created.
        if (workouts.isEmpty()) {
            TextView emptyView = view.findViewById(R.id.workout_list_empty);
            emptyView.setText(R.string.workout_list_is_empty);
        }
        // Set the adapter
        RecyclerView workoutListRv = view.findViewById(R.id.workout_list_rv);
        Context context = workoutListRv.getContext();
        workoutListRv.setLayoutManager(new GridAutoFitLayoutManager(context, -1, RecyclerView.VERTICAL, false));
        // The adapter reads from the Realm opened above, so it is valid only until onDestroyView.
        workoutListRv.setAdapter(new WorkoutListAdapter(realm, workouts));

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the Realm opened in onCreateView, which the list's results and adapter depend on.
        realm.close();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
