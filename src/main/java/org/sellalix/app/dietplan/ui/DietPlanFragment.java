/*
 * Shows the active diet plan's header and a day slider that chooses which day's meals are listed.
 * onCreate opens the default Realm and onDestroy closes it; every query in between uses it.
 * onCreateView finds the active plan and falls back to an empty layout when there is none.
 * Otherwise it fills the name, week and meal-count header, sets up the seek bar and lists meals
 * for today's weekday in the current week. Moving the slider calls onProgressChanged, which reuses
 * the plan and the views saved by onCreateView to rebuild the label, the weekday name and the meal
 * list.
 */
package org.sellalix.app.dietplan.ui;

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

import io.realm.Realm;
import io.realm.RealmResults;

import org.sellalix.app.R;
import org.sellalix.app.data.plan.DietPlan;
import org.sellalix.app.data.plan.Meal;
import org.sellalix.app.data.plan.MealSchedule;
import org.sellalix.app.util.AppUtils;

public class DietPlanFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, AdapterView.OnItemClickListener {
    private static final String TAG = DietPlanFragment.class.getSimpleName();
    /**
     * Only set here, so the list always gets a LinearLayoutManager.
     */
    private int columnCount = 1;
    private Realm realm;
    private TextView dayLabelView;
    private TextView dayDateView;
    private TextView mealNameView;
    private DietPlan dietPlan;
    private RecyclerView mealListView;
    /**
     * The same screen name is reported from both onCreateView and onResume.
     */
    private String screenName = "MyDietPlan";

    public DietPlanFragment() {

    }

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
        int currentDay;
        // Progress is zero-based and days are one-based, so progress 0 means day 1 and progress 6
        // means day 7. Changes not made by the user are pulled back to the plan's current day.
        if (fromUser) {
            currentDay = progress + 1;
        } else {
            currentDay = dietPlan.getCurrentDay();
            seekBar.setProgress(currentDay - 1);
        }

        String currentDayFa = AppUtils.toPersianDigits(String.valueOf(currentDay));
        dayLabelView.setText(String.format("%s %s", getResources().getString(R.string.day), currentDayFa));
        // The weekday comes from the plan's start date and the zero-based day index. The same
        // value keys the meal summary and the meal-id lookups below.
        dayDateView.setText(AppUtils.persianWeekdayName(AppUtils.getWeekdayOffset(dietPlan.getStartDate(), currentDay - 1)));

        // A null summary means no meals for that week and weekday. meals then stays null and the
        // adapter below gets a null collection, which shows an empty list.
        String mealText = MealSchedule.buildMealSummary(realm, dietPlan.getUid(), dietPlan.getWeekForDay(currentDay), AppUtils.getWeekdayOffset(dietPlan.getStartDate(), currentDay - 1));
        String[] mealUids;
        RealmResults<Meal> meals = null;

        if (mealText != null) {
            mealNameView.setText(mealText);
            mealUids = MealSchedule.getMealUids(realm, dietPlan.getUid(), dietPlan.getWeekForDay(currentDay), AppUtils.getWeekdayOffset(dietPlan.getStartDate(), currentDay - 1));
            meals = Meal.queryByUids(realm, mealUids);

            mealNameView.setText(mealText);
        } else {
            mealNameView.setText(R.string.no_meal);
        }
        // Called once from onCreateView before the list exists
        if (mealListView != null) {
            // A new adapter replaces the old one each time, so the list always matches the day
            // just picked.
            mealListView.setAdapter(new MealListAdapter(realm, meals, false));
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        AppUtils.trackScreen(getActivity(), screenName);
        dietPlan = DietPlan.findActive(realm);
        View view;

        // With no active plan the empty layout is returned before any view field is set or any
        // seek bar listener is attached.
        if (dietPlan == null) {
            view = inflater.inflate(R.layout.fragment_my_diet_plan_empty, container, false);
            return view;
        }

        view = inflater.inflate(R.layout.fragment_my_diet_plan, container, false);
        dayDateView = view.findViewById(R.id.diet_plan_scheduler_meal_day);
        mealNameView = view.findViewById(R.id.diet_plan_scheduler_meal_name);


        TextView name = view.findViewById(R.id.diet_plan_list_item_1);
        TextView week = view.findViewById(R.id.diet_plan_list_item_2);
        TextView mealsView = view.findViewById(R.id.diet_plan_list_item_3);

        name.setText(dietPlan.getName());
        week.setText(String.format("%s %s", String.valueOf(dietPlan.getWeeks()), getString(R.string.week)));

        long countMeal = dietPlan.countMeals(realm);
        if (countMeal > 0) {
            mealsView.setText(String.format("%s %s", String.valueOf(countMeal), getString(R.string.meal)));
        } else {
            mealsView.setText(String.format("%s", getString(R.string.no_meal)));
        }

        dayLabelView = view.findViewById(R.id.diet_plan_scheduler_seekbar_label);

        SeekBar daySeek = view.findViewById(R.id.diet_plan_scheduler_seekbar);
        // Progress runs from 0 to totalDays - 1, one step per day, so a 28-day plan gets a maximum
        // of 27.
        daySeek.setMax(dietPlan.getTotalDays() - 1);
        daySeek.setOnSeekBarChangeListener(this);
        // The listener is attached first, so this call can run onProgressChanged with fromUser
        // false. At that point mealListView is still null, which is why that method guards its
        // adapter step.
        daySeek.setProgress(dietPlan.getCurrentDay() - 1);
        dayLabelView.setText(String.format("%s %s", getResources().getString(R.string.day), AppUtils.toPersianDigits(String.valueOf(dietPlan.getCurrentDay()))));
        // The initial weekday name uses today's weekday, while slider moves compute it from the
        // start date and the chosen day.
        dayDateView.setText(AppUtils.persianWeekdayName(AppUtils.getTodayWeekday()));

        mealListView = view.findViewById(R.id.diet_plan_meal_list_rv);
        Context context = mealListView.getContext();
        if (columnCount <= 1) {
            mealListView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            mealListView.setLayoutManager(new GridLayoutManager(context, columnCount));
        }

        // The first list is keyed by the current week and today's weekday. When no summary exists,
        // the meal-name view keeps its layout text and the adapter gets null.
        String currentDayMealText = MealSchedule.buildMealSummary(realm, dietPlan.getUid(), dietPlan.getCurrentWeek(), AppUtils.getTodayWeekday());
        String[] mealUids;
        RealmResults<Meal> meals = null;

        if (currentDayMealText != null) {
            mealUids = MealSchedule.getMealUids(realm, dietPlan.getUid(), dietPlan.getCurrentWeek(), AppUtils.getTodayWeekday());
            meals = Meal.queryByUids(realm, mealUids);
            mealNameView.setText(currentDayMealText);
        }

        mealListView.setAdapter(new MealListAdapter(realm, meals, false));

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the realm opened in onCreate. Adapters built on it must not be used afterwards.
        realm.close();
    }
}
