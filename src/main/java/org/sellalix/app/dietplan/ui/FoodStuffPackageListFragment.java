/*
 * Shows the packages of one meal, picked by the meal uid in the arguments, under a header that
 * sums up the meal and its diet plan. The fragment opens its own Realm in onCreate and closes it
 * in onDestroy, and the header, the package query and the adapter all use that instance. When
 * isEditable is true, the add button opens or reuses the food group list fragment for this meal,
 * and rows accept long-press actions. Otherwise the button is hidden and long presses do nothing.
 * The header and the empty notice are filled once, from the list as it stands when the view is
 * built.
 */
package org.sellalix.app.dietplan.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;

import org.sellalix.app.R;
import org.sellalix.app.data.plan.DietPlan;
import org.sellalix.app.data.plan.Meal;
import org.sellalix.app.data.plan.Meal2;
import org.sellalix.app.ui.FragmentHelper;
import org.sellalix.app.diet.FoodGroupListFragment;
import org.sellalix.app.util.AppUtils;

public class FoodStuffPackageListFragment extends Fragment {
    private static final String TAG = FoodStuffPackageListFragment.class.getSimpleName();
    /**
     * Bundle keys shared by newInstance and onCreate.
     */
    private static final String ARG_MEAL_UID = "ARG_PARAM_1";
    private static final String ARG_EDITABLE = "ARG_PARAM_2";
    private Realm realm;
    /**
     * Only the value 1 is set in this class, so the list is linear; a value above 1 would make it
     * a grid with that many columns.
     */
    private int columns = 1;

    /**
     * Without arguments, mealId stays null and isEditable stays true. In that case the add button
     * and the long-press actions are both enabled.
     */
    private String mealId = null;
    private Boolean isEditable = true;

    // Analytics
    private String screenName = "MealFoodStuffPackageList";

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param mealUid the meal uid.
     * @param isEditable whether packages can be added and deleted.
     * @return A new instance of fragment FoodStuffPackageListFragment.
     */
    public static FoodStuffPackageListFragment newInstance(String mealUid, Boolean isEditable) {
        // isEditable becomes the field of that name, which shows the add button and
        // enables long-press actions.
        FoodStuffPackageListFragment fragment = new FoodStuffPackageListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MEAL_UID, mealUid);
        args.putBoolean(ARG_EDITABLE, isEditable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.trackScreen(getActivity(), screenName);
    }

    /**
     * Fills the plan half of the header (name, weeks, meal count) and the meal half (name, package
     * count, time range) from the meal found by mealId. packageCount comes from the caller, so the
     * text shows the count at the time of the call. For example, 3 packages give "3 " plus the
     * food_stuff_package text, and 0 gives the empty_food_stuff_package text alone.
     */
    public void bindPackageSummary(View v, Integer packageCount) {
        TextView planNameView = v.findViewById(R.id.diet_plan_list_item_1);
        TextView planWeekView = v.findViewById(R.id.diet_plan_list_item_2);
        TextView planMealsView = v.findViewById(R.id.diet_plan_list_item_3);

        TextView mealNameView = v.findViewById(R.id.meal_list_item_1);
        TextView mealPackagesView = v.findViewById(R.id.meal_list_item_2);
        TextView mealTimeView = v.findViewById(R.id.meal_list_item_3);

        Meal thisMeal = Meal.findByUid(realm, mealId);
        Log.i(TAG, String.valueOf(thisMeal));
        DietPlan dietPlan = thisMeal.getDietPlan();
        Log.i(TAG, String.valueOf(dietPlan));
        planNameView.setText(dietPlan.getName());
        planWeekView.setText(String.format("%s %s", String.valueOf(dietPlan.getWeeks()), getString(R.string.week)));
        // countMeals is given the fragment's realm. A count of 0 shows the empty_meal text instead
        // of a number.
        long mealCount = dietPlan.countMeals(realm);
        if (mealCount > 0) {
            planMealsView.setText(String.format("%s %s", String.valueOf(mealCount), getString(R.string.meal)));
        } else {
            planMealsView.setText(String.format("%s", getString(R.string.empty_meal)));
        }

        mealNameView.setText(thisMeal.getName());
        if (packageCount > 0) {
            mealPackagesView.setText(String.format("%s %s", String.valueOf(packageCount), getString(R.string.food_stuff_package)));
        } else {
            mealPackagesView.setText(String.format("%s", getString(R.string.empty_food_stuff_package)));
        }
        mealTimeView.setText(thisMeal.getTimeRange());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mealId = getArguments().getString(ARG_MEAL_UID);
            // Arguments from newInstance always carry both keys. A bundle without the editable key
            // would give false here, not the field's default of true.
            isEditable = getArguments().getBoolean(ARG_EDITABLE);
        }

        // This instance has to stay open as long as the adapters built on it, which is why it is
        // closed only in onDestroy.
        this.realm = Realm.getDefaultInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Analytics

        AppUtils.trackScreen(getActivity(), screenName);
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.meal_food_stuff_package_list, container, false);

        // One query result serves the add button, the empty notice, the header count and the
        // adapter.
        OrderedRealmCollection<Meal2> packageList = Meal2.findMealsSorted(realm, mealId, false);

        FloatingActionButton fab = v.findViewById(R.id.meal_food_stuff_package_list_fab);
        if (isEditable) {
            fab.setOnClickListener(fabView -> {
                // Open category selection
                FragmentManager fragmentManager = ((AppCompatActivity) fabView.getContext())
                        .getSupportFragmentManager();
                FoodGroupListFragment foodGroupListFragment = (FoodGroupListFragment) fragmentManager.findFragmentByTag("FoodGroupListFragment-Meal");
                // A fragment already registered under this tag is reused as it is, so the meal and
                // last package uids reach FoodGroupListFragment only when it is first created.
                if (foodGroupListFragment == null) {
                    // Get last meal
                    String lastPackageUid = packageList.isEmpty() ? null : packageList.last().getUid();
                    foodGroupListFragment = FoodGroupListFragment.newInstance(mealId, lastPackageUid);
                }
                FragmentHelper.loadFragment(
                        fragmentManager,
                        foodGroupListFragment,
                        "FoodGroupListFragment-Meal",
                        false
                );
            });
        } else {
            // Hide meal add button
            fab.setVisibility(View.GONE);
        }

        // The notice text is set only when the list is empty at view creation.
        if (packageList.isEmpty()) {
            TextView emptyMsg = v.findViewById(R.id.meal_food_stuff_package_list_empty);
            emptyMsg.setText(R.string.meal_food_stuff_package_list_is_empty);
        }


        bindPackageSummary(v, packageList.size());


        // Set up the RecyclerView
        RecyclerView recyclerView = v.findViewById(R.id.meal_food_stuff_package_list_rv);
        Context context = recyclerView.getContext();
        // With columns at 1 or less, a LinearLayoutManager is used.
        if (this.columns <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, columns));
        }

        for (Meal2 item : packageList)
            Log.i(TAG, item.getUid() + item.getPosition());


        // isEditable doubles as showActions, so one flag controls both adding and deleting.
        recyclerView.setAdapter(new FoodStuffPackageAdapter(realm, packageList, isEditable));
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with getDefaultInstance in onCreate.
        realm.close();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
