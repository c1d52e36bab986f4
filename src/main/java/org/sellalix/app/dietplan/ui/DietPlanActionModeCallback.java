/*
 * Runs the contextual action bar for one diet plan, offering delete, edit and start on the plan
 * whose id the caller passes in. onCreateActionMode refuses to open when that id is null;
 * otherwise it inflates the menu and builds a share address from the application's base URL, share
 * path and plan id. onActionItemClicked hands each menu item to a private helper and then finishes
 * the mode. All helpers work on the Realm handed to the constructor, which is never opened or
 * closed here, so it must stay open while the bar can still fire actions.
 */
package org.sellalix.app.dietplan.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;

import lib.dialog.styled.core.AlertDialogBuilder;
import lib.dialog.styled.core.StyledAlertDialog;
import lib.dialog.styled.core.header.DialogHeaderStyle;

import io.realm.Realm;

import org.sellalix.app.MainApp;
import org.sellalix.app.R;
import org.sellalix.app.data.plan.DietPlan;
import org.sellalix.app.ui.FragmentHelper;
import org.greenrobot.eventbus.EventBus;

class DietPlanActionModeCallback implements ActionMode.Callback {

    private static final String TAG = DietPlanActionModeCallback.class.getSimpleName();

    private MainApp mainApp;
    private Context context;
    private String planId;
    private View anchorView;
    private Realm realm;
    private String planUrl;

    /**
     * anchorContext is kept for building the edit dialog, while anchorView's own context is what
     * gets cast to AppCompatActivity for the fragment manager and the application object.
     */
    DietPlanActionModeCallback(Realm realm, View anchorView, Context anchorContext, String planId) {
        this.context = anchorContext;
        this.realm = realm;
        this.anchorView = anchorView;
        this.planId = planId;
    }

    // Called when the action mode is created; startActionMode() was called
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning false cancels the action mode, so no bar appears for an item without a plan
        // id.
        if (planId == null) {
            return false;
        }

        // Inflate a menu resource providing context menu items
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.diet_plan_cab_menu, menu);
        // Throws ClassCastException if the anchor view was inflated with a context that is not an
        // AppCompatActivity.
        mainApp = (MainApp) ((AppCompatActivity) anchorView.getContext()).getApplication();
        // The three parts are joined with nothing in between and end in a slash, so base "B", path
        // "P" and plan id "42" give "BP42/".
        planUrl = String.format("%s%s%s/", mainApp.baseUrl, mainApp.dietShareSendPath, planId);
        String.format("%s?new", planUrl);
        return true;
    }

    // Called each time the action mode is shown. Always called after onCreateActionMode, but
    // may be called multiple times if the mode is invalidated.
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false; // Return false if nothing is done
    }

    private void deletePlan() {
        // The delete runs inside its own begin/commit pair, so it must not be called while a
        // transaction on this realm is already open.
        realm.beginTransaction();
        DietPlan.deleteDietPlan(realm, planId, false);
        realm.commitTransaction();
    }

    @SuppressWarnings("ConstantConditions")
    private void startPlan() {
        DietPlan.setActivePlan(realm, planId);

        AppCompatActivity activity = (AppCompatActivity) anchorView.getContext();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Reuses the tabs fragment already registered under this tag and only creates one when
        // none is found. The same tag is passed to loadFragment, so the next lookup finds it.
        DietPlanTabsFragment fragment = (DietPlanTabsFragment) fragmentManager.findFragmentByTag("DietPlanTabFragment");
        if (fragment == null) {
            fragment = new DietPlanTabsFragment();
        }

        // The page-0 event is posted before the fragment is loaded.
        EventBus.getDefault().post(new PageSelectEvent(0));
        FragmentHelper.loadFragment(fragmentManager, fragment, "DietPlanTabFragment", false);
    }

    private void editPlan() {
        DietPlan plan = DietPlan.findByUid(realm, planId);
        // Inflated with no parent, so the layout's root parameters are ignored. The dialog's
        // custom view supplies the placement instead.
        @SuppressLint("InflateParams") View newDietPlanView = LayoutInflater.from(anchorView.getContext()).inflate(R.layout.diet_plan_new, null);
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context);
        alertDialogBuilder.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
        alertDialogBuilder.setTitle(R.string.edit_diet_plan);
        alertDialogBuilder.setCustomView(newDietPlanView, 10, 10, 10, 10);
        alertDialogBuilder.setPositiveButtonText(R.string.workout_list_add_btn);
        // The fields are read back from the dialog at press time. dismiss is only called once a
        // save has happened.
        alertDialogBuilder.onPositive((dialog, which) -> {
            EditText name = dialog.findViewById(R.id.diet_plan_new_name_input);
            EditText week = dialog.findViewById(R.id.diet_plan_list_add_week);
            // More than 8 weeks is refused with a snackbar, so "9" is rejected and "8" is
            // accepted.
            // Read as a double, so digits too many for an int are refused too.
            if ((!week.getText().toString().isEmpty() && (Double.parseDouble(week.getText().toString()) > 8))) {
                Snackbar snackBar = Snackbar.make(anchorView, R.string.diet_plan_weeks_max, Snackbar.LENGTH_LONG);
                snackBar.getView().setBackgroundColor(anchorView.getResources().getColor(R.color.colorAccent));
                snackBar.setAction("Action", null);
                snackBar.show();
            } else {
                // A blank name or an empty week field saves nothing, and dismiss is not called.
                if (!name.getText().toString().trim().isEmpty() && !week.getText().toString().isEmpty()) {
                    DietPlan.updatePlan(realm, planId, name.getText().toString().trim(), Integer.parseInt(week.getText().toString()));
                    dialog.dismiss();
                }
            }
        });
        StyledAlertDialog editPlanDialog = alertDialogBuilder.build();
        // The fields are filled from the stored plan after build and before show, so the dialog
        // opens with the current name and week count.
        EditText planName = newDietPlanView.findViewById(R.id.diet_plan_new_name_input);
        EditText planWeek = newDietPlanView.findViewById(R.id.diet_plan_list_add_week);
        planName.setText(plan.getName());
        planWeek.setText(String.valueOf(plan.getWeeks()));
        editPlanDialog.show();
    }

    // Called when the user selects a contextual menu item
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Each known action logs the plan id, runs its helper and then finishes the mode. The edit
        // dialog stays open after the bar closes because it is shown independently.
        switch (item.getItemId()) {
            case R.id.diet_plan_cab_delete:
                Log.i(TAG, planId);
                deletePlan();

                mode.finish(); // Action picked, so close the CAB
                return true;
            case R.id.diet_plan_cab_edit:
                Log.i(TAG, planId);
                editPlan();

                mode.finish(); // Action picked, so close the CAB
                return true;
            case R.id.diet_plan_cab_start_plan:
                Log.i(TAG, planId);
                startPlan();

                mode.finish(); // Action picked, so close the CAB
                return true;
            // Unknown item ids return false, so the click is reported as not handled.
            default:
                return false;
        }
    }

    // Called when the user exits the action mode
    @Override
    public void onDestroyActionMode(ActionMode mode) {

    }
}
