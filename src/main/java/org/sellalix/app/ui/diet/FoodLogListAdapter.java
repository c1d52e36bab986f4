/*
 * Shows food log entries from a live Realm collection, one row per log with its day, time, amount
 * and energy. getItemViewType returns TYPE_LAST_ACTIVITY for every position, so onCreateViewHolder
 * builds a LastActivityViewHolder for each row and onBindViewHolder fills it from the log at that
 * position. Each holder registers itself as its row's click listener through BaseViewHolder.
 * Stable ids are turned on, using whatever ids the Realm adapter superclass reports.
 */
package org.sellalix.app.ui.diet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import org.sellalix.app.R;
import org.sellalix.app.model.FoodLog;

public class FoodLogListAdapter extends RealmRecyclerViewAdapter<FoodLog, FoodLogListAdapter.BaseViewHolder> {

    public FoodLogListAdapter(OrderedRealmCollection<FoodLog> foodLogs) {
        // true turns on auto-update, so inserts, deletions and changes in the collection refresh
        // the list.
        super(foodLogs, true);
        // getItemId below delegates to the superclass, so its ids are the ones reported as stable.
        setHasStableIds(true);
    }

    @Override
    public FoodLog getItem(final int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int index) {
        return super.getItemId(index);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isDefaultType(position)) {
        }
        // Every position gets this type, whatever isDefaultType returns.
        return TYPE_LAST_ACTIVITY;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        if (holder instanceof LastActivityViewHolder) {
            final FoodLog foodLog = getItem(position);
            final LastActivityViewHolder lastActivityViewHolder = (LastActivityViewHolder) holder;
            // The holder takes the row even when it is null, so a recycled holder never keeps an
            // earlier food log.
            lastActivityViewHolder.foodLog = foodLog;
            if (foodLog == null) {
                return;
            }
            lastActivityViewHolder.dateView.setText(foodLog.getDayText());
            lastActivityViewHolder.timeView.setText(foodLog.getTimeText());
            lastActivityViewHolder.amountView.setText(String.valueOf(foodLog.getAmount()));
            // Formatted with one decimal in the default locale, so 12.34 shows as "12.3".
            lastActivityViewHolder.energyView.setText(String.format("%.1f", foodLog.getEnergy()));
        } else if (holder instanceof PlaceholderViewHolder) {
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        if (type == TYPE_LAST_ACTIVITY) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.food_stuff_tracker_last_activity_item, viewGroup, false);
            return new LastActivityViewHolder(view);
        } else if (type == TYPE_SNAPSHOT) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.food_stuff_tracker_last_activity_item, viewGroup, false);
            return new PlaceholderViewHolder(view);
        }
        // Any type other than the two constants throws, so a new row type needs its own branch
        // here.
        throw new RuntimeException("there is no type that matches the type " + type + " + make sure your using types correctly");
    }

    private boolean isDefaultType(int type) {
        // Only 0, the value of TYPE_SNAPSHOT, counts as the default type.
        if (type == 0) {
            return true;
        }
        return false;
    }

    /**
     * onCreateViewHolder branches on these two values and getItemViewType reports them.
     */
    private static final int TYPE_SNAPSHOT = 0;
    private static final int TYPE_LAST_ACTIVITY = 1;

    // Base ViewHolder class, to setup OnlyOne click listener to call the click feature of it's own.
    abstract class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        BaseViewHolder(View itemView) {
            super(itemView);
            // Every subclass is wired to its own onClick here, and the base onClick does nothing.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }

    class PlaceholderViewHolder extends BaseViewHolder {
        PlaceholderViewHolder(View itemView) {
            super(itemView);
        }
    }

    class LastActivityViewHolder extends BaseViewHolder {
        /**
         * Set on each bind, including to null, so it always holds the log last bound to this row.
         */
        public FoodLog foodLog;
        private final TextView dateView;
        private final TextView timeView;
        private final TextView amountView;
        private final TextView energyView;

        LastActivityViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            dateView = itemView.findViewById(R.id.food_stuff_tracker_last_activity_date);
            timeView = itemView.findViewById(R.id.food_stuff_tracker_last_activity_time);
            amountView = itemView.findViewById(R.id.food_stuff_tracker_last_activity_amount);
            energyView = itemView.findViewById(R.id.food_stuff_tracker_last_activity_energy);
        }
    }
}
