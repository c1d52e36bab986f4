/*
 * Lists the non-deleted diet plans in an auto-fitting grid and adds new plans through a dialog.
 * One Realm instance, opened in onCreateView and closed in onDestroyView, backs the result set,
 * the list adapter and the count and create calls made from the dialog. A new plan is checked
 * against a limit of 8 weeks and a cap on plan count before DietPlan.createDietPlan runs. The
 * adapter watches the live results and picks up the change.
 */
package org.sellalix.app.dietplan.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import lib.dialog.styled.core.AlertDialogBuilder;
import lib.dialog.styled.core.StyledAlertDialog;
import lib.dialog.styled.core.header.DialogHeaderStyle;

import io.sentry.Sentry;

import io.realm.Realm;
import io.realm.RealmResults;

import org.sellalix.app.MainApp;
import org.sellalix.app.R;
import org.sellalix.app.data.plan.DietPlan;
import org.sellalix.app.util.AppUtils;
import org.sellalix.app.util.GridAutoFitLayoutManager;

public class DietPlanListFragment extends Fragment {

    private static final String TAG = DietPlanListFragment.class.getSimpleName();
    private MainApp app;
    private String screenName = "DietPlanList";
    private Realm realm;

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.trackScreen(getActivity(), screenName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the fragment is retained, it survives activity recreation, but its view and
        // Realm are still rebuilt in onCreateView each time.
        this.setRetainInstance(true);
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        AppUtils.trackScreen(getActivity(), screenName);

        // The results and the adapter below read through this instance, so it stays open until onDestroyView
        // closes it.
        realm =  Realm.getDefaultInstance();

        final View view = inflater.inflate(R.layout.diet_plan_list, container, false);
        app = (MainApp) ((AppCompatActivity) view.getContext()).getApplication();

        String diet_plan_send_url = String.format("%s%s",
                app.baseUrl,
                app.dietShareReceivePath);
        // These are live results, so the adapter built from them sees inserts without a new query.
        // The loop below only logs names.
        final RealmResults<DietPlan> dietPlans = DietPlan.findAllByDeleted(realm, false);

        for (DietPlan plan : dietPlans) {
            Log.i(TAG, plan.getName());
        }

        FloatingActionButton fab = view.findViewById(R.id.fab2);
        // Each tap inflates a fresh form view, so the fields start empty.
        fab.setOnClickListener(v -> {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(v.getContext());
            mFirebaseAnalytics.logEvent("user_want_to_create_diet_plan", null);

            final View form_view = inflater.inflate(R.layout.diet_plan_new,
                    container, false);

            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getContext());

            alertDialogBuilder
                    .setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE)
                    .setTitle(R.string.register_new_diet_plan)
                    .setCustomView(form_view, 10, 10, 10, 10)
                    .setPositiveButtonText(R.string.workout_list_add_btn)
                    .onPositive((dialog, which) ->  {
                        final EditText planNameEditView = dialog.findViewById(R.id.diet_plan_new_name_input);
                        final EditText planWeekView = dialog.findViewById(R.id.diet_plan_list_add_week);
                        // The empty-list label lives in the fragment's view, not in the dialog, so
                        // it is looked up there.
                        final TextView emptyView = view.findViewById(R.id.diet_plan_list_empty);
                        final String planWeek = planWeekView.getText().toString();

                        // More than 8 weeks is refused before any other check. An empty week field
                        // skips this test and falls through to the later branches.
                        // Read as a double, so digits too many for an int are refused here too.
                        if (!planWeek.isEmpty() && Double.parseDouble(planWeek) > 8) {
                            Snackbar msg = Snackbar.make(v, R.string.diet_plan_weeks_max, Snackbar.LENGTH_LONG);
                            msg.getView().setBackgroundColor(getResources().getColor(R.color.colorAccent));
                            msg
                                    .setAction("Action", null)
                                    .show();
                        } else if (DietPlan.countByDeleted(realm, false) >= DietPlan.MAX_PLANS) {
                            // Reached only when the weeks value is empty or at most 8. The number
                            // of non-deleted plans is capped at DietPlan.MAX_PLANS.
                            Snackbar msg = Snackbar.make(v, R.string.diet_plan_max_limitation, Snackbar.LENGTH_LONG);
                            msg.getView().setBackgroundColor(getResources().getColor(R.color.colorAccent));
                            msg
                                    .setAction("Action", null)
                                    .show();
                            Sentry.capture("Reached maximum objects");
                        } else if (!planNameEditView.getText().toString().trim().isEmpty() && !planWeek.isEmpty()) {
                            // The first branch has already refused values above 8, so a
                            // whole-number week count stored here is at most 8.
                            DietPlan.createDietPlan(realm,
                                    planNameEditView.getText().toString().trim(),
                                    Integer.parseInt(planWeek));
                            dialog.dismiss();
                            emptyView.setVisibility(View.GONE);
                            mFirebaseAnalytics.logEvent("user_created_diet_plan", null);
                        }
                    });

            StyledAlertDialog alertDialog = alertDialogBuilder.build();
            alertDialog.show();
        });

        // This is checked only when the view is built. Afterwards the label changes only when a
        // plan is created and it is hidden.
        if (dietPlans.isEmpty()) {
            TextView emptyView = view.findViewById(R.id.diet_plan_list_empty);

            emptyView.setText(R.string.diet_plan_list_is_empty);
        }

        RecyclerView recyclerView = view.findViewById(R.id.diet_plan_list_rv);
        Context context = recyclerView.getContext();
        // The grid scrolls vertically, and its column fitting is left to GridAutoFitLayoutManager.
        RecyclerView.LayoutManager layoutManager = new GridAutoFitLayoutManager(context, -1, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        DietPlanListAdapter dietPlanListAdapter = new DietPlanListAdapter(realm, dietPlans);

        recyclerView.setAdapter(dietPlanListAdapter);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This matches the open in onCreateView, so each rebuilt view of the retained fragment
        // gets its own instance.
        realm.close();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
