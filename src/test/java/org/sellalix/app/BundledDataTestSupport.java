package org.sellalix.app;

import io.realm.Realm;

import org.robolectric.RuntimeEnvironment;

/**
 * What the asset loaders need from MainApp, without MainApp's own start: an instance on the test
 * application's context (for getAssets), and an empty Realm store as on a new installation.
 */
public final class BundledDataTestSupport {

    private BundledDataTestSupport() {}

    public static MainApp mainApp() {
        MainApp app = new MainApp();
        app.attachBaseContext(RuntimeEnvironment.getApplication());
        return app;
    }

    public static Realm emptyRealm() {
        Realm.init(RuntimeEnvironment.getApplication());
        return Realm.getDefaultInstance();
    }
}
