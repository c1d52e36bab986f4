/*
 * Shows one FoodStuff, chosen by the uid in the fragment arguments: its food group name and image,
 * its energy and nutrient amounts, and a list of FoodLog records for it. A button opens a dialog
 * that records a consumed amount as a new FoodLog. A Realm opened in onCreate and closed in
 * onDestroy serves the lookup, the record list adapter and the dialog's write. onCreateView does
 * the work in order: it queries the item, inflates the layout, calls populateDetails, wires the
 * button and then calls setupMealRecords. The fragment is retained across configuration changes,
 * so the realm and arguments outlive a recreated view.
 */
package org.sellalix.app.diet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.bumptech.glide.Glide;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import lib.dialog.styled.core.AlertDialogBuilder;
import lib.dialog.styled.core.header.DialogHeaderStyle;

import org.sellalix.app.R;
import org.sellalix.app.model.FoodGroup;
import org.sellalix.app.model.FoodLog;
import org.sellalix.app.model.FoodStuff;
import org.sellalix.app.ui.diet.FoodLogListAdapter;
import org.sellalix.app.util.AppUtils;

/**
 * A fragment representing a single FoodStuff detail screen.
 */
public class FoodStuffDetailsFragment extends Fragment {

    /**
     * Passed to AppUtils.trackScreen from both onCreateView and onResume.
     */
    private String screenName = "FoodStuffDetails";
    /**
     * Opened in onCreate and closed in onDestroy; every query and write in this class goes through
     * it.
     */
    private Realm realm;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FoodStuffDetailsFragment() {
    }

    /**
     * Creates a details fragment for the food stuff with the given uid.
     */
    public static FoodStuffDetailsFragment newInstance(String foodStuffUid) {
        FoodStuffDetailsFragment fragment = new FoodStuffDetailsFragment();
        Bundle args = new Bundle();
        // The key "param1" must match the reads in onViewCreated and onCreateView. It carries the food stuff uid, which
        // is matched against the "uid" field.
        args.putString("param1", foodStuffUid);
        // Being in the arguments Bundle, the uid is still there when the fragment manager
        // recreates the fragment through the empty constructor.
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen again each time the fragment resumes, not only when its view is
        // built.
        AppUtils.trackScreen(getActivity(), screenName);
    }

    /**
     * Writes every text and the group header of view from foodStuff. It needs the fragment to be
     * attached, because getContext supplies the label strings, and it dereferences both foodStuff
     * and its FoodGroup without checks.
     */
    public void populateDetails(View view, FoodStuff foodStuff) {
        Context context = getContext();

        // Name categorization
        TextView foodGroupName = view.findViewById(R.id.food_group_item_name);
        ImageView foodGroupImage = view.findViewById(R.id.food_group_item_image);

        FoodGroup foodGroup = foodStuff.getFoodGroup();
        foodGroupName.setText(foodGroup.getName());
        // Handle img loading

        String imageUrl = foodGroup.getImageUrl();
        // The group's image URL is used as the image address. With no URL, no load
        // starts and the image view keeps what the layout sets.
        if (imageUrl != null) {
            // The load is tied to the image view's context, and centerCrop fills the view by
            // cropping the image to its bounds.
            Glide.with(foodGroupImage.getContext())
                    .load(imageUrl)
                    .centerCrop()
                    .into(foodGroupImage);
        }

        // Food stuff
        TextView name = view.findViewById(R.id.food_stuff_name);
        TextView kcalories = view.findViewById(R.id.food_stuff_kcalories);
        TextView carbs = view.findViewById(R.id.food_stuff_carbs);
        TextView protein = view.findViewById(R.id.food_stuff_protein);
        TextView fat = view.findViewById(R.id.food_stuff_fat);
        TextView fiber = view.findViewById(R.id.food_stuff_fiber);
        TextView sugars = view.findViewById(R.id.food_stuff_sugars);
        TextView water = view.findViewById(R.id.food_stuff_water);
        TextView calcium = view.findViewById(R.id.food_stuff_calcium);
        TextView iron = view.findViewById(R.id.food_stuff_iron);
        TextView magnesium = view.findViewById(R.id.food_stuff_magnesium);
        TextView phosphorus = view.findViewById(R.id.food_stuff_phosphorus);
        TextView potassium = view.findViewById(R.id.food_stuff_potassium);
        TextView sodium = view.findViewById(R.id.food_stuff_sodium);
        TextView zinc = view.findViewById(R.id.food_stuff_zinc);
        TextView copper = view.findViewById(R.id.food_stuff_copper);
        TextView manganese = view.findViewById(R.id.food_stuff_manganese);
        TextView selenium = view.findViewById(R.id.food_stuff_selenium);
        TextView vitaminA = view.findViewById(R.id.food_stuff_vitaminA);
        TextView vitaminD = view.findViewById(R.id.food_stuff_vitaminD);
        TextView vitaminE = view.findViewById(R.id.food_stuff_vitaminE);
        TextView vitaminK = view.findViewById(R.id.food_stuff_vitaminK);
        TextView vitaminC = view.findViewById(R.id.food_stuff_vitaminC);
        TextView thiaminB1 = view.findViewById(R.id.food_stuff_thiaminB1);
        TextView riboflavinB2 = view.findViewById(R.id.food_stuff_riboflavinB2);
        TextView niacinB3 = view.findViewById(R.id.food_stuff_niacinB3);
        TextView cholineB4 = view.findViewById(R.id.food_stuff_cholineB4);
        TextView pantothenicAcidB5 = view.findViewById(R.id.food_stuff_pantothenicAcidB5);
        TextView vitaminB6 = view.findViewById(R.id.food_stuff_vitaminB6);
        TextView folateB9 = view.findViewById(R.id.food_stuff_folateB9);
        TextView vitaminB12 = view.findViewById(R.id.food_stuff_vitaminB12);
        TextView cholesterol = view.findViewById(R.id.food_stuff_cholesterol);

        // Each line below is a label string, a colon and the amount as AppUtils.formatWeight
        // formats it; only kcalories puts the number first and the unit after.
        name.setText(foodStuff.getName());
        kcalories.setText(String.format("%s %s", String.valueOf(foodStuff.getKcalories()), context.getString(R.string.kcalories)));
        // @TODO Tooltip with description
        carbs.setText(String.format("%s: %s", context.getString(R.string.carbohydrate), AppUtils.formatWeight(context, foodStuff.getCarbohydrate())));
        protein.setText(String.format("%s: %s", context.getString(R.string.protein), AppUtils.formatWeight(context, foodStuff.getProtein())));
        fat.setText(String.format("%s: %s", context.getString(R.string.fat), AppUtils.formatWeight(context, foodStuff.getFat())));
        fiber.setText(String.format("%s: %s", context.getString(R.string.fiber), AppUtils.formatWeight(context, foodStuff.getFiber())));
        sugars.setText(String.format("%s: %s", context.getString(R.string.sugars), AppUtils.formatWeight(context, foodStuff.getSugar())));
        water.setText(String.format("%s: %s", context.getString(R.string.water), AppUtils.formatWeight(context, foodStuff.getWater())));
        calcium.setText(String.format("%s: %s", context.getString(R.string.calcium), AppUtils.formatWeight(context, foodStuff.getCalcium())));
        iron.setText(String.format("%s: %s", context.getString(R.string.iron), AppUtils.formatWeight(context, foodStuff.getIron())));
        magnesium.setText(String.format("%s: %s", context.getString(R.string.magnesium), AppUtils.formatWeight(context, foodStuff.getMagnesium())));
        phosphorus.setText(String.format("%s: %s", context.getString(R.string.phosphorus), AppUtils.formatWeight(context, foodStuff.getPhosphorus())));
        potassium.setText(String.format("%s: %s", context.getString(R.string.potassium), AppUtils.formatWeight(context, foodStuff.getPotassium())));
        sodium.setText(String.format("%s: %s", context.getString(R.string.sodium), AppUtils.formatWeight(context, foodStuff.getSodium())));
        zinc.setText(String.format("%s: %s", context.getString(R.string.zinc), AppUtils.formatWeight(context, foodStuff.getZinc())));
        copper.setText(String.format("%s: %s", context.getString(R.string.copper), AppUtils.formatWeight(context, foodStuff.getCopper())));
        manganese.setText(String.format("%s: %s", context.getString(R.string.manganese), AppUtils.formatWeight(context, foodStuff.getManganese())));
        selenium.setText(String.format("%s: %s", context.getString(R.string.selenium), AppUtils.formatWeight(context, foodStuff.getSelenium())));
        // The vitamin lines put a Unicode right-to-left mark after the colon, which changes how
        // bidirectional text places the colon beside the amount; the macro, mineral and
        // cholesterol lines have none.
        vitaminA.setText(String.format("%s:\u200f %s", context.getString(R.string.vitaminA), AppUtils.formatWeight(context, foodStuff.getVitaminA())));
        vitaminD.setText(String.format("%s:\u200f %s", context.getString(R.string.vitaminD), AppUtils.formatWeight(context, foodStuff.getVitaminD())));
        vitaminE.setText(String.format("%s:\u200f %s", context.getString(R.string.vitaminE), AppUtils.formatWeight(context, foodStuff.getVitaminE())));
        vitaminK.setText(String.format("%s:\u200f %s", context.getString(R.string.vitaminK), AppUtils.formatWeight(context, foodStuff.getVitaminK())));
        vitaminC.setText(String.format("%s:\u200f %s", context.getString(R.string.vitaminC), AppUtils.formatWeight(context, foodStuff.getVitaminC())));
        thiaminB1.setText(String.format("%s:\u200f %s", context.getString(R.string.thiaminB1), AppUtils.formatWeight(context, foodStuff.getVitaminB1())));
        riboflavinB2.setText(String.format("%s:\u200f %s", context.getString(R.string.riboflavinB2), AppUtils.formatWeight(context, foodStuff.getVitaminB2())));
        niacinB3.setText(String.format("%s:\u200f %s", context.getString(R.string.niacinB3), AppUtils.formatWeight(context, foodStuff.getNiacin())));
        cholineB4.setText(String.format("%s:\u200f %s", context.getString(R.string.cholineB4), AppUtils.formatWeight(context, foodStuff.getCholineB4())));
        pantothenicAcidB5.setText(String.format("%s:\u200f %s", context.getString(R.string.pantothenicAcidB5), AppUtils.formatWeight(context, foodStuff.getPantothenicAcidB5())));
        vitaminB6.setText(String.format("%s:\u200f %s", context.getString(R.string.vitaminB6), AppUtils.formatWeight(context, foodStuff.getVitaminB6())));
        folateB9.setText(String.format("%s:\u200f %s", context.getString(R.string.folateB9), AppUtils.formatWeight(context, foodStuff.getFolate())));
        vitaminB12.setText(String.format("%s:\u200f %s", context.getString(R.string.vitaminB12), AppUtils.formatWeight(context, foodStuff.getVitaminB12())));
        cholesterol.setText(String.format("%s: %s", context.getString(R.string.cholesterol), AppUtils.formatWeight(context, foodStuff.getCholesterol())));
    }

    /**
     * Lists the FoodLog entries for the uid in the order findByFoodStuffUidSorted returns them,
     * one per row. The results belong to this fragment's realm, so the adapter must not be used
     * after onDestroy closes it.
     */
    public void setupMealRecords(View view, String foodStuffUid) {
        Context context = view.getContext();

        RealmResults<FoodLog> foodLogs = FoodLog.findByFoodStuffUidSorted(realm, foodStuffUid);
        RecyclerView recyclerView = view.findViewById(R.id.food_stuff_tracker_last_activity_include);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new FoodLogListAdapter(foodLogs));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String foodStuffUid = getArguments().getString("param1");

        RealmQuery<FoodStuff> foodStuffQuery = realm.where(FoodStuff.class);
        foodStuffQuery.equalTo("uid", foodStuffUid);
        FoodStuff foodStuff = foodStuffQuery.findFirst();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before onCreateView, so the realm is open by the time the view queries it.
        super.onCreate(savedInstanceState);

        // Required
        setRetainInstance(true);

        // Opened here and closed in onDestroy. The queries in onCreateView, the record list and the record dialog
        // all use this instance, so it has to stay open for as long as the view is shown.
        this.realm = Realm.getDefaultInstance();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Tracks the screen on every view creation, in addition to onResume.
        AppUtils.trackScreen(getActivity(), screenName);

        // Read on every view creation, so a uid the adapter writes into these arguments is picked
        // up here.
        String foodStuffUid = getArguments().getString("param1");
        RealmQuery<FoodStuff> foodStuffQuery = realm.where(FoodStuff.class);
        foodStuffQuery.equalTo("uid", foodStuffUid);
        // The first match for the uid is taken, and the rest of onCreateView dereferences it, so the uid
        // passed to newInstance must exist.
        final FoodStuff foodStuff = foodStuffQuery.findFirst();
        // Not attached here; the fragment manager adds the returned view to the container.
        View view = inflater.inflate(R.layout.food_stuff_fragment_details, container, false);

        // Filled only once; the texts do not follow later changes to the item.
        populateDetails(view, foodStuff);

        FloatingActionButton btn = view.findViewById(R.id.food_stuff_details_fab);
        btn.setOnClickListener(clickedView -> {
            // The first event is logged when the dialog opens, and the second only after a save
            // succeeds.
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(clickedView.getContext());
            analytics.logEvent("user_want_to_record_consumed_meal", null);

            // A fresh dialog view is inflated on each click, so no amount typed earlier carries
            // over.
            View dialogLayout = inflater.inflate(R.layout.food_stuff_tracker_dialog, container, false);
            AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
            builder.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
            builder.setTitle(R.string.recording_consumed_meal);
            builder.setCustomView(dialogLayout, 10, 10, 10, 10);
            builder.setPositiveButtonText(R.string.workout_list_add_btn);
            // Same amount rules as the meal dialog in FoodStuffAdapter: for example "250" passes,
            // "0" and "" fail, and a failure keeps the dialog open without writing.
            builder.onPositive((dialog, which) -> {
                EditText amountEditText = dialog.findViewById(R.id.food_stuff_tracker_dialog_value_input);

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

                if (invalid) {
                    Snackbar snackbar = Snackbar
                            .make(clickedView, R.string.form_fields_error, Snackbar.LENGTH_LONG);

                    // Changing message background color
                    snackbar.getView().setBackgroundColor(clickedView.getResources().getColor(R.color.colorAccent));
                    snackbar.setAction("Action", null);
                    snackbar.show();

                    return;
                }
                // Records the validated amount against the foodStuff captured when this view was
                // created.
                FoodLog.createEntry(realm, amount, foodStuff.getUid());
                // The dialog closes before the confirmation message appears.
                dialog.dismiss();

                // The message is anchored to the button that opened the dialog.
                Snackbar snackbar = Snackbar
                        .make(clickedView, R.string.meals_consumed_saved, Snackbar.LENGTH_LONG);

                // Changing message background color
                snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorSnackBarMessage));
                snackbar.setAction("Action", null);
                snackbar.show();

                analytics.logEvent("user_recorded_consumed_meal", null);
            });

            // The built dialog is not kept; each click builds and shows a new one.
            builder.build().show();
        });

        // Set up last, after the item's details and the button handler are in place.
        setupMealRecords(view, foodStuff.getUid());
        return view;
    }


    @Override
    public void onDestroy() {
        // After this call the FoodLog results held by the record list's adapter can no longer be
        // read.
        super.onDestroy();
        // Pairs with the open in onCreate.
        this.realm.close();
        // @TODO Detect if dialog open on activity pause state and prevent crash.
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
