/*
 * Lists the exercise logs of one collection as rows showing the exercise name and labelled reps,
 * weight, duration, rest, estimated one-rep max and time values, plus the exercise image when one
 * is found. Rows come from a Realm collection, so the list follows changes to it. The Realm passed
 * in is kept only to look up image URLs while binding. Tapping a row opens the details screen of
 * that row's exercise through the activity's support fragment manager.
 */
package org.sellalix.app.tracker;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmRecyclerViewAdapter;

import org.sellalix.app.R;
import org.sellalix.app.cache.log2.ExerciseLog;
import org.sellalix.app.ui.FragmentHelper;
import org.sellalix.app.exercise.ui.ExerciseDetailsFragment;

class ActivityAdapter extends RealmRecyclerViewAdapter<ExerciseLog, ActivityAdapter.ActivityViewHolder> {
    /**
     * Set from the parent in onCreateViewHolder. Binding reads it for the label strings, which
     * works because RecyclerView always creates a holder before it binds one.
     */
    public Context context;
    /**
     * Held only to pass to findImageUrl during binding; the adapter never closes it.
     */
    private Realm realm;

    ActivityAdapter(Realm realm, OrderedRealmCollection<ExerciseLog> data) {
        // The true argument makes the base class observe the collection and notify the list itself
        // when logs are added, changed or removed.
        super(data, true);
        this.realm = realm;
    }

    @Override
    public ActivityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.exercise_tracker_activity_item, parent, false);

        return new ActivityViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ActivityViewHolder holder, final int position) {
        // getItem can yield null once the collection is no longer valid, which the check below
        // covers.
        ExerciseLog log = getItem(position);
        Log.d("onBindViewH.position", String.valueOf(position));
        holder.item = log;

        if (holder.item == null) {
            return;
        }

        holder.title.setText(log.getExercise().getName());
        // Each line is the localized label, a colon, a space and the log's text, so a label "Reps"
        // with reps text "12" shows "Reps: 12".
        holder.repsText.setText(String.format("%s: %s", context.getString(R.string.reps), log.getRepsText()));
        holder.weightText.setText(String.format("%s: %s", context.getString(R.string.weight), log.getWeightText()));
        holder.durationText.setText(String.format("%s: %s", context.getString(R.string.duration), log.getRpmText()));
        holder.restText.setText(String.format("%s: %s", context.getString(R.string.rest), log.getSetsText()));
        holder.oneRmText.setText(String.format("%s: %s", context.getString(R.string.one_rm), log.getEstimatedMaxText()));
        holder.timeText.setText(String.format("%s: %s", context.getString(R.string.time), log.getTimeText()));

        // The URL is resolved through the held Realm. When no URL is found, Glide is not called
        // and the image view is left as it is.
        String photoUrl = log.getExercise().findImageUrl(realm);
        if (photoUrl != null) {
            // centerCrop scales the image to fill the view and crops whatever overflows.
            Glide.with(holder.image.getContext())
                    .load(photoUrl)
                    .centerCrop()
                    .into(holder.image);
        }
    }

    /**
     * Caches the row's views and handles taps on the whole row.
     */
    class ActivityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView title;
        private final TextView repsText;
        private final TextView weightText;
        private final TextView durationText;
        private final TextView restText;
        private final TextView oneRmText;
        private final TextView timeText;
        /**
         * The log bound last. onClick reads the current log from the adapter instead of using this
         * field.
         */
        public ExerciseLog item;
        private final ImageView image;

        ActivityViewHolder(final View itemView) {
            super(itemView);
            // Registering the holder as the click listener of the whole row sends every tap on it
            // to onClick.
            itemView.setOnClickListener(this);

            image = itemView.findViewById(R.id.exercise_tracker_activity_item_0);
            title = itemView.findViewById(R.id.exercise_tracker_activity_item_1);
            repsText = itemView.findViewById(R.id.exercise_tracker_activity_item_2);
            weightText = itemView.findViewById(R.id.exercise_tracker_activity_item_3);
            durationText = itemView.findViewById(R.id.exercise_tracker_activity_item_4);
            restText = itemView.findViewById(R.id.exercise_tracker_activity_item_5);
            oneRmText = itemView.findViewById(R.id.exercise_tracker_activity_item_6);
            timeText = itemView.findViewById(R.id.exercise_tracker_activity_item_7);
        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time, so a row that moved since binding still opens the
            // exercise it shows now.
            ExerciseLog item = getItem(getAdapterPosition());

            // The cast requires the row's view context to be an AppCompatActivity.
            FragmentManager fm = ((AppCompatActivity) view.getContext()).getSupportFragmentManager();
            // A details fragment already found under this tag, which names the exercise, is reused
            // as it is. A new one is built only when none exists.
            ExerciseDetailsFragment fragmentExerciseDetails = (ExerciseDetailsFragment) fm.findFragmentByTag("ExerciseDetailsFragment-" + item.getExercise().getUid());
            if (fragmentExerciseDetails == null) {
                fragmentExerciseDetails = ExerciseDetailsFragment.newInstance(item.getExercise().getUid());
            }

            // The same tag used for the lookup is passed here, so a later tap on the same exercise
            // finds this fragment.
            FragmentHelper.loadFragment(fm, fragmentExerciseDetails, "ExerciseDetailsFragment-" + item.getExercise().getUid(), false);
        }
    }
}
