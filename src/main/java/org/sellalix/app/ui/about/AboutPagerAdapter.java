/*
 * Feeds the about screen's pager two tabs, an About page and a Contact page. The titles list fixes
 * the page count and tab labels. getItem reuses a fragment found under a fixed tag and builds a
 * new one otherwise.
 */
package org.sellalix.app.ui.about;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.sellalix.app.R;

public class AboutPagerAdapter extends FragmentPagerAdapter {

    private Context context;

    /**
     * Order must match the switch cases in getItem: index 0 is About, index 1 is Contact.
     */
    private List<String> titles = new ArrayList<>();

    public AboutPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
        titles.add(context.getString(R.string.About));
        titles.add(context.getString(R.string.contact_us));
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // The context must be an AppCompatActivity or this cast throws. The lookup uses the
        // activity's manager, not the one given to the constructor.
        FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
        switch (position) {
            case 0:
                fragment = fragmentManager.findFragmentByTag("AboutUSFragment");
                if (fragment == null) {
                    fragment = new AboutUsFragment();
                }
                break;
            case 1:
                fragment = fragmentManager.findFragmentByTag("ContactUSFragment");
                if (fragment == null) {
                    fragment = new ContactUsFragment();
                }
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return titles.get(position);
    }
}
