/*
 * Lists the active meals of one diet plan and lets the user add a meal through a dialog. The plan
 * uid, week and day arrive through a sticky DaySelectedEvent on the default EventBus. Registration
 * happens in onCreateView, so a sticky event that was already posted reaches onMessageEvent before
 * the meal query runs. The Realm opened in onCreate serves the summary header, the query, the
 * limit check, meal creation and the adapter, and it is closed in onDestroy. The bus is
 * unregistered in onStop.
 */
package org.sellalix.app.dietplan.ui;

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

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import lib.dialog.styled.core.AlertDialogBuilder;
import lib.dialog.styled.core.header.DialogHeaderStyle;

import io.sentry.Sentry;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;

import java.util.Date;

import org.sellalix.app.R;
import org.sellalix.app.data.plan.DietPlan;
import org.sellalix.app.data.plan.Meal;
import org.sellalix.app.util.AppUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MealListFragment extends Fragment {
    private static final String TAG = MealListFragment.class.getSimpleName();
    private Realm realm;

    private String dietPlanUid;
    /**
     * Week and day are only logged in this class; the meal query uses the plan uid alone.
     */
    private Integer week;
    private Integer day;

    // Analytics
    private String screenName = "MealList";

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.trackScreen(getActivity(), screenName);
    }

    /**
     * Fills the header from the plan found by dietPlanUid: its name, its weeks followed by the
     * week label, and either its meal count with the meal label or, when the count is 0, the
     * empty_meal text. It is called once when the view is built and again after each meal is
     * created, so the count includes new meals.
     */
    public void bindMealSummary(View v) {
        TextView nameView = v.findViewById(R.id.diet_plan_list_item_1);
        TextView weekView = v.findViewById(R.id.diet_plan_list_item_2);
        TextView mealsView = v.findViewById(R.id.diet_plan_list_item_3);

        // The same plan uid serves here and in the meal query. A missing plan is not
        // handled.
        DietPlan dietPlan = DietPlan.findByUid(realm, dietPlanUid);
        nameView.setText(dietPlan.getName());
        weekView.setText(String.format("%s %s", String.valueOf(dietPlan.getWeeks()), getString(R.string.week)));
        long mealCount = dietPlan.countMeals(realm);
        if (mealCount > 0) {
            mealsView.setText(String.format("%s %s", String.valueOf(mealCount), getString(R.string.meal)));
        } else {
            mealsView.setText(String.format("%s", getString(R.string.empty_meal)));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = Realm.getDefaultInstance();
    }


    /**
     * Because the subscription is sticky, the last posted event is delivered on registration as
     * well as on later posts. MAIN runs the handler on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DaySelectedEvent event) {
        Log.i(TAG, String.valueOf(event));
        this.dietPlanUid = event.planId;
        this.week = event.week;
        this.day = event.day;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Registering here on the main thread delivers a stored sticky event at once, so the
        // fields read below already hold its values.
        EventBus.getDefault().register(this);

        // Analytics
        AppUtils.trackScreen(getActivity(), screenName);

        Log.i(TAG, String.format("%s, %s, %s", dietPlanUid, week, day));


        View v = inflater.inflate(R.layout.meal_list, container, false);
        // If no event has arrived yet, dietPlanUid is still null at this point.
        OrderedRealmCollection<Meal> mealList = Meal.queryActiveByDietPlan(realm, dietPlanUid, false);

        FloatingActionButton fab = v.findViewById(R.id.meal_list_fab);
        // Each tap inflates a new form, so a dialog never shows values left over from an earlier
        // one.
        fab.setOnClickListener(fabView -> {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(fabView.getContext());
            firebaseAnalytics.logEvent("user_want_to_create_meal", null);

            View view = inflater.inflate(R.layout.meal_new, container, false);
            AlertDialogBuilder builder = new AlertDialogBuilder(fabView.getContext());
            builder.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
            builder.setTitle(R.string.register_new_meal);
            builder.setCustomView(view, 10, 10, 10, 10);
            builder.setPositiveButtonText(R.string.register);
            builder.onPositive((dialog, which) -> {
                EditText mealName = dialog.findViewById(R.id.meal_new_name_input);
                MaskedEditText mealRange = dialog.findViewById(R.id.meal_new_form_time_range_input);
                // Taken from the fragment's layout, not from the dialog, so creating a meal can
                // hide the list's empty notice.
                TextView emptyMsg = v.findViewById(R.id.meal_list_empty);

                Boolean hasMissingField = false;
                Date startTime = null;
                Date endTime = null;

                // getRawText is the typed input without the mask characters, so an untouched time
                // field counts as empty.
                if (mealName.getText().toString().trim().isEmpty() ||
                        mealRange.getRawText().trim().isEmpty()
                ) {
                    hasMissingField = true;
                } else {
                    // The masked text is split at "-". For "08:00-09:30", the first piece is the
                    // start and the second is the end, and each is parsed by Meal.parseTimeOfDay.
                    // A null from either parse marks the form as incomplete.
                    startTime = Meal.parseTimeOfDay(mealRange.getText().toString().trim().split("-")[0]);
                    endTime = Meal.parseTimeOfDay(mealRange.getText().toString().trim().split("-")[1]);
                    if (startTime == null || endTime == null) {
                        hasMissingField = true;
                    }
                    // A start after the end is rejected. Equal times pass, because after() is then
                    // false.
                    if (!hasMissingField && startTime.after(endTime)) {
                        hasMissingField = true;
                    }
                }
                // This limit check takes precedence over form errors. Once the active meals reach
                // Meal.MAX_MEALS, nothing is created whatever the input.
                if (Meal.countActive(realm, dietPlanUid, false) >= Meal.MAX_MEALS) {
                    Snackbar snackBar = Snackbar.make(fabView, R.string.meal_max_limitation, Snackbar.LENGTH_LONG);
                    snackBar.getView().setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    snackBar.setAction("Action", null).show();
                    Sentry.capture("Reached maximum objects");
                } else if (!hasMissingField) {
                    // The dialog is dismissed only on this path, so after either error message it
                    // stays open and keeps the input.
                    Meal.create(
                            realm,
                            dietPlanUid,
                            mealName.getText().toString().trim(),
                            startTime,
                            endTime
                    );
                    // Remove empty notice
                    emptyMsg.setVisibility(View.GONE);
                    // Update plan summary
                    bindMealSummary(v);

                    // Analytics
                    firebaseAnalytics.logEvent("user_created_meal", null);
                    dialog.dismiss();

                } else {
                    // Show error message

                    Snackbar snackBar = Snackbar.make(fabView, R.string.form_fields_error, Snackbar.LENGTH_LONG);
                    snackBar.getView().setBackgroundColor(fabView.getResources().getColor(R.color.colorAccent));
                    snackBar.setAction("Action", null).show();
                }
            });
            builder.build().show();
        });

        // The notice text is set only when the list is empty at view creation. It is hidden again
        // after the first meal is created from the dialog.
        if (mealList.isEmpty()) {
            TextView emptyMsg = v.findViewById(R.id.meal_list_empty);
            emptyMsg.setText(R.string.meal_list_is_empty);
        }


        bindMealSummary(v);

        // Set up the RecyclerView
        RecyclerView recyclerView = v.findViewById(R.id.meal_list_rv);
        Context context = recyclerView.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new MealListAdapter(realm, mealList, true));
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    @Override
    public void onStop() {
        // Pairs with the register call in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
