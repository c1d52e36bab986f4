/*
 * Binds each DietPlan in a live Realm collection to a card with its name, week count and meal
 * count, and counts meals through the Realm passed in. A tap opens the meal tabs fragment and,
 * only when that fragment is new, posts the tapped plan as a sticky DaySelectedEvent. A long press
 * starts a contextual action mode for that plan. The Context used for strings is captured when a
 * view holder is created, and RecyclerView always creates a holder before binding it.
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

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmRecyclerViewAdapter;

import org.sellalix.app.R;
import org.sellalix.app.data.plan.DietPlan;
import org.sellalix.app.ui.FragmentHelper;
import org.greenrobot.eventbus.EventBus;

public class DietPlanListAdapter extends RealmRecyclerViewAdapter<DietPlan, DietPlanListAdapter.DietPlanViewHolder> {

    private Context context;
    private Realm realm;
    private static final String TAG = "DietPlanListAdapter";

    /**
     * The true flag turns on the library's auto-update, so changes to data reach the list without
     * manual notify calls.
     */
    DietPlanListAdapter(Realm realm, OrderedRealmCollection<DietPlan> data) {
        super(data, true);
        this.realm = realm;
    }


    /**
     * A meal count of 3 shows as 3 followed by the meal string, while 0 shows only the empty_meal
     * text.
     */
    private void bindItem(final DietPlanViewHolder holder, DietPlan item) {
        holder.nameView.setText(item.getName());
        holder.weekView.setText(String.format("%s %s", String.valueOf(item.getWeeks()), context.getString(R.string.week)));
        long mealCounts = item.countMeals(realm);
        if (mealCounts > 0) {
            holder.mealsView.setText(String.format("%s %s", String.valueOf(mealCounts), context.getString(R.string.meal)));
        } else {
            holder.mealsView.setText(String.format("%s", context.getString(R.string.empty_meal)));
        }
    }

    @Override
    public void onBindViewHolder(DietPlanListAdapter.DietPlanViewHolder holder, int position) {
        Log.i(TAG, "onBindViewHolder");

        final DietPlan item = getItem(position);

        if (item == null) {
            return;
        }

        bindItem(holder, item);

        Log.i(TAG, "addChangeListener");
    }

    @Override
    public DietPlanListAdapter.DietPlanViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        context = viewGroup.getContext();
        View itemView = LayoutInflater.from(this.context)
                .inflate(R.layout.diet_plan_list_item, viewGroup, false);

        return new DietPlanViewHolder(itemView);
    }


    public class DietPlanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final TextView nameView;
        final TextView weekView;
        final TextView mealsView;

        DietPlanViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);

            nameView = v.findViewById(R.id.diet_plan_list_item_1);
            weekView = v.findViewById(R.id.diet_plan_list_item_2);
            mealsView = v.findViewById(R.id.diet_plan_list_item_3);
        }

        @Override
        public void onClick(View v) {
            String currentPlanUid = getItem(getAdapterPosition()).getUid();
            Log.i("onClick", currentPlanUid);

            FragmentManager fragmentManager = ((AppCompatActivity) v.getContext()).getSupportFragmentManager();

            MealTabsFragment mealTabsFragment = (MealTabsFragment) fragmentManager.findFragmentByTag("MealTabFragment");

            // If the fragment already exists, no event is posted, so it keeps the plan from the
            // last sticky DaySelectedEvent.
            if (mealTabsFragment == null) {
                // A new fragment gets week 1 and no day for the tapped plan. The event is sticky,
                // so subscribers that register later still receive it.
                mealTabsFragment = new MealTabsFragment();
                EventBus
                        .getDefault()
                        .postSticky(new DaySelectedEvent(currentPlanUid, 1, null));
            }

            FragmentHelper.loadFragment(fragmentManager, mealTabsFragment, "MealTabFragment", false);
        }

        @Override
        public boolean onLongClick(View v) {
            DietPlan dietPlan = getItem(getAdapterPosition());

            Log.i(TAG, String.valueOf(dietPlan.getUid()));

            // The callback gets the adapter's Realm and captured Context together with the pressed
            // plan's uid.
            v.startActionMode(new DietPlanActionModeCallback(realm, v, context, dietPlan.getUid()));
            return true;
        }
    }
}
