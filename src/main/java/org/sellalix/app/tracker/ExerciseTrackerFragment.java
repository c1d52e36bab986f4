/*
 * Shows the exercise logs of one Persian calendar date in a list, starting at today and changing
 * when a date is picked from a dialog. The chosen year, month and day are kept in public fields
 * that the date listener updates before it reloads the list. The fragment is retained, so those
 * fields outlast a configuration change. One Realm is opened in onCreate, serves every query and
 * is closed in onDestroy.
 */
package org.sellalix.app.tracker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import io.realm.Realm;
import io.realm.RealmResults;

import org.sellalix.app.R;
import org.sellalix.app.cache.log2.ExerciseLog;
import org.sellalix.app.util.AppUtils;

public class ExerciseTrackerFragment extends Fragment {
    /**
     * Zero means no date has been chosen yet, and onCreateView then fills in today. Month is
     * stored counting from 1, unlike the picker.
     */
    public int year = 0;
    public int month = 0;
    public int day = 0;
    private Realm realm;
    private String logTag = "TrackerExerciseActivity";


    /**
     * Each call runs a fresh query for the date and installs a new adapter on the list inside the
     * given view, replacing any earlier adapter.
     */
    public void loadExercises(View view, int year, int month, int day) {
        Context context = view.getContext();
        RealmResults<ExerciseLog> data = ExerciseLog.findByDate(realm, year, month, day);
        RecyclerView recyclerView = view.findViewById(R.id.tracker_exercise_activity_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new ActivityAdapter(realm, data));
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.trackScreen(getActivity(), logTag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance, with its date fields and Realm, when the activity is recreated, so
        // a picked date is not reset to today.
        setRetainInstance(true);

        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }

        // This Realm serves every query and adapter here until it is closed in onDestroy.
        realm = Realm.getDefaultInstance();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.trackScreen(getActivity(), logTag);

        View view = inflater.inflate(R.layout.fragment_tracker_exercise_activity, container, false);

        final Button dateButton = view.findViewById(R.id.tracker_exercise_activity_date_button);

        // Default to today's Persian date on first display
        if (year == 0) {
            PersianCalendar pc = new PersianCalendar();
            year = pc.getPersianYear();
            month = pc.getPersianMonth() + 1;
            day = pc.getPersianDay();
        }

        dateButton.setText(AppUtils.toPersianDigits(String.format("%s/%s/%s", String.valueOf(year), String.valueOf(month), String.valueOf(day))));

        final DatePickerDialog.OnDateSetListener dateSetListener = new DateSetListener(this, dateButton, view);

        dateButton.setOnClickListener(v -> {
            FirebaseAnalytics.getInstance(view.getContext()).logEvent("user_want_view_history_exercise", null);
            // The picker takes zero-based months, hence month - 1; it opens at the date currently
            // stored.
            DatePickerDialog.newInstance(dateSetListener, year, month - 1, day).show(getActivity().getFragmentManager(), "Datepickerdialog");
        });

        // Fills the list for the stored date each time the view is built.
        loadExercises(view, year, month, day);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
