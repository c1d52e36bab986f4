/*
 * Shows every food group, in the order FoodGroup.findAllOrdered returns them, as a list or a grid,
 * and passes an optional meal id and last package id from its arguments to FoodGroupAdapter.
 * newInstance stores both ids under private keys, and onCreate reads them back. onCreate also
 * opens the Realm that the bound results depend on until onDestroy closes it.
 */
package org.sellalix.app.diet;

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
import org.sellalix.app.model.FoodGroup;
import org.sellalix.app.util.AppUtils;

/**
 * A fragment representing a list of Items.
 * <p/>
 */
public class FoodGroupListFragment extends Fragment {

    private Realm realm;

    /**
     * The same keys are used to write the arguments in newInstance and to read them in onCreate.
     */
    private static final String ARG_PARAM_MEAL_ID = "arg_1";
    private static final String ARG_PARAM_LAST_PACKAGE_ID = "arg_2";

    private String mealId = null;
    private String lastPackageId = null;
    /**
     * Fixed at 1, so onCreateView picks a linear layout; any value above 1 would pick a grid with
     * that many columns.
     */
    private int columns = 1;

    private String screenName = "FoodGroupList";


    /**
     * Either id may be null; a null is stored in the bundle and read back as null.
     */
    public static FoodGroupListFragment newInstance(String mealId,String lastPackageId) {
        FoodGroupListFragment fragment = new FoodGroupListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_MEAL_ID,mealId);
        args.putString(ARG_PARAM_LAST_PACKAGE_ID,lastPackageId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        AppUtils.trackScreen(getActivity(),this.screenName);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps the ids and the Realm across configuration changes, so
        // onCreate and its Realm open run once for the fragment object.
        setRetainInstance(true);

        if (getArguments() != null) {
            this.mealId = getArguments().getString(ARG_PARAM_MEAL_ID);
            this.lastPackageId = getArguments().getString(ARG_PARAM_LAST_PACKAGE_ID);
        }

        // Opened here and closed in onDestroy. The food groups bound to the adapter are read through this
        // instance.
        this.realm = Realm.getDefaultInstance();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        AppUtils.trackScreen(getActivity(),this.screenName);

        View view = inflater.inflate(R.layout.food_group_fragment_item_list, container, false);

        // A fresh live query runs each time the view is created, and it reads through the Realm
        // opened in onCreate.
        RealmResults<FoodGroup> foodGroups  = FoodGroup.findAllOrdered(this.realm);


        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            if (this.columns <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, this.columns));
            }

            FoodGroupAdapter adapter = new FoodGroupAdapter(this.realm,foodGroups,this.mealId,this.lastPackageId);
            recyclerView.setAdapter(adapter);

        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the instance opened in onCreate.
        this.realm.close();

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
