package org.sellalix.app.dietplan.ui;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import io.realm.Realm;

import org.sellalix.app.R;
import org.sellalix.app.data.plan.Meal2;
import org.sellalix.app.data.plan.MealItem;

/**
 * Contextual action mode for one meal item. Its only action deletes the item and, when that leaves
 * the owning meal with no items, the meal as well.
 */
class FoodStuffActionCallback implements ActionMode.Callback {

    private Realm realm;

    private String itemUid;

    public FoodStuffActionCallback(Realm realm, View view, Context context, String itemUid) {
        this.realm = realm;
        this.itemUid = itemUid;
    }

    private void deleteSelected() {
        // The meal lookup, item delete and meal removal all run between this call and the commitTransaction() call
        // below.
        realm.beginTransaction();

        // The owning meal is fetched while the item still
        // exists.
        Meal2 thisMeal = Meal2.findByFoodStuffUid(realm, itemUid);

        MealItem.deleteByUid(realm, itemUid, false);

        // If Meal does not have any other Food Stuff, We can remove it.
        if (thisMeal != null && thisMeal.getFoodStuffs() != null && thisMeal.getFoodStuffs().size() == 0) {
            // The size is read after the delete, so zero means the deleted item was the last one.
            // A null meal or null list leaves the meal in place.
            Meal2.removeMeal(realm, thisMeal.getUid(), false);
        }

        realm.commitTransaction();
    }

    // Called when the action mode is created; startActionMode() was called
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Inflate a menu resource providing context menu items
        if (itemUid == null) {
            // With no item id there is nothing to act on. Returning false cancels the action mode.
            return false;
        }

        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.meal_food_stuff_cab_menu, menu);
        return true;
    }

    // Called each time the action mode is shown. Always called after onCreateActionMode, but
    // may be called multiple times if the mode is invalidated.
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false; // Return false if nothing is done
    }

    // Called when the user selects a contextual menu item
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.meal_food_stuff_cab_delete:
                deleteSelected();
                mode.finish(); // Action picked, so close the CAB
                return true;
            default:
                return false;
        }
    }

    // Called when the user exits the action mode
    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
