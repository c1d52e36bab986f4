package org.sellalix.app.tracker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.sellalix.app.R;
import org.sellalix.app.cache.log2.ExerciseLog;

/**
 * Shows record logs from a plain list. Unlike the Realm adapters it does not follow data changes,
 * so setRecords must be called to refresh it.
 */
public class LastRecordAdapter extends RecyclerView.Adapter<LastRecordViewHolder> {
    private ArrayList<ExerciseLog> records;
    private Context context;
    private LastRecordViewHolder holder;
    private View view;

    public LastRecordAdapter(Context context, ArrayList<ExerciseLog> records) {
        this.records = records;
        this.context = context;
    }

    @Override
    public LastRecordViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        view = LayoutInflater.from(context).inflate(R.layout.exercise_tracker_last_record_item, parent, false);
        holder = new LastRecordViewHolder(view);

        return holder;
    }

    /**
     * Copies into the list held since construction instead of replacing it, so the caller's list
     * is changed too. Passing that same list here clears it first, leaving it empty.
     */
    public void setRecords(ArrayList<ExerciseLog> records) {
        this.records.clear();
        this.records.addAll(records);

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public void onBindViewHolder(LastRecordViewHolder holder, int position) {
        ExerciseLog exerciseLog = records.get(position);

        // A lone record gets the reps icon and a bold blue reps value. With more records, position
        // 0 highlights weight, 1 reps and 2 one-rep max. Positions past 2 get no icon or
        // highlight.
        // A recycled row is first made plain again, like the date.
        holder.medal.setImageDrawable(null);
        for (TextView field : new TextView[]{holder.weight, holder.reps, holder.rpm}) {
            field.setTextColor(holder.date.getTextColors());
            field.setTypeface(null, Typeface.NORMAL);
        }
        if (this.getItemCount() == 1) {
            holder.medal.setImageResource(R.drawable.icon_tracker_repeat);
            holder.reps.setTextColor(Color.BLUE);
            holder.reps.setTypeface(null, Typeface.BOLD);
        } else {
            switch (position) {
                case 0:
                    holder.medal.setImageResource(R.drawable.icon_tracker_weight);
                    holder.weight.setTextColor(Color.BLUE);
                    holder.weight.setTypeface(null, Typeface.BOLD);
                    break;
                case 1:
                    holder.medal.setImageResource(R.drawable.icon_tracker_repeat);
                    holder.reps.setTextColor(Color.BLUE);
                    holder.reps.setTypeface(null, Typeface.BOLD);
                    break;
                case 2:
                    holder.medal.setImageResource(R.drawable.icon_tracker_1rpm);
                    holder.rpm.setTextColor(Color.BLUE);
                    holder.rpm.setTypeface(null, Typeface.BOLD);
                    break;
            }
        }

        holder.date.setText(exerciseLog.getDateText());
        holder.time.setText(exerciseLog.getTimeText());
        holder.weight.setText(exerciseLog.getWeightText());
        holder.reps.setText(exerciseLog.getRepsText());
        holder.rpm.setText(exerciseLog.getEstimatedMaxText());
    }
}
