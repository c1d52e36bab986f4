/*
 * Contextual action bar for one meal, with delete and edit actions. Delete removes the meal by uid
 * inside one Realm transaction. Edit opens a dialog filled with the meal's name and time range,
 * and saves through Meal.updateFields once the entries pass validation. Both actions close the
 * action mode as soon as they run, while the edit dialog stays up on its own.
 */
package org.sellalix.app.dietplan.ui;

import android.content.Context;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.google.android.material.snackbar.Snackbar;

import lib.dialog.styled.core.AlertDialogBuilder;
import lib.dialog.styled.core.StyledAlertDialog;
import lib.dialog.styled.core.header.DialogHeaderStyle;

import io.realm.Realm;

import java.util.Date;

import org.sellalix.app.R;
import org.sellalix.app.data.plan.Meal;

class MealActionCallback implements ActionMode.Callback {

    private static final String TAG = MealActionCallback.class.getSimpleName();
    private View view;
    private Context context;
    private Realm realm;
    /**
     * Both actions work on the meal with this uid, and a null uid stops the action mode from
     * starting.
     */
    private String mealId;

    public MealActionCallback(Realm realm, View view, Context context, String mealId) {
        this.context = context;
        this.realm = realm;
        this.view = view;
        this.mealId = mealId;
    }

    private void deleteMeal() {
        // The delete runs inside a transaction that commitTransaction() closes.
        realm.beginTransaction();

        Meal.deleteByUid(realm, mealId, false);

        realm.commitTransaction();
    }

    public void editMeal() {
        // The meal is read before the dialog is built, so its current name and time range can fill
        // the form.
        Meal meal = Meal.findByUid(realm, mealId);
        LayoutInflater inflater = LayoutInflater.from(view.getContext());

        // Inflate the custom layout/view
        View customView = inflater.inflate(R.layout.meal_new, null, false);

        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context);

        alertDialogBuilder
                .setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE)
                .setTitle(R.string.edit_meal)
                .setCustomView(customView, 10, 10, 10, 10)
                .setPositiveButtonText(R.string.workout_list_add_btn)
                .onPositive((dialog, which) ->  {
                    final EditText nameView = dialog.findViewById(R.id.meal_new_name_input);
                    final MaskedEditText timeRangeView = dialog.findViewById(R.id.meal_new_form_time_range_input);

                    // An empty name or a mask with nothing typed is an error before any parsing.
                    // getRawText gives the input without the mask characters.
                    boolean hasError = nameView.getText().toString().trim().isEmpty() ||
                            timeRangeView.getRawText().trim().isEmpty();

                    Date startDate = null;
                    Date endDate = null;

                    if (!hasError) {
                        // The masked text is split on the dash. The part before it gives the start
                        // time and the part after it gives the end time, and a null from
                        // parseTimeOfDay marks an error.
                        startDate = Meal.parseTimeOfDay(timeRangeView.getText().toString().trim().split("-")[0]);
                        endDate = Meal.parseTimeOfDay(timeRangeView.getText().toString().trim().split("-")[1]);

                        if (startDate == null || endDate == null) {
                            hasError = true;
                        }

                        // after() is strict, so equal start and end times pass, but a start later
                        // than the end is refused.
                        if (!hasError && startDate.after(endDate)) {
                            hasError = true;
                        }
                    }

                    if (!hasError) {
                        // This is reached only with both dates non-null and the start not after
                        // the end.
                        Meal.updateFields(realm, mealId, nameView.getText().toString().trim(),
                                startDate,
                                endDate);

                        dialog.dismiss();
                    } else {
                        // This path does not dismiss the dialog. The message is anchored to the
                        // view the action mode started from.
                        Snackbar msg = Snackbar.make(view, R.string.form_fields_error, Snackbar.LENGTH_LONG);
                        msg.getView().setBackgroundColor(view.getResources().getColor(R.color.colorAccent));
                        msg
                                .setAction("Action", null)
                                .show();
                    }
                });

        StyledAlertDialog alertDialog = alertDialogBuilder.build();

        // The fields are filled on the custom view after the build, and the positive handler reads
        // the same fields back through the dialog.
        final EditText nameView = customView.findViewById(R.id.meal_new_name_input);
        final MaskedEditText timeRangeView = customView.findViewById(R.id.meal_new_form_time_range_input);

        nameView.setText(meal.getName());
        timeRangeView.setText(meal.getTimeRange());

        alertDialog.show();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        if (this.mealId == null) {
            return false;
        }

        MenuInflater inflater = mode.getMenuInflater();

        // Inflate a menu resource providing context menu items
        inflater.inflate(R.menu.meal_cab_menu, menu);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.meal_cab_delete:

                Log.i(TAG, this.mealId);
                deleteMeal();
                mode.finish(); // Action picked, so close the CAB

                return true;

            case R.id.meal_cab_edit:

                Log.i(TAG, this.mealId);
                // editMeal only shows the dialog, so the action mode finishes while the dialog
                // stays up, and saving happens later in its positive handler.
                editMeal();
                mode.finish(); // Action picked, so close the CAB

                return true;

            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
