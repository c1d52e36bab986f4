package org.sellalix.app.ui;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.sellalix.app.R;

public abstract class FragmentHelper {

    private static final String TAG = FragmentHelper.class.getSimpleName();

    /**
     * tag serves as the fragment tag and as the name passed to the manager's
     * back-stack calls. The fragment replaces whatever occupies R.id.fragment.
     * It goes on the back stack unless it is a root screen, the first one the activity shows.
     */
    public static void loadFragment(FragmentManager supportFragmentManager, Fragment fragment, String tag, boolean rootScreen) {
        Log.i(TAG, "loadFragment:" + tag);
        boolean fragmentPopped = supportFragmentManager.popBackStackImmediate(tag, 0);
        FragmentTransaction transaction = supportFragmentManager
                .beginTransaction();
        transaction.replace(R.id.fragment, fragment, tag);
        if (!fragment.isAdded() && !fragmentPopped && !rootScreen) {
            transaction.addToBackStack(tag);
        }

        transaction.commit();
        supportFragmentManager.executePendingTransactions();
    }

}
