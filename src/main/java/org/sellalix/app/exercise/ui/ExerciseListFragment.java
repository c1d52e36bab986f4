package org.sellalix.app.exercise.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.Realm;
import io.realm.RealmResults;

import org.sellalix.app.R;
import org.sellalix.app.exercise.Exercise;
import org.sellalix.app.util.AppUtils;

/**
 * Lists exercises matching muscleGroupKey. A non-null phaseUid is passed to the adapter as the
 * phase uid, which turns item taps into add-to-phase actions.
 */
public class ExerciseListFragment extends Fragment {
    private Realm realm;
    /**
     * Never changed here, so the list always uses a LinearLayoutManager.
     */
    private int columnCount = 1;
    private String muscleGroupKey = null;
    private String phaseUid = null;
    private String screenName = "ExerciseList";

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ExerciseListFragment() {
    }

    @SuppressWarnings("unused")
    public static ExerciseListFragment newInstance(String muscleGroupKey, String phaseUid) {
        ExerciseListFragment fragment = new ExerciseListFragment();
        Bundle args = new Bundle();
        // "arg_1" holds the filter key and "arg_2" the workout id. onCreate reads them back under the
        // same names.
        args.putString("arg_1", muscleGroupKey);
        args.putString("arg_2", phaseUid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.trackScreen(getActivity(), screenName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        if (getArguments() != null) {
            muscleGroupKey = getArguments().getString("arg_1");
            phaseUid = getArguments().getString("arg_2");
        }

        // The query results and the adapter both depend on this realm. It is closed in onDestroy.
        realm = Realm.getDefaultInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container,
                             Bundle savedInstanceState) {
        AppUtils.trackScreen(getActivity(), screenName);
        View view = inflater.inflate(R.layout.exercise_fragment_item_list, container, false);

        // Only muscleGroupKey narrows the query. phaseUid is used only by the adapter.
        RealmResults<Exercise> exercises = Exercise.findByMuscleGroupKey(realm,
                muscleGroupKey);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }
            recyclerView.setAdapter(new ExerciseAdapter(realm, exercises, phaseUid));
        }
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
