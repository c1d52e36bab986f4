/*
 * Drives the contextual action bar opened for one workout phase, keyed by its uid.
 * onCreateActionMode refuses to start without an id and otherwise inflates the delete and edit
 * items. onActionItemClicked sends a pick either to deletePhase, which removes the phase inside
 * one Realm write transaction, or to editPhase, which shows a rename dialog. Either way the bar is
 * finished right after, and the dialog stays up after it. The Realm, anchor view and context come
 * from the caller and are used as given.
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

import com.google.android.material.snackbar.Snackbar;

import io.realm.Realm;

import lib.dialog.styled.core.AlertDialogBuilder;
import lib.dialog.styled.core.StyledAlertDialog;
import lib.dialog.styled.core.header.DialogHeaderStyle;

import org.sellalix.app.R;
import org.sellalix.app.data.model.WorkoutPhase;

/**
 * Contextual action bar for one phase. It either deletes the phase, with its exercises and
 * scheduled days, or opens a dialog that renames it.
 */
class WorkoutPhaseActionModeCallback implements ActionMode.Callback {

    private static final String TAG = WorkoutPhaseActionModeCallback.class.getSimpleName();
    /**
     * Used to inflate the dialog form and as the anchor for its error Snackbar.
     */
    private View view;
    /**
     * The dialog is built with this context, not with the view's.
     */
    private Context context;
    private Realm realm;
    private String phaseId;

    public WorkoutPhaseActionModeCallback(Realm realm, View view, Context context, String phaseId) {
        this.context = context;
        this.realm = realm;
        this.view = view;
        this.phaseId = phaseId;
    }

    private void deletePhase() {
        // WorkoutPhase.deleteByUid needs the transaction begun here.
        realm.beginTransaction();
        WorkoutPhase.deleteByUid(realm, phaseId, false);
        realm.commitTransaction();
    }

    public void editPhase() {
        // The phase must exist, because its name prefills the form.
        WorkoutPhase phase = WorkoutPhase.findByUid(realm, phaseId);
        View customView = LayoutInflater.from(view.getContext()).inflate(R.layout.workout_phase_new, null, false);

        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context);
        alertDialogBuilder.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
        alertDialogBuilder.setTitle(R.string.workout_phase_edit_title);
        alertDialogBuilder.setCustomView(customView, 10, 10, 10, 10);
        alertDialogBuilder.setPositiveButtonText(R.string.workout_list_add_btn);
        // The listener reads the field at click time, so it sees whatever the user typed over the
        // prefilled name.
        alertDialogBuilder.onPositive((dialog, which) -> {
            final EditText nameView = dialog.findViewById(R.id.workout_phase_new_name_input);
            // Only a non-empty name is saved and closes the dialog.
            if (!nameView.getText().toString().trim().isEmpty()) {
                // The trimmed text is saved, so "  Legs " becomes "Legs"; a name of only spaces
                // trims to empty and takes the error branch.
                WorkoutPhase.rename(realm, phaseId, nameView.getText().toString().trim());
                dialog.dismiss();
            } else {
                Snackbar msg = Snackbar.make(view, R.string.form_fields_error, Snackbar.LENGTH_LONG);
                msg.getView().setBackgroundColor(view.getResources().getColor(R.color.colorAccent));
                msg.setAction("Action", null).show();
            }
        });

        StyledAlertDialog alertDialog = alertDialogBuilder.build();
        final EditText nameView = customView.findViewById(R.id.workout_phase_new_name_input);
        // Prefilled after build and before show; the positive listener finds this same EditText
        // through the dialog.
        nameView.setText(phase.getName());
        alertDialog.show();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // With no phase id, the action mode is cancelled before any menu is shown.
        if (this.phaseId == null) {
            return false;
        }
        mode.getMenuInflater().inflate(R.menu.workout_phase_cab_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework the menu was not changed, so the items inflated at creation
        // stay as they are.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.workout_phase_cab_delete:
                Log.i(TAG, this.phaseId);
                deletePhase();
                mode.finish(); // Action picked, so close the CAB
                return true;
            case R.id.workout_phase_cab_edit:
                Log.i(TAG, this.phaseId);
                // The dialog is already showing when the bar finishes, so it is not closed by
                // this; the rename happens later in its listener.
                editPhase();
                mode.finish();
                return true;
            default:
                // Unknown items return false, so the click is not consumed here.
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
