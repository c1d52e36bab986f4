/*
 * Shows each logged food entry from a Realm collection as a row with its food stuff name, amount
 * in grams, energy, carbohydrate, protein, fat and time, plus the food group image loaded with
 * Glide. The row holder keeps the bound FoodLog. A tap on a row opens or reuses the food stuff
 * details fragment through FragmentHelper, passing the tapped entry's food stuff uid. The context
 * used for string resources is captured when a holder is created, and RecyclerView always creates
 * a holder before it binds one.
 */
package org.sellalix.app.diet;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmRecyclerViewAdapter;

import org.sellalix.app.R;
import org.sellalix.app.model.FoodLog;
import org.sellalix.app.ui.FragmentHelper;
import org.sellalix.app.util.AppUtils;

class DietReportAdapter extends RealmRecyclerViewAdapter<FoodLog, DietReportAdapter.DietReportViewHolder> {

    private Realm realm;
    /**
     * Set in onCreateViewHolder from the parent view and read in onBindViewHolder for resource
     * strings and weight formatting.
     */
    public Context context;

    DietReportAdapter(Realm realm, OrderedRealmCollection<FoodLog> foodLogs) {
        // With autoUpdate set to true, the adapter listens to the Realm collection and refreshes
        // its rows when the FoodLogs in it change.
        super(foodLogs,true);

        this.realm = realm;
    }

    @Override
    public void onBindViewHolder(final DietReportViewHolder holder, int position) {

        // The Realm adapter's getItem returns null when the collection is no longer valid, so the
        // null check below skips binding in that case.
        final FoodLog foodLog = getItem(position);

        Log.d("onBindViewH.position", String.valueOf(position));

        holder.item = foodLog;

        if (foodLog != null) {

            holder.nameView.setText(foodLog.getFoodStuff().getName());

            // Joins the amount label, the amount and the gram label with spaces; with labels
            // "Amount" and "g" and an amount of 150, it reads "Amount: 150 g".
            holder.amountView.setText(String.format("%s: %s %s", context.getString(R.string.amount),foodLog.getAmount(),context.getString(R.string.gram)));

            // Energy goes through AppUtils.formatDecimal, while the three macronutrients below go
            // through AppUtils.formatWeight, which also needs the context.
            holder.caloriesView.setText(String.format("%s: %s", context.getString(R.string.kcalories),AppUtils.formatDecimal(foodLog.getEnergy())));
            holder.carbsView.setText(String.format("%s: %s", context.getString(R.string.carbohydrate),AppUtils.formatWeight(context, foodLog.getCarbohydrate())));
            holder.proteinView.setText(String.format("%s: %s", context.getString(R.string.protein),AppUtils.formatWeight(context, foodLog.getProtein())));
            holder.fatView.setText(String.format("%s: %s", context.getString(R.string.fat),AppUtils.formatWeight(context, foodLog.getFat())));
            holder.timeView.setText(String.format("%s: %s", context.getString(R.string.time),foodLog.getTimeText()));


            // Walks from the log to its food stuff and then to its food group, so every log bound
            // here must have a food stuff with a food group.
            String url = foodLog.getFoodStuff().getFoodGroup().getImageUrl();

            // When the group has no image URL, no Glide load is started for this row.
            if (url != null) {
                Glide.with(holder.imageView.getContext())
                        .load(url)
                        .centerCrop()
                        .into(holder.imageView);
            }
        }

    }

    @Override
    public DietReportViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        context = parent.getContext();

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.diet_report_activity_item, parent, false);

        return new DietReportViewHolder(view);
    }

    class DietReportViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView imageView;
        private final TextView nameView;
        private final TextView amountView;

        private final TextView caloriesView;
        private final TextView carbsView;
        private final TextView proteinView;
        private final TextView fatView;
        private final TextView timeView;

        public FoodLog item;

        DietReportViewHolder(View itemView) {
            super(itemView);

            // The whole row is the click target, so a tap anywhere on it reaches onClick.
            itemView.setOnClickListener(this);

            imageView = itemView.findViewById(R.id.diet_report_activity_item_0);
            nameView = itemView.findViewById(R.id.diet_report_activity_item_1);
            amountView = itemView.findViewById(R.id.diet_report_activity_item_2);
            caloriesView = itemView.findViewById(R.id.diet_report_activity_item_3);
            carbsView = itemView.findViewById(R.id.diet_report_activity_item_4);
            proteinView = itemView.findViewById(R.id.diet_report_activity_item_5);
            fatView = itemView.findViewById(R.id.diet_report_activity_item_6);
            timeView = itemView.findViewById(R.id.diet_report_activity_item_7);
        }

        @Override
        public void onClick(View v) {

            // The entry is looked up again from the live collection at the holder's current
            // adapter position, not taken from the item field.
            FoodLog foodLog = getItem(getAdapterPosition());

            // Show the details of the logged food stuff
            FragmentActivity context = (AppCompatActivity) v.getContext();

            // One tag is shared by all rows. If a details fragment with this tag already exists,
            // it is reused and gets this row's food stuff id as its argument.
            final String fragmentTAG = "FoodStuffDetailsFragment";

            FragmentManager fm = context.getSupportFragmentManager();

            Fragment fragment = fm.findFragmentByTag(fragmentTAG);
            if (fragment == null) {
                fragment = FoodStuffDetailsFragment.newInstance(foodLog.getFoodStuff().getUid());
            } else {
                // A reused fragment has its existing arguments bundle changed in place, under the
                // same key that newInstance is expected to read.
                fragment.getArguments().putString("param1", foodLog.getFoodStuff().getUid());
            }

            FragmentHelper.loadFragment(fm,fragment,fragmentTAG,false);

        }
    }
}
