package org.sellalix.app.data.defaults;

import io.realm.Realm;

/**
 * Default rows MainApp.loadInitialData writes between the food loads and the diet-plan days.
 * Every table the start and the screens read is filled from the bundled json assets, by a sync
 * pull or by the user, so there is nothing to seed here yet. Like the loaders around its call it
 * must run outside a write transaction.
 */
public class DefaultData {

    public static void insert(Realm realm) {
    }
}
