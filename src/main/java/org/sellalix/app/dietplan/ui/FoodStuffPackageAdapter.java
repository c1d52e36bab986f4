/*
 * Binds a live Realm list of packages (Meal2) to rows that show the package's joined food names.
 * Each row nests a second RecyclerView that lists the package's food items through
 * FoodStuffAdapter. Flagged packages get a blue title, and other packages get back the title
 * colours captured when the holder was built. When showActions is true, a long press greys the
 * title, remembers the previous colour and starts PackageActionCallback for the package uid. The
 * touch listener then puts the remembered colour back when the finger lifts. The realm, context
 * and showActions fields are shared with the holders and the nested adapters.
 */
package org.sellalix.app.dietplan.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmList;

import org.sellalix.app.R;
import org.sellalix.app.data.plan.Meal2;
import org.sellalix.app.data.plan.MealItem;

public class FoodStuffPackageAdapter extends RealmRecyclerViewAdapter<Meal2, FoodStuffPackageAdapter.PackageViewHolder> {


    private static final String TAG = "FoodStuffPackageAdapter";
    private Context context;
    private Realm realm;
    private Boolean showActions;

    public FoodStuffPackageAdapter(Realm realm, OrderedRealmCollection<Meal2> data, Boolean showActions) {
        super(data, true);
        this.realm = realm;
        this.showActions = showActions;
    }


    @Override
    public void onBindViewHolder(PackageViewHolder holder, int position) {
        Log.i(TAG, String.valueOf(position));

        Meal2 model = getItem(position);
        if (model == null) {
            return;
        }
        Log.i(TAG, String.valueOf(model));
        Log.i(TAG, String.valueOf(model.getFoodStuffs()));
        for (MealItem item : model.getFoodStuffs()) {
            Log.i(TAG, ">> " + item.getUid());
        }

        holder.titleView.setText(model.joinFoodNames());
        // Clears any colour saved by a long press while this holder showed another package, so a
        // recycled row does not get that colour back on its next touch.
        holder.savedTextColor = null;
        if (model.getFlagged()) {
            holder.titleView.setTextColor(Color.parseColor("#3399cc"));
        } else {
            // Needed because a recycled holder may still carry the blue of a flagged package it
            // showed before.
            holder.titleView.setTextColor(holder.defaultTextColors);
        }

        // Bind items
        RecyclerView foodStuffListView = holder.innerList;
        Context context = foodStuffListView.getContext();
        // A new layout manager and a new FoodStuffAdapter are made on every bind, so the inner
        // list always shows this package's items. showActions is passed on, so the inner long
        // press follows the same flag.
        foodStuffListView.setLayoutManager(new LinearLayoutManager(context));

        RealmList<MealItem> foodStuffs = model.getFoodStuffs();
        foodStuffListView.setAdapter(new FoodStuffAdapter(realm, foodStuffs, showActions));

    }

    @Override
    public PackageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.meal_food_stuff_package_list_item, parent, false);
        return new PackageViewHolder(v);
    }

    public class PackageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
        public final TextView titleView;
        public final RecyclerView innerList;
        public final ColorStateList defaultTextColors;
        /**
         * Null until a long press after the last bind. While null, onTouch keeps the colour.
         */
        public Integer savedTextColor = null;

        public PackageViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
            v.setOnTouchListener(this);
            titleView = v.findViewById(R.id.meal_food_stuff_package_list_item_1);
            // Read before any colour is set, so it holds the layout's own colours.
            defaultTextColors = titleView.getTextColors();
            innerList = v.findViewById(R.id.meal_food_stuff_package_list_inner_rv);
        }

        @Override
        public void onClick(View view) {
        }

        @Override
        public boolean onLongClick(View view) {
            if (!showActions) {
                return true;
            }

            // The current colour is saved before the title is greyed, so a flagged row gets its
            // blue back on release.
            savedTextColor = titleView.getCurrentTextColor();
            titleView.setTextColor(Color.parseColor("#999999"));
            Meal2 model = getItem(getAdapterPosition());
            view.startActionMode(new PackageActionCallback(realm, view, context, model.getUid()));
            // Returning false leaves the long press unconsumed, so the view's click can still
            // follow on release; onClick does nothing.
            return false;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Each ACTION_UP re-applies the saved colour until the next bind clears it.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (savedTextColor != null) {
                    titleView.setTextColor(savedTextColor);
                }
            }
            return false; //  returning false will let the click event work
        }
    } // end of PackageViewHolder
}
