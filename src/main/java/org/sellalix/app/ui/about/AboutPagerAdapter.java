package org.sellalix.app.ui.about;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.p0;

import java.util.ArrayList;
import java.util.List;

import org.sellalix.app.R;

/**
 * Two fixed pages. The order of titles must match the positions in the switch: 0 is About and 1 is
 * Contact us.
 */
public class AboutPagerAdapter extends p0 {

    private Context context;

    private List<String> titles = new ArrayList<>();

    public AboutPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
        titles.add(context.getString(R.string.About));
        titles.add(context.getString(R.string.contact_us));
    }

    @Override
    public Fragment w(int position) {
        Fragment fragment = null;
        // context must be an AppCompatActivity, or this cast fails.
        FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
        switch (position) {
            case 0:
                // A fragment already registered under this tag is reused before a new one is
                // created.
                fragment = fragmentManager.e("AboutUSFragment");
                if (fragment == null) {
                    fragment = new AboutUsFragment();
                }
                break;
            case 1:
                fragment = fragmentManager.e("ContactUSFragment");
                if (fragment == null) {
                    fragment = new ContactUsFragment();
                }
                break;
        }
        // Positions other than 0 and 1 return null.
        return fragment;
    }

    @Override
    public int g() {
        return titles.size();
    }

    @Override
    public CharSequence i(int position) {

        return titles.get(position);
    }
}
