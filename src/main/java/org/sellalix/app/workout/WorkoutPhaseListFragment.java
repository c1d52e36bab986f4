/*
 * Shows the phases of one workout under a summary of that workout and lets the user add phases.
 * The workout uid does not come through arguments but from a sticky PhaseOpenEvent, which EventBus
 * delivers during register at the start of onCreateView, before the phase query and the summary
 * read it. A single Realm instance, opened in onCreate and closed in onDestroy, backs the query,
 * the summary, the add dialog and WorkoutPhaseAdapter. Registration follows the view's lifetime:
 * register in onCreateView, unregister in onDestroyView.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;

import io.sentry.Sentry;

import lib.dialog.styled.core.AlertDialogBuilder;
import lib.dialog.styled.core.header.DialogHeaderStyle;

import org.sellalix.app.R;
import org.sellalix.app.data.model.Workout;
import org.sellalix.app.data.model.WorkoutPhase;
import org.sellalix.app.util.AppUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the phases of the workout named by the last PhaseOpenEvent, and adds phases through a
 * dialog, at most WorkoutPhase.MAX_PHASES of them.
 */
public class WorkoutPhaseListFragment extends Fragment {
    private static final String TAG = WorkoutPhaseListFragment.class.getSimpleName();
    private Realm realm;

    /**
     * Null until a PhaseOpenEvent arrives; it is kept across view rebuilds and replaced by each
     * newer event while the fragment is registered.
     */
    private String workoutId;

    // Analytics
    private String screenName = "WorkoutPhaseList";

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.trackScreen(getActivity(), screenName);
    }

    /**
     * Reads the workout again on every call, so calling it after an insert shows the new phase
     * count. With 2 phases, the third line reads "2 " followed by the phase string.
     */
    public void bindWorkoutSummary(View v) {
        TextView nameView = v.findViewById(R.id.workout_list_item_1);
        TextView weekView = v.findViewById(R.id.workout_list_item_2);
        TextView phaseView = v.findViewById(R.id.workout_list_item_3);

        // workoutId must name an existing Workout; a missing one is not handled.
        Workout workout = Workout.findByUid(realm, workoutId);
        nameView.setText(workout.getName());
        weekView.setText(String.format("%s %s", String.valueOf(workout.getWeeks()), getString(R.string.week)));
        long phaseCount = workout.countPhases(realm);
        if (phaseCount > 0) {
            phaseView.setText(String.format("%s %s", String.valueOf(phaseCount), getString(R.string.phase)));
        } else {
            phaseView.setText(String.format("%s", getString(R.string.empty_phase)));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closed in onDestroy. The phase list and adapter read through this instance.
        realm = Realm.getDefaultInstance();
    }

    /**
     * Sticky delivery hands over the most recent PhaseOpenEvent even if it was posted before this
     * fragment subscribed. The workout id set here feeds the query in onCreateView.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PhaseOpenEvent event) {
        Log.i(TAG, String.valueOf(event.workoutUid));
        // On the main thread this runs inside register, so the query in onCreateView already sees
        // the id.
        this.workoutId = event.workoutUid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Paired with unregister in onDestroyView; registering delivers the sticky workout id.
        EventBus.getDefault().register(this);
        AppUtils.trackScreen(getActivity(), screenName);

        View v = inflater.inflate(R.layout.workout_phase_list, container, false);
        // Must run after register, which is what sets workoutId; with no PhaseOpenEvent posted,
        // workoutId keeps whatever it held before, null on first use.
        OrderedRealmCollection<WorkoutPhase> phaseList = WorkoutPhase.findByWorkoutAndDeleted(realm, workoutId, false);

        FloatingActionButton fab = v.findViewById(R.id.workout_phase_list_fab);
        fab.setOnClickListener(clickedView -> {
            // The dialog view is inflated fresh on every click, so no input carries over.
            View view = inflater.inflate(R.layout.workout_phase_new, container, false);
            AlertDialogBuilder builder = new AlertDialogBuilder(clickedView.getContext());
            builder.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
            builder.setTitle(R.string.workout_phase_new_title);
            builder.setCustomView(view, 10, 10, 10, 10);
            builder.setPositiveButtonText(R.string.workout_list_add_btn);
            // Both error branches leave the dialog open; only a saved phase dismisses it.
            builder.onPositive((dialog, which) -> {
                EditText phaseName = dialog.findViewById(R.id.workout_phase_new_name_input);
                TextView emptyMsg = v.findViewById(R.id.workout_phase_list_empty);
                // The limit takes precedence over form errors, as in the workout list.
                if (WorkoutPhase.countByWorkout(realm, workoutId, false) >= WorkoutPhase.MAX_PHASES) {
                    Snackbar snackBar = Snackbar.make(clickedView, R.string.workout_phase_max_limitation, Snackbar.LENGTH_LONG);
                    snackBar.getView().setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    snackBar.setAction("Action", null).show();
                    // Reports reaching the cap to Sentry as a message event.
                    Sentry.capture("Reached maximum objects");
                } else if (!phaseName.getText().toString().trim().isEmpty()) {
                    // The name is trimmed before it is saved, so " Core " is stored as "Core".
                    WorkoutPhase.create(realm, workoutId, phaseName.getText().toString().trim());
                    dialog.dismiss();
                    // Remove empty notice and update the workout summary
                    emptyMsg.setVisibility(View.GONE);
                    bindWorkoutSummary(v);
                } else {
                    Snackbar snackBar = Snackbar.make(clickedView, R.string.form_fields_error, Snackbar.LENGTH_LONG);
                    snackBar.getView().setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    snackBar.setAction("Action", null).show();
                }
            });
            builder.build().show();
        });

        // Set only when the workout has no phases at view creation; after a successful add the
        // notice is hidden instead.
        if (phaseList.isEmpty()) {
            TextView emptyMsg = v.findViewById(R.id.workout_phase_list_empty);
            emptyMsg.setText(R.string.workout_phase_list_is_empty);
        }

        bindWorkoutSummary(v);

        RecyclerView recyclerView = v.findViewById(R.id.workout_phase_list_rv);
        Context context = recyclerView.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new WorkoutPhaseAdapter(realm, phaseList));
        return v;
    }

    @Override
    public void onDestroyView() {
        // Unregistering here lets the next onCreateView register again, since EventBus rejects
        // registering a subscriber that is already registered.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after onDestroyView, so the adapter and its list are gone before the Realm closes.
        realm.close();
    }
}
