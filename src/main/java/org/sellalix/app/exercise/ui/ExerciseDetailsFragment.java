/*
 * Shows one exercise, found by the uid in the fragment arguments: an HTML description, a video
 * player with an image thumbnail, recent activities, recent records, and a button that opens a
 * dialog for logging a set. The Realm opened in onCreate backs every query and is closed in
 * onDestroy. With the instance retained, it is kept across configuration changes. onCreateView
 * must run before onViewCreated, which sets up the player that onCreateView looked up. A valid
 * save goes through ExerciseLog.record, and the record list is then refreshed from a new query.
 */
package org.sellalix.app.exercise.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;

import lib.dialog.styled.core.AlertDialogBuilder;
import lib.dialog.styled.core.StyledAlertDialog;
import lib.dialog.styled.core.header.DialogHeaderStyle;
import com.bumptech.glide.Glide;

import org.sellalix.app.R;
import org.sellalix.app.exercise.Exercise;
import org.sellalix.app.cache.log2.ExerciseLog;
import org.sellalix.app.tracker.LastActivityAdapter;
import org.sellalix.app.tracker.LastRecordAdapter;
import org.sellalix.app.util.AppUtils;
import org.sellalix.app.util.media.MediaPlayer;

public class ExerciseDetailsFragment extends Fragment {

    /**
     * Found in onCreateView from the layout and configured in onViewCreated.
     */
    private MediaPlayer videoPlayer;
    /**
     * Opened in onCreate and closed in onDestroy. Every query, the record adapter and the lists built here read
     * from this instance.
     */
    private Realm realm;
    /**
     * Null until setupLastRecordList runs; the save handler checks for null before pushing new
     * records.
     */
    private LastRecordAdapter recordAdapter = null;

    /**
     * Reported to AppUtils.trackScreen from both onCreateView and onResume.
     */
    private String screenName = "ExerciseDetails";

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param exerciseUid the uid of the exercise to show.
     * @return A new instance of fragment ExerciseDetailsFragment.
     */
    public static ExerciseDetailsFragment newInstance(String exerciseUid) {
        // The exercise uid goes into the arguments under ARG_EXERCISE_UID. onCreateView and
        // onViewCreated both read it back from there.
        ExerciseDetailsFragment fragment = new ExerciseDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EXERCISE_UID, exerciseUid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The key newInstance writes the uid under and both view callbacks read it from.
     */
    private static final String ARG_EXERCISE_UID = "param1";

    public ExerciseDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen each time the fragment resumes.
        AppUtils.trackScreen(getActivity(), screenName);
    }

    public void setupLastActivityList(View view, String exerciseId) {
        Context context = view.getContext();
        // The activity list is given RealmResults, while the record list below is given an
        // ArrayList that is refreshed by hand.
        RealmResults<ExerciseLog> logs = ExerciseLog.findLastActivities(realm, exerciseId);
        RecyclerView recyclerView = view.findViewById(R.id.exercise_tracker_last_activity_include);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new LastActivityAdapter(logs));
    }

    public void setupLastRecordList(View view, String exerciseId) {
        // Results are taken as a list at this moment. After each save, the dialog handler passes a
        // new list to setRecords.
        ArrayList<ExerciseLog> records = ExerciseLog.findLastRecords(realm, exerciseId);
        Context context = view.getContext();
        RecyclerView recyclerView = view.findViewById(R.id.exercise_tracker_last_record_include);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Kept in a field so the save handler can replace its records.
        recordAdapter = new LastRecordAdapter(context, records);
        recyclerView.setAdapter(recordAdapter);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The exercise is looked up again here by the same uid; videoPlayer was already assigned
        // in onCreateView.
        String id = getArguments().getString(ARG_EXERCISE_UID);
        RealmQuery<Exercise> query = realm.where(Exercise.class);
        query.equalTo("uid", id);
        // The uid must match a stored exercise, since the result is dereferenced right below.
        Exercise exercise = query.findFirst();

        TextView info = view.findViewById(R.id.exercise_details_info);
        info.setText(Html.fromHtml(exercise.buildDescriptionHtml()));

        // The video url and the image url are both resolved through the realm; the image is
        // center-cropped into the player's thumbnail view.
        videoPlayer.setUp(exercise.findVideoUrl(realm), exercise.getDisplayName(), Jzvd.SCREEN_NORMAL);
        Glide.with(this).load(exercise.findImageUrl(realm)).centerCrop().into(videoPlayer.thumbnailView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener; any other context makes onAttach
        // throw a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            OnFragmentInteractionListener listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment is not recreated on configuration changes, so this realm and the
        // fields carry over instead of being opened again.
        setRetainInstance(true);
        realm = Realm.getDefaultInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppUtils.trackScreen(getActivity(), screenName);

        String id = getArguments().getString(ARG_EXERCISE_UID);
        RealmQuery<Exercise> query = realm.where(Exercise.class);
        query.equalTo("uid", id);
        // Same lookup as in onViewCreated; this instance is captured by the button handler and the
        // dialog it builds.
        Exercise exercise = query.findFirst();

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.exercise_fragment_details, container, false);

        FloatingActionButton fab = rootView.findViewById(R.id.exercise_details_fab);
        // Each tap logs an analytics event and builds a new dialog from exercise_tracker_dialog,
        // showing only the fields the exercise uses.
        fab.setOnClickListener(clickedView -> {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(clickedView.getContext());
            analytics.logEvent("user_want_to_record_exercise", null);

            View dialogView = inflater.inflate(R.layout.exercise_tracker_dialog, container, false);
            final AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
            builder.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
            builder.setTitle(R.string.exercise_tracker_dialog_title);
            builder.setCustomView(dialogView, 10, 10, 10, 10);
            builder.setPositiveButtonText(R.string.workout_list_add_btn);
            builder.setOnPositiveClicked((dialogInterface, i) -> {
                EditText repsInput = dialogInterface.findViewById(R.id.exercise_tracker_dialog_reps_input);
                EditText weightInput = dialogInterface.findViewById(R.id.exercise_tracker_dialog_weight_input);
                EditText durationInput = dialogInterface.findViewById(R.id.exercise_tracker_dialog_duration_input);
                EditText restInput = dialogInterface.findViewById(R.id.exercise_tracker_dialog_rest_input);

                Double weight_value = null;
                Integer duration_value = null;
                Integer rest_value = null;
                Integer reps_value = null;

                // A field is read only when its flag is set. Values left in hidden fields are
                // ignored.
                // A value that does not parse, such as a lone "." or a number past the int range,
                // makes the form invalid.
                boolean unparsable = false;
                // All four parses share one try block, so the first bad value skips the rest and
                // leaves them null; unparsable then fails the form anyway.
                try {
                    if (exercise.hasWeight() && !weightInput.getText().toString().isEmpty()) {
                        // Weight parses as a Double, so "12.5" is accepted; the other three fields
                        // parse as ints.
                        weight_value = Double.valueOf(weightInput.getText().toString());
                    }

                    if (exercise.hasDuration() && !durationInput.getText().toString().isEmpty()) {
                        duration_value = Integer.valueOf(durationInput.getText().toString());
                    }

                    // Rest is read whatever the exercise's flags say, and it is never required.
                    if (!restInput.getText().toString().isEmpty()) {
                        rest_value = Integer.valueOf(restInput.getText().toString());
                    }

                    if (exercise.hasReps() && !repsInput.getText().toString().isEmpty()) {
                        reps_value = Integer.valueOf(repsInput.getText().toString());
                    }
                } catch (NumberFormatException e) {
                    unparsable = true;
                }

                // Allowed ranges: weight above 0 up to 500, duration 1 to 3600, rest 0 to 3600,
                // reps 1 to 10000. For example, rest "0" passes but duration "0" fails; a null
                // value skips its own range check.
                boolean invalid_data = weight_value != null && (weight_value <= 0 || weight_value > 500)
                        || (duration_value != null && (duration_value <= 0 || duration_value > 3600))
                        || (rest_value != null && (rest_value < 0 || rest_value > 3600))
                        || (reps_value != null && (reps_value <= 0 || reps_value > 10000));

                // Required values must be present and at least one measurement must be given
                boolean invalid_form = (exercise.isWeightRequired() && weight_value == null)
                        || (exercise.isRepsRequired() && reps_value == null)
                        || (exercise.isDurationRequired() && duration_value == null)
                        || (weight_value == null && reps_value == null && duration_value == null)
                        || invalid_data || unparsable;

                // On failure the snackbar is anchored to the button and dismiss is not called.
                if (invalid_form) {
                    Snackbar snackbar = Snackbar.make(clickedView, R.string.form_fields_error, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(clickedView.getResources().getColor(R.color.colorAccent));
                    snackbar.setAction("Action", null);
                    snackbar.show();
                } else {
                    // Arguments go in as reps, weight, duration, rest, uid; absent values are
                    // passed as null.
                    ExerciseLog.record(realm, reps_value, weight_value, duration_value, rest_value, exercise.getUid());
                    dialogInterface.dismiss();

                    Snackbar snackbar = Snackbar.make(clickedView, R.string.exercise_tracker_dialog_saved, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorSnackBarMessage));
                    snackbar.setAction("Action", null);
                    snackbar.show();

                    if (recordAdapter != null) {
                        // The records are queried again and handed to the adapter, because it
                        // holds a plain list rather than live results.
                        recordAdapter.setRecords(ExerciseLog.findLastRecords(realm, exercise.getUid()));
                    }
                    // This second event fires only after a successful save.
                    analytics.logEvent("user_record_exercise", null);
                }
            });
            StyledAlertDialog alertDialog = builder.build();

            LinearLayout weight_layout = dialogView.findViewById(R.id.exercise_tracker_dialog_weight_layout);
            LinearLayout reps_layout = dialogView.findViewById(R.id.exercise_tracker_dialog_reps_layout);
            LinearLayout duration_layout = dialogView.findViewById(R.id.exercise_tracker_dialog_duration_layout);
            EditText reps = dialogView.findViewById(R.id.exercise_tracker_dialog_reps_input);
            EditText duration = dialogView.findViewById(R.id.exercise_tracker_dialog_duration_input);

            // The same has* flags that decide which values are parsed hide the rows here; with no
            // weight row, focus moves from reps straight to duration.
            if (!exercise.hasWeight()) {
                weight_layout.setVisibility(View.GONE);
                reps.setNextFocusDownId(R.id.exercise_tracker_dialog_duration_input);
            }
            if (!exercise.hasReps()) {
                reps_layout.setVisibility(View.GONE);
            }
            if (!exercise.hasDuration()) {
                duration_layout.setVisibility(View.GONE);
            }
            // When only the duration row can show, it takes focus at once.
            if (exercise.hasWeight() || exercise.hasReps()) {
            } else {
                duration.requestFocus();
            }

            alertDialog.show();
        });

        // Both lists read from the realm opened in onCreate and are filled before the view is
        // returned.
        setupLastActivityList(rootView, exercise.getUid());
        setupLastRecordList(rootView, exercise.getUid());

        videoPlayer = rootView.findViewById(R.id.videoplayer);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the instance retained, this runs only when the fragment is finally destroyed; the
        // lists and adapters reading from this realm must not be used after it.
        realm.close();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Empty marker interface; onAttach only checks that the host implements it.
     */
    public interface OnFragmentInteractionListener {
    }
}
