/*
 * Binds a live Realm collection of workouts to list rows, each showing the name, week count and
 * phase count. The second superclass argument turns on automatic updates, so the rows follow
 * changes to the collection. A tap opens the phase tabs for that workout and a long press starts a
 * WorkoutActionModeCallback on it. The context captured in onCreateViewHolder is the one used for
 * binding text and for the action mode, and the Realm given to the constructor is used for phase
 * counts and passed on to the action mode.
 */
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
import org.sellalix.app.data.model.Workout;
import org.sellalix.app.ui.FragmentHelper;
import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("WeakerAccess")
public class WorkoutListAdapter
        extends RealmRecyclerViewAdapter<Workout, WorkoutListAdapter.WorkoutViewHolder> {

    private static final String TAG = "WorkoutListAdapter";
    private Realm realm;
    /**
     * Assigned in onCreateViewHolder, which runs before any row is bound or long-pressed.
     */
    private Context context;

    WorkoutListAdapter(Realm realm, OrderedRealmCollection<Workout> data) {
        super(data, true);
        this.realm = realm;
    }

    /**
     * Listens for taps and long presses on the whole row view rather than on a single child.
     */
    public class WorkoutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final TextView nameView, weekView, phaseView;

        WorkoutViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            nameView  = view.findViewById(R.id.workout_list_item_1);
            weekView  = view.findViewById(R.id.workout_list_item_2);
            phaseView = view.findViewById(R.id.workout_list_item_3);
        }

        @Override
        public void onClick(View view) {
            // A tap while the list is being updated has no position; it is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }

            String workoutId = getItem(getAdapterPosition()).getUid();
            Log.i("onClick", workoutId);

            FragmentManager supportFragmentManager = ((AppCompatActivity) view.getContext()).getSupportFragmentManager();

            WorkoutPhaseTabsFragment fragment =
                    (WorkoutPhaseTabsFragment) supportFragmentManager.findFragmentByTag("WorkoutPhaseTabFragment");
            // The sticky PhaseOpenEvent, carrying the workout id and 1, is posted only when a new
            // fragment is made; a fragment already found under the tag is loaded as it is.
            if (fragment == null) {
                fragment = new WorkoutPhaseTabsFragment();
                EventBus.getDefault().postSticky(new PhaseOpenEvent(workoutId, 1, null));
            }

            FragmentHelper.loadFragment(supportFragmentManager, fragment, "WorkoutPhaseTabFragment", false);
        }

        @Override
        public boolean onLongClick(View view) {
            // A long press while the list is being updated has no position; it is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return false;
            }

            // Returning true consumes the long press, so no tap follows it.
            Workout workout = getItem(getAdapterPosition());
            Log.i(TAG, String.valueOf(workout.getUid()));
            view.startActionMode(new WorkoutActionModeCallback(realm, view, context, workout.getUid()));
            return true;
        }
    }

    /**
     * For example 4 weeks and 3 phases gives "4 " plus the week string and "3 " plus the phase
     * string; a count of 0 shows the empty_phase text alone.
     */
    private void bindWorkout(WorkoutViewHolder holder, Workout workout) {
        holder.nameView.setText(workout.getName());
        holder.weekView
                .setText(String.format("%s %s",
                        String.valueOf(workout.getWeeks()),
                        context.getString(R.string.week)
                ));
        long phaseCount = workout.countPhases(realm);
        if(phaseCount > 0)
            holder.phaseView
                    .setText(String.format("%s %s",
                            String.valueOf(phaseCount),
                            context.getString(R.string.phase)
                    ));
        else
            holder.phaseView.setText(String.format("%s",
                    context.getString(R.string.empty_phase)));
    }

    @Override
    public void onBindViewHolder(WorkoutViewHolder holder, int position) {
        Log.i(TAG, "onBindViewHolder");
        Workout workout = getItem(position);
        // A null item leaves the recycled row showing its previous text.
        if (workout == null) return;
        bindWorkout(holder, workout);
        Log.i(TAG, "addChangeListener");

    }

    @Override
    public WorkoutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept for bindWorkout and the long-press action mode.
        context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.workout_list_item, parent, false);
        return new WorkoutViewHolder(view);
    }
}
