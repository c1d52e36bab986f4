/*
 * Lists exercise logs from a Realm collection as compact rows of date, time, weight, reps,
 * duration and rest, and follows changes to the collection. Row ids are derived from each log's
 * uid, so rows keep their identity across updates. All holders share a base class that makes the
 * whole row clickable. Binding fills only the full row holder and leaves a placeholder holder
 * blank.
 */
package org.sellalix.app.tracker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import org.sellalix.app.R;
import org.sellalix.app.cache.log2.ExerciseLog;

public class LastActivityAdapter extends RealmRecyclerViewAdapter<ExerciseLog, LastActivityAdapter.BaseViewHolder> {
    public LastActivityAdapter(OrderedRealmCollection<ExerciseLog> data) {
        // true makes the base adapter observe the collection and refresh the list when it changes.
        super(data, true);
        // Stable ids require getItemId to return the same id for a log on every call, which
        // hashing its uid provides.
        setHasStableIds(true);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 builds the full row holder and type 0 builds a placeholder holder on the same
        // layout. Any other type throws, so getItemViewType may return only these two values.
        if (viewType == 1) {
            var itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.exercise_tracker_last_activity_item, parent, false);
            return new LastActivityViewHolder(itemView);
        } else if (viewType == 0) {
            var itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.exercise_tracker_last_activity_item, parent, false);
            return new PlaceholderViewHolder(itemView);
        } else {
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
    }

    @Override
    public ExerciseLog getItem(int index) {
        return super.getItem(index);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public long getItemId(int index) {
        // The id is the hash of the uid string, so it stays fixed for a log as long as its uid
        // does. getItem must not return null here.
        return getItem(index).getUid().hashCode();
    }

    @Override
    public void onBindViewHolder(final LastActivityAdapter.BaseViewHolder holder, final int position) {
        // The holder's class, chosen from the view type in onCreateViewHolder, decides whether the
        // row is filled.
        if (holder instanceof LastActivityViewHolder) {
            var log = getItem(position);
            var activityHolder = (LastActivityViewHolder) holder;
            activityHolder.item = log;

            // A null log, which is possible once the collection is invalid, leaves the row as it
            // was.
            if (activityHolder.item == null) {
                return;
            }

            activityHolder.date.setText(log.getDateText());
            activityHolder.time.setText(log.getTimeText());
            activityHolder.weight.setText(log.getWeightText());
            activityHolder.reps.setText(log.getRepsText());
            // The duration field shows the log's rpm text, and the rest field shows its sets text.
            activityHolder.duration.setText(log.getRpmText());
            activityHolder.rest.setText(log.getSetsText());
        } else if (holder instanceof PlaceholderViewHolder) {
        }
    }

    /**
     * Each row holder registers itself as its row's click listener; the default onClick does
     * nothing.
     */
    abstract class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        BaseViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }

    class LastActivityViewHolder extends BaseViewHolder {
        private final TextView date;
        private final TextView time;
        private final TextView weight;
        private final TextView reps;
        private final TextView duration;
        private final TextView rest;
        /**
         * The log last bound to this row.
         */
        public ExerciseLog item;

        LastActivityViewHolder(final View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            date = itemView.findViewById(R.id.exercise_tracker_last_activity_date);
            time = itemView.findViewById(R.id.exercise_tracker_last_activity_time);
            weight = itemView.findViewById(R.id.exercise_tracker_last_activity_weight);
            reps = itemView.findViewById(R.id.exercise_tracker_last_activity_reps);
            duration = itemView.findViewById(R.id.exercise_tracker_last_activity_duration);
            rest = itemView.findViewById(R.id.exercise_tracker_last_activity_rest);
        }
    }

    class PlaceholderViewHolder extends BaseViewHolder {
        PlaceholderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Returns 1 for every position, so onCreateViewHolder builds full row holders.
     */
    @Override
    public int getItemViewType(int position) {
        if (isFirstItem(position)) {
        }
        return 1;
    }

    /**
     * True only for the first row.
     */
    private boolean isFirstItem(int position) {
        return position == 0;
    }
}
