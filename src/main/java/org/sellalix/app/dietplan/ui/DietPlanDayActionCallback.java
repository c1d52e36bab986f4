package org.sellalix.app.dietplan.ui;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import io.realm.Realm;
import io.realm.RealmResults;

import org.sellalix.app.R;
import org.sellalix.app.data.plan.MealSchedule;

/**
 * Contextual action bar for one day of one plan week. Its only action removes that day's food
 * entries. dietPlanUid comes from the scheduler.
 */
class DietPlanDayActionCallback implements ActionMode.Callback {
    private View view;
    private Context context;
    private Realm realm;
    private String dietPlanUid;
    private Integer week;
    private Integer day;

    public DietPlanDayActionCallback(Realm realm, View view, Context context, String dietPlanUid, Integer week, Integer day) {
        this.context = context;
        this.realm = realm;
        this.dietPlanUid = dietPlanUid;
        this.week = week;
        this.day = day;
        this.view = view;
    }

    /**
     * Every removal for the day runs in one transaction, which commitTransaction() ends. After that,
     * the grid cell is relabelled no_meal.
     */
    private void deleteMealsForDay() {
        realm.beginTransaction();

        RealmResults<MealSchedule> schedules = MealSchedule.queryWeekSchedules(realm, this.dietPlanUid, this.week, this.day);

        for (MealSchedule schedule : schedules) {
            MealSchedule.removeDay(realm, schedule.getUid(), this.day);
        }

        realm.commitTransaction();

        // view is the long-pressed grid cell, so only that cell's label changes here.
        final TextView mealName = view.findViewById(R.id.diet_plan_scheduler_meal_name);

        mealName.setText(context.getString(R.string.no_meal));
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // With no plan id, the action mode is cancelled before any menu is shown.
        if (this.dietPlanUid == null) {
            return false;
        }

        MenuInflater inflater = mode.getMenuInflater();

        // Inflate a menu resource providing context menu items
        inflater.inflate(R.menu.diet_plan_scheduler_cab_menu, menu);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // false: the menu is not changed after it is created.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.diet_plan_scheduler_item_delete:
                deleteMealsForDay();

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
