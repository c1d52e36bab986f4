/*
 * Lists meals from a live Realm collection. A tap either schedules the meal into a selected day or
 * opens its food-stuff packages. While attached to a RecyclerView, the adapter is registered on
 * the default EventBus and receives the sticky DaySelectedEvent, keeping its plan id, week and
 * day; a non-null day switches taps into scheduling mode. After scheduling, a tap posts a sticky
 * event with a null day, which returns taps to opening packages, and moves the meal pager to page
 * 1. A long press starts a MealActionCallback action mode only when isEditable is true.
 */
package org.sellalix.app.dietplan.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmRecyclerViewAdapter;

import org.sellalix.app.R;
import org.sellalix.app.data.plan.Meal;
import org.sellalix.app.data.plan.Meal2;
import org.sellalix.app.data.plan.MealSchedule;
import org.sellalix.app.ui.FragmentHelper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MealListAdapter extends RealmRecyclerViewAdapter<Meal, MealListAdapter.MealViewHolder> {
    private static final String TAG = "MealListAdapter";
    private Realm realm;
    /**
     * Controls whether a long press opens the action bar, and is passed on to the package list
     * fragment.
     */
    private Boolean isEditable;
    /**
     * Captured in onCreateViewHolder, which always runs before binding. onBindViewHolder and the
     * action callback read it from there.
     */
    private Context context;
    private String dietPlanUid;
    private Integer week;
    private Integer currentDay;

    MealListAdapter(Realm realm, OrderedRealmCollection<Meal> meals, Boolean isEditable) {
        // true turns on auto-update, so the list refreshes itself when the underlying Realm
        // results change.
        super(meals, true);
        this.realm = realm;
        this.isEditable = isEditable;

    }

    @Override
    public void onBindViewHolder(final MealViewHolder holder, int position) {
        final Meal meal = getItem(position);
        if (meal == null) {
            return;
        }
        holder.titleView.setText(meal.getName());
        // For example, a count of 3 shows "3" followed by the package label, and 0 shows the
        // empty-package text instead.
        long countPackage = Meal2.countByMealUid(realm, meal.getUid(), Boolean.FALSE);
        if (countPackage > 0) {
            holder.packageCountView.setText(String.format("%s %s", String.valueOf(countPackage), context.getString(R.string.food_stuff_package)));
        } else {
            holder.packageCountView.setText(String.format("%s", context.getString(R.string.empty_food_stuff_package)));
        }
        holder.summaryView.setText(meal.getTimeRange());
    }

    @Override
    public MealViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.meal_list_item, viewGroup, false);
        return new MealViewHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Registration on attach and unregistration on detach pair up. Because the subscription is
        // sticky, the last posted DaySelectedEvent is delivered right when the adapter registers.
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread, the same thread that handles clicks, so the click handler sees the
     * stored values without extra locking.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DaySelectedEvent event) {
        this.dietPlanUid = event.planId;
        this.week = event.week;
        this.currentDay = event.day;

        Log.i(TAG, "currentDay: " + currentDay);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        EventBus.getDefault().unregister(this);
    }

    public class MealViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {
        final TextView titleView;
        final TextView packageCountView;
        final TextView summaryView;

        MealViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            titleView = itemView.findViewById(R.id.meal_list_item_1);
            packageCountView = itemView.findViewById(R.id.meal_list_item_2);
            summaryView = itemView.findViewById(R.id.meal_list_item_3);
        }

        @Override
        public void onClick(View v) {
            Log.i(TAG, String.format("%s, %s, %s", dietPlanUid, week, currentDay));

            AppCompatActivity activity = (AppCompatActivity) v.getContext();
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FoodStuffPackageListFragment fragment;

            Meal meal = getItem(getAdapterPosition());

            Log.i(TAG, meal.getUid());
            // A non-null day means a day was picked for scheduling; otherwise the tap opens the
            // meal's packages.
            if (currentDay != null) {
                // The existence check keeps the same meal from being added twice to one week and
                // day. The snackbar only appears when an entry was actually added.
                boolean exists = MealSchedule.existsForDay(realm, meal.getUid(), week, currentDay);
                Log.i(TAG, String.valueOf(exists));
                if (!exists) {
                    MealSchedule.addMealEntry(realm, meal.getUid(), week, currentDay);
                    Snackbar snackBar = Snackbar.make(v, R.string.meal_added_to_the_day, Snackbar.LENGTH_LONG);
                    snackBar.getView().setBackgroundColor(v.getResources().getColor(R.color.colorSnackBarMessage));
                    snackBar.setAction("Action", null);
                    snackBar.show();
                }

                // Posted sticky like the selection, so every adapter, this one and those of the
                // rebuilt pages included, receives this event and clears its currentDay. Later
                // clicks then open packages instead of scheduling again.
                EventBus.getDefault().postSticky(new DaySelectedEvent(dietPlanUid, 1, null));
                ViewPager viewPager = activity.findViewById(R.id.meal_viewpager);
                TabLayout tabLayout = activity.findViewById(R.id.meal_tabs);

                // When the activity holds no meal tab layout, the pager is not switched. Otherwise
                // the tabs are re-linked and page 1 is selected.
                if (tabLayout != null) {
                    tabLayout.setupWithViewPager(viewPager);
                    viewPager.setCurrentItem(1);
                }
            } else {
                // A package list already registered under the tag is reused. Otherwise one is
                // created for this meal with the adapter's edit flag.
                fragment = (FoodStuffPackageListFragment) fragmentManager.findFragmentByTag("MealFoodStuffPackageListFragment");
                if (fragment == null) {
                    fragment = FoodStuffPackageListFragment.newInstance(meal.getUid(), isEditable);
                }
                FragmentHelper.loadFragment(fragmentManager, fragment, "MealFoodStuffPackageListFragment", false);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true even when editing is off still consumes the long press, so a click
            // does not follow it.
            if (!isEditable) {
                return true;
            }

            Meal meal = getItem(getAdapterPosition());
            Log.i(TAG, String.valueOf(meal.getUid()));

            v.startActionMode(new MealActionCallback(realm, v, context, meal.getUid()));
            return true;
        }
    }
}
