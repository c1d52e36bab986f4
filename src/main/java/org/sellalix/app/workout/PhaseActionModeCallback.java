/*
 * Contextual action bar for a long-pressed scheduler day. It offers a delete item only when the
 * day has a WeekWorkout. Deleting removes that day's entry in a Realm transaction, then relabels
 * the anchored grid cell as a rest day without waiting for the adapter to rebind.
 */
package org.sellalix.app.workout;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import io.realm.Realm;

import org.sellalix.app.R;
import org.sellalix.app.data.model.WeekWorkout;

/**
 * Action mode for one scheduler day. weekWorkoutUid is that day's WeekWorkout uid and is null on a rest
 * day.
 */
class PhaseActionModeCallback implements ActionMode.Callback {

    private Realm realm;
    private View anchorView;
    private Context context;
    private Integer day;
    private String weekWorkoutUid;

    public PhaseActionModeCallback(Realm realm, View anchorView, Context context, String weekWorkoutUid, Integer day) {
        this.context = context;
        this.realm = realm;
        this.weekWorkoutUid = weekWorkoutUid;
        this.day = day;
        this.anchorView = anchorView;
    }

    /**
     * WeekWorkout.removeDay runs between begin and commit because Realm writes need an open
     * transaction; the label change afterwards touches only the long-pressed cell's view.
     */
    private void deletePhase() {
        realm.beginTransaction();
        WeekWorkout.removeDay(realm, weekWorkoutUid, day);
        realm.commitTransaction();
        ((TextView) this.anchorView.findViewById(R.id.workout_scheduler_phase_name)).setText(context.getString(R.string.rest));
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.item_delete) {
            deletePhase();
            mode.finish();
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // nothing to delete on a rest day
        if (null == weekWorkoutUid) {
            // Returning false makes Android abort the action mode, so no bar appears for a rest
            // day.
            return false;
        }
        mode.getMenuInflater().inflate(R.menu.workout_scheduler_cab_menu, menu);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false leaves the menu exactly as inflated in onCreateActionMode.
        return false;
    }
}
