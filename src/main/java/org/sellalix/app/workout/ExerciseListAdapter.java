package org.sellalix.app.workout;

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
import org.sellalix.app.data.model.PhaseExercise;
import org.sellalix.app.exercise.ui.ExerciseDetailsFragment;
import org.sellalix.app.ui.FragmentHelper;

/**
 * Lists the exercises of one phase with their reps or duration, rests and warm-up mark. A tap
 * opens the exercise's details.
 */
public class ExerciseListAdapter extends RealmRecyclerViewAdapter<PhaseExercise, ExerciseListAdapter.ExerciseViewHolder> {

    private static final String TAG = ExerciseListAdapter.class.getSimpleName();
    private Context context;
    private Realm realm;

    public ExerciseListAdapter(Realm realm, OrderedRealmCollection<PhaseExercise> exercises, boolean autoUpdate) {
        // autoUpdate is RealmRecyclerViewAdapter's flag: with it, rows follow Realm changes.
        super(exercises, autoUpdate);
        this.realm = realm;
    }

    @Override
    public void onBindViewHolder(ExerciseViewHolder holder, int position) {
        Log.i(TAG, String.valueOf(position));
        PhaseExercise model = getItem(position);
        if (model == null) {
            return;
        }
        holder.titleView.setText(model.getExercise().getName());
        // notes holds the reps ("10,12") and weight the duration; each is null when the exercise
        // does not take it.
        String amount = "";
        if (model.getNotes() != null) {
            amount = context.getString(R.string.workout_phase_exercise_reps, model.getNotes());
        }
        if (model.getWeight() != null) {
            amount = String.format("%s %s", amount,
                    context.getString(R.string.workout_phase_exercise_duration, model.getWeight())).trim();
        }
        holder.amountView.setText(amount);
        // duration holds the rest between sets and restTime the rest before the next exercise.
        String rests = context.getString(R.string.workout_phase_exercise_rests, model.getDuration(), model.getRestTime());
        if (model.isArchived()) {
            rests = String.format("%s %s", rests, context.getString(R.string.workout_phase_exercise_warm_up));
        }
        holder.restView.setText(rests);
    }

    @Override
    public ExerciseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept for binding. Every holder is created here before it is bound.
        context = parent.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.workout_phase_exercise_list_item, parent, false);
        return new ExerciseViewHolder(v);
    }

    public class ExerciseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView titleView;
        public final TextView amountView;
        public final TextView restView;

        public ExerciseViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            titleView = v.findViewById(R.id.workout_phase_exercise_list_item_1);
            amountView = v.findViewById(R.id.workout_phase_exercise_list_item_2);
            restView = v.findViewById(R.id.workout_phase_exercise_list_item_3);
        }

        @Override
        public void onClick(View view) {
            // A tap while the list is being updated has no position; it is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            PhaseExercise model = getItem(getAdapterPosition());
            FragmentManager fragmentManager = ((AppCompatActivity) view.getContext()).getSupportFragmentManager();
            String tag = "ExerciseDetailsFragment-" + model.getExercise().getUid();
            ExerciseDetailsFragment exerciseDetailsFragment = (ExerciseDetailsFragment) fragmentManager.findFragmentByTag(tag);
            // An existing fragment with this tag, which names the row's exercise, is shown
            // unchanged. Only when none exists is a new one made for it.
            if (exerciseDetailsFragment == null) {
                exerciseDetailsFragment = ExerciseDetailsFragment.newInstance(model.getExercise().getUid());
            }
            FragmentHelper.loadFragment(fragmentManager, exerciseDetailsFragment, tag, false);
        }
    }
}
