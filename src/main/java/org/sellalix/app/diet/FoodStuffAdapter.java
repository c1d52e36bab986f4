/*
 * Shows each FoodStuff of a live Realm collection as a row with its name, kcalories, carbohydrate,
 * protein and fat. A click on a row does one of two things, depending on whether a mealId was
 * given. With a mealId, it opens a dialog for an amount and package/replacement flags, then writes
 * a MealItem through the shared realm and either creates a new Meal2 with it or adds it to the
 * Meal2 found by lastPackageId, each path capped by Meal2.MAX_ITEMS. Without a mealId, it loads
 * FoodStuffDetailsFragment for the row's uid. The context and parent fields are set in
 * onCreateViewHolder, and binding and the click dialog read them, so a holder must have been
 * created before either runs.
 */
package org.sellalix.app.diet;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import io.sentry.Sentry;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmRecyclerViewAdapter;

import lib.dialog.styled.core.AlertDialogBuilder;
import lib.dialog.styled.core.StyledAlertDialog;
import lib.dialog.styled.core.header.DialogHeaderStyle;

import org.sellalix.app.R;
import org.sellalix.app.model.FoodStuff;
import org.sellalix.app.data.plan.Meal2;
import org.sellalix.app.data.plan.MealItem;
import org.sellalix.app.ui.FragmentHelper;
import org.sellalix.app.util.AppUtils;

/**
 * Adapter that displays {@link FoodStuff} items and, on click, either adds the item
 * to the current meal or opens its details.
 */
class FoodStuffAdapter extends RealmRecyclerViewAdapter<FoodStuff, FoodStuffAdapter.FoodStuffViewHolder> {

    private static final String TAG = "FoodStuffAdapter";

    /**
     * Owned by the fragment that built this adapter; every Meal2 and MealItem lookup and write in
     * the click dialog goes through it, so it must stay open while rows can be clicked.
     */
    private Realm realm;
    /**
     * Chooses the click behaviour: non-null means a click adds the item to a meal, null means a
     * click opens the details screen. It is also the meal uid passed to MealItem.create,
     * Meal2.createMeal and Meal2.countByMealUid.
     */
    private String mealId;
    /**
     * Uid given to Meal2.findByUid both when the dialog is set up and when it is confirmed; if a
     * Meal2 is found and the package box is unchecked, the new item is appended to that Meal2.
     */
    private String lastPackageId;
    /**
     * Read by onBindViewHolder for string resources and AppUtils.formatWeight.
     */
    private Context context;
    // @TODO Delete this object
    private ViewGroup parent;

    /**
     * Both ids are stored as given, with no null checks, because a null mealId is the signal for
     * details mode.
     */
    FoodStuffAdapter(Realm realm, OrderedRealmCollection<FoodStuff> data, String mealId, String lastPackageId) {
        // With true, the base adapter refreshes rows itself when the Realm collection changes. The
        // collection and realm belong to the owning fragment, which closes realm in onDestroy.
        super(data, true);
        this.realm = realm;
        this.mealId = mealId;
        this.lastPackageId = lastPackageId;
    }

    @Override
    public FoodStuffViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.food_stuff_fragment_item, parent, false);

        // @TODO Delete this object
        this.parent = parent;
        // Each created holder overwrites this with the same parent's context, so binding always
        // has a context once any holder exists.
        this.context = parent.getContext();
        return new FoodStuffViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FoodStuffViewHolder holder, int position) {
        // getItem is called again on every bind, so a recycled holder is refilled from whatever
        // item now sits at this position.
        final FoodStuff foodStuff = getItem(position);
        Log.d("onBindViewH.position", String.valueOf(position));
        // Assigned before the null check, so a recycled holder never keeps the item it showed
        // before.
        holder.foodStuff = foodStuff;

        // On a null item the method returns with the row's texts left as they were.
        if (foodStuff == null) {
            return;
        }

        holder.nameView.setText(foodStuff.getName());
        // The value and the unit string are joined by a space; for example, 52 kcalories shows "52
        // " followed by the kcalories string.
        holder.kcaloriesView.setText(String.format("%s %s", String.valueOf(foodStuff.getKcalories()), this.context.getString(R.string.kcalories)));
        // @TODO Tooltip with description
        holder.carbsView.setText(String.format("%s: %s", this.context.getString(R.string.carbohydrate), AppUtils.formatWeight(this.context, foodStuff.getCarbohydrate())));
        // Each nutrient line is the label, a colon and a space, then whatever
        // AppUtils.formatWeight makes of the amount.
        holder.proteinView.setText(String.format("%s: %s", this.context.getString(R.string.protein), AppUtils.formatWeight(this.context, foodStuff.getProtein())));
        holder.fatView.setText(String.format("%s: %s", this.context.getString(R.string.fat), AppUtils.formatWeight(this.context, foodStuff.getFat())));
    }

    /**
     * View holder for a food stuff row that handles its clicks.
     */
    class FoodStuffViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Shadows the base class field of the same name; the limit messages in onClick take their
         * colour resources from it.
         */
        private final View itemView;
        private final TextView nameView;
        private final TextView kcaloriesView;
        private final TextView carbsView;
        private final TextView proteinView;
        private final TextView fatView;

        /**
         * Written on every bind but not read by onClick, which fetches the item from the adapter
         * instead.
         */
        public FoodStuff foodStuff;

        FoodStuffViewHolder(View view) {
            super(view);
            // The holder is the listener for the whole row, so a tap anywhere on it reaches
            // onClick.
            view.setOnClickListener(this);

            itemView = view;
            nameView = view.findViewById(R.id.food_stuff_name);
            kcaloriesView = view.findViewById(R.id.food_stuff_kcalories);
            carbsView = view.findViewById(R.id.food_stuff_carbs);
            proteinView = view.findViewById(R.id.food_stuff_protein);
            fatView = view.findViewById(R.id.food_stuff_fat);
        }

        @Override
        public void onClick(View v) {
            // The item is resolved at click time from the current adapter position, so it follows
            // changes to the collection made after the row was bound.
            final FoodStuff foodStuff = FoodStuffAdapter.this.getItem(this.getAdapterPosition());

            if (FoodStuffAdapter.this.mealId != null) {

                final String foodStuffId = foodStuff.getUid();
                Log.i(TAG, String.format("%s, %s, %s", foodStuffId, FoodStuffAdapter.this.mealId, FoodStuffAdapter.this.lastPackageId));

                // The custom view is inflated against the stored parent without attaching, so it
                // takes the parent's layout parameters but the dialog owns it.
                final View dialogLayout = LayoutInflater.from(FoodStuffAdapter.this.parent.getContext())
                        .inflate(R.layout.meal_food_stuff_package_dialog, FoodStuffAdapter.this.parent, false);
                AlertDialogBuilder builder = new AlertDialogBuilder(v.getContext());
                builder.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
                builder.setTitle(R.string.determine_food_stuff_amount);
                builder.setCustomView(dialogLayout, 10, 10, 10, 10);
                builder.setPositiveButtonText(R.string.register);
                // Parses and checks the amount, then picks where the new MealItem goes. For
                // example, " 42 " trims to 42 and passes, "10001" fails the upper bound, and "abc"
                // leaves amount null.
                builder.onPositive((dialog, which) -> {
                    EditText amountEditText = dialog.findViewById(R.id.meal_food_stuff_package_amount_input);
                    CheckBox isPackageCheckBox = dialog.findViewById(R.id.meal_food_stuff_package_dialog_is_package);
                    CheckBox isReplacementCheckBox = dialog.findViewById(R.id.meal_food_stuff_package_dialog_is_replacement);

                    Integer amount = null;
                    if (!amountEditText.getText().toString().trim().isEmpty()) {
                        try {
                            amount = Integer.valueOf(amountEditText.getText().toString().trim());
                        } catch (NumberFormatException e) {
                            // Not an int: amount stays null and the error below shows
                        }
                    }

                    // Accept only amounts from 1 to 10000
                    boolean invalid = (amount == null)
                            || (amount <= 0)
                            || (amount > 10000);

                    // On a bad amount the callback returns before dialog.dismiss(), and nothing is
                    // written to Realm.
                    if (invalid) {
                        Snackbar snackbar = Snackbar
                                .make(FoodStuffAdapter.this.parent, R.string.form_fields_error, Snackbar.LENGTH_LONG);

                        // Changing message background color
                        snackbar.getView().setBackgroundColor(FoodStuffAdapter.this.parent.getResources().getColor(R.color.colorAccent));
                        snackbar.setAction("Action", null);
                        snackbar.show();

                        return;
                    } else {
                        // @TODO Generate entry data and activate xml template
                        Meal2 meal = Meal2.findByUid(realm, FoodStuffAdapter.this.lastPackageId);
                        // A new Meal2 is made when lastPackageId finds no Meal2 or the user ticked
                        // package; otherwise the item is appended to the found Meal2. The no-Meal2
                        // case matches the dialog setup below, which forces the package box on.
                        if ((meal == null) || (isPackageCheckBox.isChecked())) {
                            // @TODO Check if created return it instead of creation.
                            if (Meal2.countByMealUid(
                                    FoodStuffAdapter.this.realm,
                                    FoodStuffAdapter.this.mealId,
                                    false) >= Meal2.MAX_ITEMS) {
                                // Once the package count reaches Meal2.MAX_ITEMS, only the
                                // warning is shown and the callback returns before any MealItem is
                                // created.
                                Snackbar snackbar = Snackbar
                                        .make(FoodStuffAdapter.this.parent, R.string.meal_food_stuff_package_max_limitation, Snackbar.LENGTH_LONG);
                                // Same accent colour as the form error, but taken from the
                                // holder's row view rather than the parent.
                                snackbar.getView().setBackgroundColor(this.itemView.getResources().getColor(R.color.colorAccent));
                                snackbar.setAction("Action", null);
                                snackbar.show();
                                // @TODO Add warning showing that max item registered.
                                Sentry.capture("Reached maximum objects");
                                return;
                            }
                            // The MealItem must exist before Meal2.createMeal, which is given its
                            // uid.
                            MealItem newMealItem = MealItem.create(
                                    realm, foodStuffId,
                                    mealId, amount);

                            // The replacement flag is read from its checkbox; the package listener
                            // clears it whenever package is unchecked, and it is forced off when
                            // no Meal2 exists.
                            Meal2.createMeal(
                                    realm,
                                    newMealItem.getUid(),
                                    mealId,
                                    isReplacementCheckBox.isChecked());
                        } else {
                            // The check uses the found Meal2's current item list; once its size
                            // equals Meal2.MAX_ITEMS, no further item is added and only the
                            // warning shows.
                            if (meal.getFoodStuffs().size() >= Meal2.MAX_ITEMS) {
                                Snackbar snackbar = Snackbar
                                        .make(FoodStuffAdapter.this.parent, R.string.meal_food_stuff_max_limitation, Snackbar.LENGTH_LONG);
                                snackbar.getView().setBackgroundColor(this.itemView.getResources().getColor(R.color.colorAccent));
                                snackbar.setAction("Action", null);
                                snackbar.show();
                                // @TODO Add warning showing that max item registered.
                                Sentry.capture("Reached maximum objects");
                                return;
                            }
                            MealItem newMealItem = MealItem.create(
                                    realm,
                                    foodStuffId,
                                    mealId, amount);
                            // The new item is linked to the existing Meal2 by its uid.
                            meal.addFoodStuffByUid(realm, newMealItem.getUid());
                        }
                        // Reached only after a MealItem has been written on one of the two paths.
                        dialog.dismiss();
                    }
                });

                // @TODO Used for testing hardcoded value, Must override cancelable property
                StyledAlertDialog dialog = builder.build();

                // @TODO Do we need temp state ?
                final Meal2 meal = Meal2.findByUid(realm, FoodStuffAdapter.this.lastPackageId);
                // Taken straight from dialogLayout so their state can be set before the dialog is
                // shown.
                final CheckBox isPackageCheckBox = dialogLayout.findViewById(R.id.meal_food_stuff_package_dialog_is_package);
                final CheckBox isReplacementCheckBox = dialogLayout.findViewById(R.id.meal_food_stuff_package_dialog_is_replacement);

                // Replacement is only selectable for packages
                isPackageCheckBox.setOnClickListener(view -> {
                    // Enabling follows the package box on every click; unchecking package also
                    // clears replacement, so a replacement can only be recorded together with a
                    // package.
                    if (isPackageCheckBox.isChecked()) {
                        isReplacementCheckBox.setEnabled(true);
                    } else {
                        isReplacementCheckBox.setChecked(false);
                        isReplacementCheckBox.setEnabled(false);
                    }
                });

                // With no Meal2 for lastPackageId the only possible result is a new package, so
                // the package box is locked on and replacement locked off.
                if (meal == null) {
                    isPackageCheckBox.setChecked(true);
                    isPackageCheckBox.setEnabled(false);
                    isReplacementCheckBox.setChecked(false);
                    isReplacementCheckBox.setEnabled(false);
                }

                dialog.show();
            } else {
                // The cast needs the row view's context to be an AppCompatActivity.
                final FragmentManager fragmentManager = ((AppCompatActivity) v.getContext()).getSupportFragmentManager();
                FoodStuffDetailsFragment fragment =
                        (FoodStuffDetailsFragment) fragmentManager
                                .findFragmentByTag("FoodStuffDetailsFragment");

                // A details fragment already registered under this tag is reused with this food
                // stuff's uid. A new one is built only when none is found.
                if (fragment == null) {
                    fragment = FoodStuffDetailsFragment.newInstance(foodStuff.getUid());
                } else {
                    // The fragment is reused with its argument overwritten; its onCreateView reads
                    // this argument each time it builds a view, so the new uid applies then.
                    fragment.getArguments().putString("param1", foodStuff.getUid());
                }

                // Loaded under the same tag the lookup above searches for, so the next click can
                // find and reuse this fragment.
                FragmentHelper.loadFragment(fragmentManager, fragment, "FoodStuffDetailsFragment", false);
            }
        }
    }
}
