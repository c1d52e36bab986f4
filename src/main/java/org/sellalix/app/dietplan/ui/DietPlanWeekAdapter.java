/*
 * Gives the scheduler grid seven cells, one for each weekday label. Each cell shows
 * MealSchedule.buildMealSummary for that day of the current week, or the no_meal text when the
 * summary is null. setCurrentWeek changes the week, and the change shows on the next redraw.
 */
package org.sellalix.app.dietplan.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.realm.Realm;

import org.sellalix.app.R;
import org.sellalix.app.data.plan.DietPlan;
import org.sellalix.app.data.plan.MealSchedule;

public class DietPlanWeekAdapter extends BaseAdapter {
    private static final String TAG = DietPlanWeekAdapter.class.getSimpleName();
    private Integer currentWeek = 1;
    private Context context;
    private Realm realm;
    private DietPlan dietPlan;

    private static final String weekDayNames[] = {
            "شنبه",
            "یکشنبه",
            "دوشنبه",
            "سه شنبه",
            "چهارشنبه",
            "پنج شنبه",
            "جمعه",
    };

    public DietPlanWeekAdapter(DietPlan dietPlan, Context context, Realm realm) {
        this.dietPlan = dietPlan;
        this.context = context;
        this.realm = realm;
    }

    @Override
    public int getCount() {
        // The count is fixed at the seven labels of weekDayNames, and position i is day i + 1 in
        // the schedule queries.
        return 7;
    }

    @Override
    public String getItem(int i) {
        return this.weekDayNames[i];
    }

    @Override
    public long getItemId(int i) {
        // Every cell shares id 0, and the scheduler's listeners go by position instead.
        return 0;
    }

    public void setCurrentWeek(Integer currentWeek) {
        this.currentWeek = currentWeek;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        Log.i(TAG, currentWeek + " " + i);

        if (view == null) {
            // Recycled views are reused, and both text fields are rewritten below, so no stale
            // text remains.
            view = LayoutInflater.from(context).inflate(R.layout.diet_plan_week_adapter_item, parent, false);
        }


        TextView mealName = view.findViewById(R.id.diet_plan_scheduler_meal_name);
        TextView mealDay = view.findViewById(R.id.diet_plan_scheduler_meal_day);

        // For example, cell 0 in week 2 asks for day 1 of week 2.
        String mealSummary = MealSchedule.buildMealSummary(realm, dietPlan.getUid(), currentWeek, i + 1);

        mealDay.setText(getItem(i));
        if (mealSummary != null) {
            mealName.setText(mealSummary);
        } else {
            mealName.setText(context.getString(R.string.no_meal));
        }

        return view;
    }
}
