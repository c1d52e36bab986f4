/*
 * Shows a live list of exercises, each row with a name and an image, and handles taps in one of
 * two modes chosen by the phase uid given to the constructor. With no phase uid, a tap opens the
 * exercise's details fragment, reusing one already registered under the same tag. With a phase
 * uid, a tap checks the phase for a duplicate and for the exercise limit, then opens a dialog
 * whose reps, rest, duration and warm-up values are checked and stored with
 * PhaseExercise.addToPhase. The parent saved in onCreateViewHolder anchors every snackbar, and
 * taps only come from holders that method created.
 */
package org.sellalix.app.exercise.ui;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmRecyclerViewAdapter;

import lib.dialog.styled.core.AlertDialogBuilder;
import lib.dialog.styled.core.StyledAlertDialog;
import lib.dialog.styled.core.header.DialogHeaderStyle;
import com.bumptech.glide.Glide;

import org.sellalix.app.R;
import org.sellalix.app.exercise.Exercise;
import org.sellalix.app.data.model.PhaseExercise;
import org.sellalix.app.ui.FragmentHelper;

/**
 * Lists exercises. When a phaseUid is given, tapping an item adds that exercise to the workout's
 * phase. Otherwise it opens the exercise's details screen.
 */
class ExerciseAdapter extends RealmRecyclerViewAdapter<Exercise, ExerciseAdapter.ViewHolder> {

    /**
     * Tag for the log line that prints the formatted reps string.
     */
    private static final String TAG = "ExerciseAdapter";
    /**
     * Null selects details mode; any other value is the phase that tapped exercises are added to.
     * It is fixed at construction.
     */
    private String phaseUid = null;
    /**
     * Passed in by the caller and never closed here; image lookups and every PhaseExercise query
     * and write go through it, so it must stay open while the adapter is in use.
     */
    private Realm realm;
    /**
     * Set in onCreateViewHolder to the view the rows are inflated into; the snackbars use it as
     * anchor and the add dialog's layout is inflated against it. Null until the first holder is
     * created.
     */
    private ViewGroup parent = null;

    ExerciseAdapter(Realm realm, OrderedRealmCollection<Exercise> exercises, String phaseUid) {
        // Passing true turns on auto-update, so the adapter refreshes its rows when the Realm
        // collection changes.
        super(exercises, true);
        this.phaseUid = phaseUid;
        this.realm = realm;
    }

    @Override
    public void onBindViewHolder(ExerciseAdapter.ViewHolder holder, int position) {
        Exercise exercise = getItem(position);

        Log.d("onBindViewH.position", String.valueOf(position));
        // The holder's exercise is assigned before the null check, so a recycled holder drops its
        // previous exercise even when the new item is null.
        holder.exercise = exercise;
        if (exercise == null) {
            return;
        }
        holder.nameView.setText(exercise.getDisplayName());
        // The image url is resolved through the realm; when none is found, Glide is not called for
        // this row.
        String image = exercise.findImageUrl(realm);
        if (image != null) {
            Glide.with(holder.imageView.getContext()).load(image).centerCrop().into(holder.imageView);
        }
    }

    @Override
    public ExerciseAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.exercise_fragment_item, parent, false);
        // Each call stores the parent it is given; the snackbars use the value from the latest
        // call.
        this.parent = parent;
        return new ViewHolder(view);
    }

    /**
     * Holds one row's views and is its own click listener; onClick reads the item again by adapter
     * position rather than using the exercise field.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameView;
        private final ImageView imageView;
        private final View itemView;
        public Exercise exercise;

        ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            itemView = view;
            nameView = view.findViewById(R.id.exercise_item_name);
            imageView = view.findViewById(R.id.exercise_item_image);
        }

        @Override
        public void onClick(View view) {
            // A tap while the list is being updated has no position; it is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            Exercise tappedExercise = getItem(getAdapterPosition());
            // A non-null phaseUid switches the adapter into add-to-phase mode, and the method
            // returns without opening details.
            if (phaseUid != null) {
                // The duplicate check comes first, so an exercise already in the phase only shows
                // a snackbar, even when the phase is also at its limit.
                boolean exerciseExist = PhaseExercise.isExerciseInPhase(realm, tappedExercise.getUid(), phaseUid);
                if (exerciseExist) {
                    Snackbar snackbar = Snackbar.make(parent, R.string.exercise_already_added_to_workout_phase, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(itemView.getResources().getColor(R.color.colorAccent));
                    snackbar.setAction("Action", null);
                    snackbar.show();
                } else {
                    int totalExercises = PhaseExercise.countExercises(realm, phaseUid, false);
                    // Adding is refused once the phase holds MAX_EXERCISES exercises or more.
                    if (totalExercises >= PhaseExercise.MAX_EXERCISES) {
                        Snackbar snackbar = Snackbar.make(parent, R.string.workout_exercise_max_limitation, Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(itemView.getResources().getColor(R.color.colorAccent));
                        snackbar.setAction("Action", null);
                        snackbar.show();
                    } else {
                        // Inflated with attachToRoot false, so the view is not added to the list;
                        // it is handed to the dialog as its custom view.
                        View dialogView = LayoutInflater.from(parent.getContext()).inflate(R.layout.workout_phase_exercise_dialog, parent, false);
                        final AlertDialogBuilder builder = new AlertDialogBuilder(view.getContext());
                        builder.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
                        builder.setTitle(R.string.workout_phase_exercise_dialog_title);
                        builder.setCustomView(dialogView, 10, 10, 10, 10);
                        builder.setPositiveButtonText(R.string.workout_list_add_btn);
                        // Runs on the positive button; invalid input returns early with a
                        // snackbar, and dismiss is called only after the write succeeds.
                        builder.setOnPositiveClicked((dialogInterface, i) -> {
                            Integer duration = null;
                            MaskedEditText repsInput = dialogInterface.findViewById(R.id.workout_phase_exercise_dialog_reps_input);
                            EditText repsRestInput = dialogInterface.findViewById(R.id.workout_phase_exercise_dialog_reps_rest_input);
                            EditText durationInput = dialogInterface.findViewById(R.id.workout_phase_exercise_duration_input);
                            EditText nextRestInput = dialogInterface.findViewById(R.id.workout_phase_exercise_dialog_next_rest_input);
                            CheckBox isWarmUpSet = dialogInterface.findViewById(R.id.workout_phase_exercise_dialog_is_warm_up_set);
                            String reps_raw = repsInput.getRawText();
                            String reps_formatted = "";
                            int reps_len = reps_raw.length();
                            // Split the raw digits into two-digit groups separated by commas
                            for (int charIndex = 1; charIndex <= reps_len; ++charIndex) {
                                // For raw "1012" this yields "10,12"; for "101" it yields "10,1",
                                // since a comma follows only an even position that is not the last
                                // character.
                                reps_formatted += reps_raw.charAt(charIndex - 1);
                                if (charIndex % 2 == 0 && charIndex < reps_len) {
                                    reps_formatted += ",";
                                }
                            }
                            Log.i(TAG, reps_formatted);
                            // Rejects a zero group: "0" alone, a "00" group as in raw "0012"
                            // giving "00,12", or a single trailing "0" as in raw "100" giving
                            // "10,0". An empty string passes here and is judged by the reps check
                            // below.
                            boolean invalid_form = reps_formatted.contains("00")
                                    || reps_formatted.equals("0")
                                    || reps_formatted.endsWith(",0");

                            // When duration is required it must fit an int and be nonzero; it is
                            // parsed only after isInt has confirmed that.
                            if (tappedExercise.isDurationRequired()) {
                                if (isInt(durationInput) && Integer.valueOf(durationInput.getText().toString()) != 0) {
                                    duration = Integer.valueOf(durationInput.getText().toString());
                                } else {
                                    invalid_form = true;
                                }
                            }
                            // reps

                            if (!tappedExercise.isRepsOrDurationRequired() || !reps_formatted.isEmpty()) {

                            } else {
                                // Reps are required only when isRepsOrDurationRequired is true,
                                // and then an empty reps string fails the form.
                                invalid_form = true;
                            }

                            // Both rest fields are always required. They are parsed only after
                            // this check that both hold a whole number has passed.
                            if (invalid_form || !isInt(repsRestInput) || !isInt(nextRestInput)) {
                                Snackbar snackbar = Snackbar.make(parent, R.string.form_fields_error, Snackbar.LENGTH_LONG);
                                snackbar.getView().setBackgroundColor(parent.getResources().getColor(R.color.colorAccent));
                                snackbar.setAction("Action", null);
                                snackbar.show();
                                return;
                            }
                            // Duration stays null unless the exercise requires it, and
                            // reps_formatted may be empty when reps are not required.
                            PhaseExercise.addToPhase(realm, tappedExercise.getUid(), phaseUid, reps_formatted, duration, Integer.valueOf(repsRestInput.getText().toString()), Integer.valueOf(nextRestInput.getText().toString()), isWarmUpSet.isChecked());

                            Snackbar snackbar = Snackbar.make(parent, R.string.exercise_added_to_workout_phase, Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundColor(itemView.getResources().getColor(R.color.colorSnackBarMessage));
                            snackbar.setAction("Action", null);
                            snackbar.show();
                            dialogInterface.dismiss();
                        });
                        // The rows below are hidden on dialogView after build and before show, so
                        // the dialog opens with only the fields this exercise uses.
                        StyledAlertDialog alertDialog = builder.build();

                        LinearLayout reps_layout = dialogView.findViewById(R.id.workout_phase_exercise_dialog_reps_layout);
                        LinearLayout duration_layout = dialogView.findViewById(R.id.workout_phase_exercise_dialog_duration_layout);
                        MaskedEditText reps = dialogView.findViewById(R.id.workout_phase_exercise_dialog_reps_input);
                        TextInputLayout reps_label = dialogView.findViewById(R.id.workout_phase_exercise_dialog_reps_label);

                        // The reps row shows only when reps or duration is required, and the
                        // duration row only when duration is required.
                        if (!tappedExercise.isRepsOrDurationRequired()) {
                            reps_layout.setVisibility(View.GONE);
                        }
                        if (!tappedExercise.isDurationRequired()) {
                            duration_layout.setVisibility(View.GONE);
                        }
                        // For duration exercises the reps field gets the reps label, a "03" hint
                        // and a "##" mask.
                        if (tappedExercise.isDurationRequired()) {
                            reps_label.setHint(nameView.getResources().getString(R.string.exercise_tracker_dialog_reps));
                            reps.setHint("03");
                            reps.setMask("##");
                        }

                        alertDialog.show();
                        return;
                    }
                }
                // Reached after either snackbar, so add-to-phase mode never falls through to the
                // details screen.
                return;
            }
            // The context is cast to AppCompatActivity, so the list must be hosted in one.
            FragmentManager fragmentManager = ((AppCompatActivity) view.getContext()).getSupportFragmentManager();
            // The tag includes the uid, so each exercise gets its own tag and an existing fragment
            // for the same exercise is reused.
            String fragmentTag = "ExerciseDetailsFragment-" + tappedExercise.getUid();
            ExerciseDetailsFragment detailsFragment = (ExerciseDetailsFragment) fragmentManager.findFragmentByTag(fragmentTag);
            if (detailsFragment == null) {
                detailsFragment = ExerciseDetailsFragment.newInstance(tappedExercise.getUid());
            }
            FragmentHelper.loadFragment(fragmentManager, detailsFragment, fragmentTag, false);
        }
    }

    /** True when the field holds a whole number that fits an int; false when empty. */
    private static boolean isInt(EditText input) {
        // Signed values such as "-5" parse and return true; decimals, spaces or values past the
        // int range return false.
        try {
            Integer.parseInt(input.getText().toString());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
