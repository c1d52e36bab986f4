/*
 * Binds a live Realm list of meal items to rows that each show the item's food name, its quantity
 * and a gram label. Tapping a row opens the details fragment for that row's food. When showActions
 * is true, a long press starts a contextual action mode for the item's uid through
 * FoodStuffActionCallback, whose delete option removes the item. The holders share the adapter's
 * realm, context and showActions fields, and context is only set once onCreateViewHolder has run.
 */
package org.sellalix.app.dietplan.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmRecyclerViewAdapter;

import org.sellalix.app.R;
import org.sellalix.app.data.plan.MealItem;
import org.sellalix.app.ui.FragmentHelper;
import org.sellalix.app.diet.FoodStuffDetailsFragment;

public class FoodStuffAdapter extends RealmRecyclerViewAdapter<MealItem, FoodStuffAdapter.FoodStuffViewHolder> {


    private static final String TAG = "FoodStuffAdapter";
    private Context context;
    private Realm realm;
    private Boolean showActions;

    public FoodStuffAdapter(Realm realm, OrderedRealmCollection<MealItem> foodStuffs, Boolean showActions) {
        // The true flag makes the base adapter follow changes to foodStuffs and refresh the rows
        // itself.
        super(foodStuffs, true);
        this.realm = realm;
        this.showActions = showActions;
    }


    @Override
    public void onBindViewHolder(FoodStuffViewHolder holder, int position) {
        Log.i(TAG, String.valueOf(position));

        MealItem model = getItem(position);
        // When there is no item at this position, no text is set.
        if (model == null) {
            return;
        }
        // For a food named "Rice" with quantity 150, the row reads "Rice 150 " followed by the
        // R.string.gram text.
        holder.titleView.setText(
                String.format(
                        "%s %s %s",
                        model.getFood().getName(),
                        model.getQuantity(),
                        context.getString(R.string.gram)
                )
        );
    }

    @Override
    public FoodStuffViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept for onBindViewHolder, which needs it for the gram label, and for the action
        // callback built on a long press.
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.meal_food_stuff_list_item, parent, false);
        return new FoodStuffViewHolder(v);
    }

    public class FoodStuffViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public final TextView titleView;

        public FoodStuffViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
            titleView = v.findViewById(R.id.meal_food_stuff_list_item_1);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time, so it points at the row's current item even if
            // the list changed after binding. The cast below needs the row's context to be an
            // AppCompatActivity.
            MealItem model = getItem(getAdapterPosition());
            FragmentManager fragmentManager = ((AppCompatActivity) view.getContext()).getSupportFragmentManager();
            FoodStuffDetailsFragment foodStuffDetailsFragment = (FoodStuffDetailsFragment) fragmentManager.findFragmentByTag("FoodStuffDetailsFragment");

            // An existing fragment with this tag is reused and handed this row's food, which its
            // view reads when it is built again. Only a missing one is created.
            if (foodStuffDetailsFragment == null) {
                foodStuffDetailsFragment = FoodStuffDetailsFragment.newInstance(model.getFood().getUid());
            } else {
                foodStuffDetailsFragment.getArguments().putString("param1", model.getFood().getUid());
            }
            FragmentHelper.loadFragment(
                    fragmentManager,
                    foodStuffDetailsFragment,
                    "FoodStuffDetailsFragment",
                    false
            );
        }

        @Override
        public boolean onLongClick(View view) {
            // With actions off, the long press is still consumed, so nothing else reacts to it.
            if (!showActions) {
                return true;
            }

            MealItem model = getItem(getAdapterPosition());
            // The callback keeps only the realm and the item uid; the view and context it is given
            // are not stored.
            view.startActionMode(new FoodStuffActionCallback(realm, view, context, model.getUid()));
            return true;
        }
    } // end of FoodStuffViewHolder
}
