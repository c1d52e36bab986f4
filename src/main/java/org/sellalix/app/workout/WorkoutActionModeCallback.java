/*
 * Provides the contextual action bar for one workout, started by a long press in
 * WorkoutListAdapter, with delete, edit and start actions. Each action works on workoutId through
 * the Realm passed in by the adapter, and onActionItemClicked finishes the action mode after
 * running it. onCreateActionMode inflates the menu, refuses to start when there is no id, and
 * builds editUrl from the application's base URL and share path. Both the start and the edit
 * actions take their activity from the passed view's context.
 */
package org.sellalix.app.workout;

import android.content.Context;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;

import lib.dialog.styled.core.AlertDialogBuilder;
import lib.dialog.styled.core.StyledAlertDialog;
import lib.dialog.styled.core.header.DialogHeaderStyle;

import io.realm.Realm;

import org.sellalix.app.MainApp;
import org.sellalix.app.R;
import org.sellalix.app.data.model.Workout;
import org.sellalix.app.ui.FragmentHelper;
import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("WeakerAccess")
class WorkoutActionModeCallback implements ActionMode.Callback {
    private static final String TAG = WorkoutActionModeCallback.class.getSimpleName();

    private Context context;
    private Realm realm;
    private String workoutId;
    private View view;
    private String editUrl;
    private MainApp application;

    /**
     * The view provides the activity through its context; the separate context is used only to
     * build the edit dialog.
     */
    WorkoutActionModeCallback(Realm realm, View view, Context context, String workoutId) {
        this.context = context;
        this.realm = realm;
        this.view = view;
        this.workoutId = workoutId;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // Returning false here cancels the action mode, so a null id shows no menu.
        if (workoutId == null) {
            return false;
        }
        actionMode.getMenuInflater().inflate(R.menu.workout_cab_menu, menu);
        // The view's context must be an AppCompatActivity, or this cast throws.
        MainApp application = (MainApp) ((AppCompatActivity) view.getContext()).getApplication();
        this.application = application;
        // Concatenates baseUrl, workoutShareSendPath and the workout id, then a trailing slash.
        this.editUrl = String.format("%s%s%s/",
                application.baseUrl, application.workoutShareSendPath, workoutId);
        String.format("%s?new", editUrl);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // False reports that the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // Each handled item runs its action and then ends the action mode; returning false for
        // other ids leaves them unhandled.
        switch (menuItem.getItemId()) {
            case R.id.workout_cab_delete:
                Log.i(TAG, workoutId);
                deleteWorkout();
                actionMode.finish();
                return true;
            case R.id.workout_cab_edit:
                Log.i(TAG, workoutId);
                editWorkout();
                actionMode.finish();
                return true;
            case R.id.workout_cab_start_workout:
                Log.i(TAG, workoutId);
                startWorkout();
                actionMode.finish();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {

    }

    /**
     * The deletion runs inside an explicit write transaction on the shared Realm.
     */
    private void deleteWorkout() {
        realm.beginTransaction();
        Workout.deleteByUid(realm, workoutId, false);
        realm.commitTransaction();
    }

    /**
     * Marks the workout active, then shows the workout tabs. The TabIndexHolder of 0 is what
     * WorkoutTabFragment's handler uses to move its pager to the first tab.
     */
    private void startWorkout() {
        Workout.setActiveWorkout(realm, workoutId);
        FragmentManager supportFragmentManager = ((AppCompatActivity) view.getContext()).getSupportFragmentManager();

        // An existing fragment under this tag is reused, so the tab pages keep their state.
        WorkoutTabFragment fragment =
                (WorkoutTabFragment) supportFragmentManager.findFragmentByTag("WorkoutTabFragment");
        if (fragment == null) fragment = new WorkoutTabFragment();
        EventBus.getDefault().postSticky(new TabIndexHolder(0));

        FragmentHelper.loadFragment(supportFragmentManager, fragment, "WorkoutTabFragment", false);
    }


    /**
     * Opens the workout dialog prefilled with the stored name and week count and updates the
     * workout when the positive button is pressed. A week count over 8 shows a snackbar and keeps
     * the dialog open; a non-blank trimmed name with a non-empty week count saves and dismisses;
     * anything else leaves the dialog open without a message.
     */
    private void editWorkout() {

        Workout workout = Workout.findByUid(realm, workoutId);
        final View createView = LayoutInflater.from(view.getContext())
                .inflate(R.layout.workout_new, null);
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
        builder.setTitle(R.string.workout_edit_title);
        builder.setCustomView(createView, 10, 10, 10, 10);
        builder.setPositiveButtonText(R.string.workout_list_add_btn);
        builder.onPositive((dialog, id) -> {
            EditText workoutName = dialog.findViewById(R.id.workout_new_name_input);
            EditText workoutWeeks = dialog.findViewById(R.id.workout_list_add_week);

            String weeks = workoutWeeks.getText().toString();
            // The count is compared as a double, so "9" gives 9.0 and is refused while "8" passes
            // and is then read by Integer.parseInt.
            if (!weeks.isEmpty() && Double.parseDouble(weeks) > 8) {
                Snackbar snackbar = Snackbar
                        .make(view, R.string.workout_weeks_max, Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(view.getResources().getColor(R.color.colorAccent));
                snackbar.setAction("Action", null);
                snackbar.show();
            } else if (!workoutName.getText().toString().trim().isEmpty() && !weeks.isEmpty()) {
                Workout.updateWorkout(realm, workoutId, workoutName.getText().toString().trim(), Integer.parseInt(weeks));
                dialog.dismiss();
            }
        });

        StyledAlertDialog dialog = builder.build();
        EditText workoutName = createView.findViewById(R.id.workout_new_name_input);
        TextView workoutWeeks = createView.findViewById(R.id.workout_list_add_week);

        // Fields are filled after build but before show, through createView, which is the view the
        // dialog hosts.
        workoutName.setText(workout.getName());
        workoutWeeks.setText(String.valueOf(workout.getWeeks()));

        dialog.show();
    }

}
