package org.sellalix.app.diet;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;

import org.sellalix.app.R;
import org.sellalix.app.model.FoodGroup;
import org.sellalix.app.model.FoodStuff;
import org.sellalix.app.util.AppUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A fragment representing a list of Items.
 */
public class FoodStuffListFragment extends Fragment {

    private static final String TAG = FoodStuffListFragment.class.getSimpleName();

    private String foodGroupId;
    private String mealId;
    private String lastPackageId;
    private String screenName = "FoodStuffList";

    private int columnCount = 1;
    private Realm realm;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FoodStuffListFragment() {
    }

    public static FoodStuffListFragment newInstance(String mealId, String lastPackageId) {
        FoodStuffListFragment fragment = new FoodStuffListFragment();

        final Bundle args = new Bundle();
        fragment.setArguments(args);

        // Read back in onCreate under the same keys. If no arguments are set, mealId stays null and the
        // adapter opens details on click.
        args.putString("arg_1", mealId);
        args.putString("arg_2", lastPackageId);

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

        if (getArguments() != null) {
            this.mealId = getArguments().getString("arg_1");
            this.lastPackageId = getArguments().getString("arg_2");
        }

        // Required method to load menu
        setRetainInstance(true);

        this.realm = Realm.getDefaultInstance();
    }

    @Override
    public void onDestroyView() {
        // Unregisters what onCreateView registered, so each created view holds a single registration.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Because the event is sticky, registering in onCreateView delivers the last FoodGroupSelectedEvent at once.
     * foodGroupId is therefore set even when the event was posted before this fragment existed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(final FoodGroupSelectedEvent evt) {
        foodGroupId = evt.foodGroupId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // Must come before the query below. Registration happens on the main thread with
        // main-thread delivery, so the sticky event arrives during this call and sets foodGroupId
        // before it is used.
        EventBus.getDefault().register(this);

        AppUtils.trackScreen(getActivity(), screenName);

        Log.i(TAG, String.format("foodGroupID: %s", this.foodGroupId));
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.food_stuff_fragment_item_list, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.food_stuff_fragment_item_list_rv);

        // Set the adapter
        final OrderedRealmCollection<FoodStuff> foodStuffs = FoodStuff.findByFoodGroup(realm, this.foodGroupId);
        Context context = view.getContext();

        if (columnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
        }
        // The adapter shares this fragment's realm, which is closed in onDestroy.
        recyclerView.setAdapter(new FoodStuffAdapter(
                realm,
                foodStuffs,
                this.mealId,
                this.lastPackageId));

        FoodGroup foodGroup = FoodGroup.findByUid(realm, this.foodGroupId);

        // Name categorization
        final TextView foodGroupName = view.findViewById(R.id.food_group_item_name);
        final ImageView foodGroupImage = view.findViewById(R.id.food_group_item_image);
        // As on the details screen, a food group with this uid must exist, because its name is set
        // without a check.
        foodGroupName.setText(foodGroup.getName());

        String imageUrl = foodGroup.getImageUrl();
        if (imageUrl != null) {
            Glide.with(foodGroupImage.getContext())
                    .load(imageUrl)
                    .centerCrop()
                    .into(foodGroupImage);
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
        // @TODO Back to Diet directly
    }
}
