/*
 * Holds the views of one record row: a medal image and the date, time, weight, reps and rpm texts,
 * each found by ID once when the holder is built. The fields are package-private, so the record
 * adapter reads and fills them directly during binding.
 */
package org.sellalix.app.tracker;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.sellalix.app.R;

class LastRecordViewHolder extends RecyclerView.ViewHolder {
    final ImageView medal;
    final TextView date;
    final TextView time;
    final TextView weight;
    final TextView reps;
    final TextView rpm;

    LastRecordViewHolder(View itemView) {
        super(itemView);

        medal = itemView.findViewById(R.id.exercise_tracker_last_record_medal);
        date = itemView.findViewById(R.id.exercise_tracker_last_record_date);
        time = itemView.findViewById(R.id.exercise_tracker_last_record_time);
        weight = itemView.findViewById(R.id.exercise_tracker_last_record_weight);
        reps = itemView.findViewById(R.id.exercise_tracker_last_record_reps);
        rpm = itemView.findViewById(R.id.exercise_tracker_last_record_rpm);
    }
}
