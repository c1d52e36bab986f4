/*
 * Fills the scheduler grid with seven day cells for one week of a workout. Each cell shows the
 * day's fixed label, plus either the phase scheduled for that day or the rest text. The phase is
 * found by a Realm lookup on the workout uid, the current week and the 1-based day. The scheduler
 * fragment sets the week and then calls notifyDataSetChanged.
 */
package org.sellalix.app.workout;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.realm.Realm;

import org.sellalix.app.R;
import org.sellalix.app.data.model.WeekWorkout;
import org.sellalix.app.data.model.Workout;

public class WorkoutWeekAdapter extends BaseAdapter {

    /**
     * Seven labels in grid order; getCount uses the array length, so the grid has seven cells, for
     * days 1 to 7.
     */
    private final static String[] dayNames = {"شنبه", "یکشنبه", "دوشنبه", "سه شنبه", "چهارشنبه", "پنج شنبه", "جمعه"};
    private static final String TAG = WorkoutWeekAdapter.class.getSimpleName();
    private Context context;
    private Workout workout;
    private Integer week = 1;
    private Realm realm;

    public WorkoutWeekAdapter(Workout workout, Context context, Realm realm) {
        this.workout = workout;
        this.context = context;
        this.realm = realm;
    }

    @Override
    public String getItem(int position) {
        return dayNames[position];
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, and the scheduler's click handlers use position instead.
        return 0;
    }

    @Override
    public int getCount() {
        return dayNames.length;
    }

    public void setWeek(Integer week) {
        this.week = week;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.i(TAG, week + " " + String.valueOf(position));
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.workout_week_adapter_item, parent, false);
        }
        TextView name = convertView.findViewById(R.id.workout_scheduler_phase_name);
        TextView day = convertView.findViewById(R.id.workout_scheduler_phase_day);
        // position + 1 turns the 0-based cell into the day number; both texts are rewritten on
        // every call, so a recycled view keeps no old phase name.
        WeekWorkout exists = WeekWorkout.findForDay(realm, workout.getUid(), week, position + 1);
        day.setText(getItem(position));
        if (null != exists) {
            name.setText(exists.getWorkoutPhase().getName());
        } else {
            name.setText(context.getString(R.string.rest));
        }
        return convertView;
    }

}
