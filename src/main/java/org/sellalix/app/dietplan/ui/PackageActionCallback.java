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

/**
 * Action mode for a whole package (Meal2). Its delete removes the package by uid.
 */
class PackageActionCallback implements ActionMode.Callback {

    private String packageId;

    private Realm realm;
    private Integer unusedCount;

    public PackageActionCallback(Realm realm, View view, Context context, String packageId) {
        this.realm = realm;
        this.packageId = packageId;
        this.unusedCount = unusedCount;
    }

    private void deleteSelectedPackage() {
        // The removal runs between this call and the commitTransaction() call below.
        realm.beginTransaction();
        Meal2.removeMeal(realm, packageId, false);
        realm.commitTransaction();
    }

    // Called when the action mode is created; startActionMode() was called
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Inflate a menu resource providing context menu items
        if (packageId == null) {
            // A null package id means there is nothing to delete, so the mode is cancelled.
            return false;
        }

        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.meal_food_stuff_package_cab_menu, menu);
        return true;
    }

    // Called each time the action mode is shown. Always called after onCreateActionMode, but
    // may be called multiple times if the mode is invalidated.
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The menu is fixed when the mode is created. False tells the framework the menu was not
        // changed.
        return false; // Return false if nothing is done
    }

    // Called when the user selects a contextual menu item
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.meal_food_stuff_package_cab_delete:
                deleteSelectedPackage();
                mode.finish(); // Action picked, so close the CAB
                return true;
            default:
                // Other menu ids are not handled here.
                return false;
        }
    }

    // Called when the user exits the action mode
    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
