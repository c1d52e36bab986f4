/*
 * Shows workout phases from a live Realm collection in a RecyclerView and routes taps by the last
 * sticky PhaseOpenEvent. While attached to a RecyclerView, the adapter is registered on the
 * default EventBus, so it receives the event the scheduler posts and keeps its workoutUid, week
 * and day. A tap with a day set assigns the tapped phase to that day if the day is empty, then
 * switches the pager to index 1. A tap with no day opens the phase's exercise list, and a long
 * press starts an action mode for the phase.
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
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmRecyclerViewAdapter;

import org.sellalix.app.R;
import org.sellalix.app.data.model.WeekWorkout;
import org.sellalix.app.data.model.WorkoutPhase;
import org.sellalix.app.ui.FragmentHelper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WorkoutPhaseAdapter extends RealmRecyclerViewAdapter<WorkoutPhase, WorkoutPhaseAdapter.PhaseViewHolder> {

    private static final String TAG = "WorkoutPhaseAdapter";
    private Context context;
    private Realm realm;
    private Integer week;
    private Integer day;
    private String workoutUid;

    /**
     * The true argument makes RealmRecyclerViewAdapter refresh the list on its own when the Realm
     * collection changes.
     */
    WorkoutPhaseAdapter(Realm realm, OrderedRealmCollection<WorkoutPhase> data) {
        super(data, true);
        this.realm = realm;
    }

    @Override
    public void onBindViewHolder(PhaseViewHolder holder, int position) {
        WorkoutPhase phase = getItem(position);
        if (null == phase) return;
        holder.nameView.setText(phase.getName());
        // Each bind runs a Realm count of the phase's exercise sets, and zero shows the empty text
        // instead of a number. For example, a count of 3 gives "3 " followed by the exercise
        // string.
        long count = phase.countExerciseSets(realm);
        if (count > 0) {
            holder.countView.setText(String.format("%s %s", String.valueOf(count), context.getString(R.string.exercise)));
        } else {
            holder.countView.setText(String.format("%s", context.getString(R.string.empty_exercise)));
        }
    }

    @Override
    public PhaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is captured here and used later by onBindViewHolder and by long-press action
        // modes.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.workout_phase_list_item, parent, false);
        return new PhaseViewHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Registering on attach delivers an already posted sticky PhaseOpenEvent at once;
        // onDetachedFromRecyclerView unregisters to balance it.
        EventBus.getDefault().register(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PhaseOpenEvent phaseOpenEvent) {
        // Only the fields are stored and no row is rebound, since the values matter only when a
        // row is clicked.
        this.workoutUid = phaseOpenEvent.workoutUid;
        this.week = phaseOpenEvent.week;
        this.day = phaseOpenEvent.day;
        Log.i(TAG, day + "><<<");
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Inner, not static, so clicks can reach the adapter's realm, items and the workoutUid, week
     * and day from the event.
     */
    public class PhaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final TextView nameView;
        final TextView countView;

        PhaseViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            nameView = view.findViewById(R.id.workout_phase_list_item_1);
            countView = view.findViewById(R.id.workout_phase_list_item_2);
        }

        @Override
        public void onClick(View view) {
            // A tap while the list is being updated has no position; it is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            Log.i(TAG, String.format("%s, %s, %s", workoutUid, week, day));
            AppCompatActivity activity = (AppCompatActivity) view.getContext();
            FragmentManager fragMgr = activity.getSupportFragmentManager();
            WorkoutPhase phase = getItem(getAdapterPosition());
            Log.i(TAG, phase.getUid());
            // a day was picked in the scheduler: assign this phase to it and go back to the week tab
            if (null != day) {
                // If the day already has a WeekWorkout, nothing is added and no snackbar shows,
                // but the sticky event and tab switch below still run.
                WeekWorkout exists = WeekWorkout.findForDay(realm, workoutUid, week, day);
                if (null == exists) {
                    WeekWorkout.addDay(realm, phase.getUid(), week, day);
                    Snackbar snackbar = Snackbar.make(view, R.string.workout_phase_added_to_the_day, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(view.getResources().getColor(R.color.colorSnackBarMessage));
                    snackbar.setAction("Action", null);
                    snackbar.show();
                }
                // This event has a null day and keeps the week, so once onMessageEvent gets it,
                // later clicks open exercise lists and the scheduler stays on this week.
                EventBus.getDefault().postSticky(new PhaseOpenEvent(workoutUid, week, null));
                // The scheduler moves to index 0 to show this list, so index 1 returns to the
                // scheduler. setupWithViewPager binds the tabs again before the switch, and both
                // steps are skipped when the activity has no tab layout.
                ViewPager pager = activity.findViewById(R.id.workout_phase_viewpager);
                TabLayout tabLayout = activity.findViewById(R.id.workout_phase_tabs);
                if (null != tabLayout) {
                    tabLayout.setupWithViewPager(pager);
                    pager.setCurrentItem(1);
                }
            } else {
                // newInstance with the tapped phase's uid runs only when no fragment is registered
                // under this tag; otherwise the existing fragment is loaded as is.
                WorkoutPhaseExerciseListFragment frag = (WorkoutPhaseExerciseListFragment) fragMgr.findFragmentByTag("WorkoutPhaseExerciseListFragment");
                if (null == frag) frag = WorkoutPhaseExerciseListFragment.newInstance(phase.getUid());
                FragmentHelper.loadFragment(fragMgr, frag, "WorkoutPhaseExerciseListFragment", false);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // A long press while the list is being updated has no position; it is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return false;
            }
            WorkoutPhase phase = getItem(getAdapterPosition());
            Log.i(TAG, String.valueOf(phase.getUid()));
            // The row view is the anchor, and the context is the one captured in
            // onCreateViewHolder.
            view.startActionMode(new WorkoutPhaseActionModeCallback(realm, view, context, phase.getUid()));
            return true;
        }
    }
}
