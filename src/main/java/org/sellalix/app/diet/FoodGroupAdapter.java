/*
 * Lists food groups from a Realm collection as rows with a name and an image. A tap publishes the
 * chosen group id and shows the food stuff list. mealId and lastPackageId come from the
 * constructor and go unchanged to FoodStuffListFragment.newInstance when a new list is created. A
 * non-null mealId also changes the fragment tag, so meal and non-meal lists stay separate
 * fragments. The group id reaches the list through a sticky EventBus event rather than arguments,
 * which lets an existing list fragment be reused.
 */
package org.sellalix.app.diet;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmRecyclerViewAdapter;

import org.sellalix.app.R;
import org.sellalix.app.model.FoodGroup;
import org.sellalix.app.ui.FragmentHelper;
import org.greenrobot.eventbus.EventBus;

class FoodGroupAdapter extends RealmRecyclerViewAdapter<FoodGroup, FoodGroupAdapter.FoodGroupViewHolder> {

    private Realm realm;

    private String mealId;
    private String lastPackageId;

    FoodGroupAdapter(Realm realm, OrderedRealmCollection<FoodGroup> foodGroups, String mealId, String lastPackageId) {
        // With autoUpdate, the rows refresh when the Realm collection of groups changes.
        super(foodGroups,true);
        this.realm = realm;

        this.mealId = mealId;
        this.lastPackageId = lastPackageId;
    }

    @Override
    public void onBindViewHolder(final FoodGroupViewHolder holder, int position) {

        // null when the collection is no longer valid, in which case binding is skipped.
        final FoodGroup group = getItem(position);

        Log.d("onBindViewH.position", String.valueOf(position));

        holder.group = group;
        if (group != null) {

            holder.nameView.setText(group.getName());

            String url = group.getImageUrl();

            if (url != null) {
                Glide.with(holder.imageView.getContext())
                        .load(url)
                        .centerCrop()
                        .into(holder.imageView);

            }
        }

    }

    @Override
    public FoodGroupViewHolder onCreateViewHolder(ViewGroup parent,
                                              int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.food_group_fragment_item, parent, false);

        return new FoodGroupViewHolder(view);
    }

    class FoodGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView nameView;
        private final ImageView imageView;

        public FoodGroup group;


        FoodGroupViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            nameView = itemView.findViewById(R.id.food_group_item_name);
            imageView = itemView.findViewById(R.id.food_group_item_image);


        }

        @Override
        public void onClick(View v) {

            // The group is read from the live collection at the holder's current position at the
            // moment of the tap.
            final String selectedFoodGroupId = getItem(getAdapterPosition()).getUid();

            Log.i("onClick", selectedFoodGroupId);

            FragmentActivity context = (AppCompatActivity) v.getContext();

            // A separate tag is used when the list is opened for a meal
            String fragmentFoodStuffListTAG = "FoodStuffListFragment";
            if (mealId != null) {
                // With a meal id, the tag becomes "FoodStuffListFragment-Meal"; without one, it
                // stays "FoodStuffListFragment".
                fragmentFoodStuffListTAG = fragmentFoodStuffListTAG + "-Meal";
            }


            FragmentManager fm = context.getSupportFragmentManager();

            // The cast requires that any fragment stored under this tag is a
            // FoodStuffListFragment.
            FoodStuffListFragment fragment = (FoodStuffListFragment) fm.findFragmentByTag(fragmentFoodStuffListTAG);

            // The selected group id is published for a new or a reused list fragment alike; the
            // list reads it when its view is created.
            EventBus.getDefault().postSticky(new FoodGroupSelectedEvent(selectedFoodGroupId));

            if (fragment == null) {

                // Only a new fragment gets the ids; a reused one keeps the meal and package ids it
                // was created with.
                fragment = FoodStuffListFragment.newInstance(mealId,lastPackageId);

            }

            FragmentHelper.loadFragment(fm,fragment,fragmentFoodStuffListTAG,false);

        }
    }
}
