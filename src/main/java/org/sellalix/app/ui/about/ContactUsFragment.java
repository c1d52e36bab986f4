package org.sellalix.app.ui.about;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.sellalix.app.R;
import org.sellalix.app.util.AppUtils;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Shows the contact text as HTML and adds the same rate menu as the About page.
 */
public class ContactUsFragment extends Fragment {

    private static final String TAG = ContactUsFragment.class.getSimpleName();
    private String screenName = "ContactUs";

    @Override
    public void l0(Bundle savedInstanceState) {
        super.l0(savedInstanceState);
        Log.i(TAG, "onCreate");
        z1(true);
        s1(true);
    }

    @Override
    public View p0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The screen is reported here when the view is built, and again in G0.
        AppUtils.trackScreen(p(), screenName);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);

        HtmlTextView descView = view.findViewById(R.id.contact_us_desc);
        // The contact_us_desc resource is rendered as HTML, so it may contain markup.
        descView.setHtml(J().getString(R.string.contact_us_desc));

        return view;
    }

    @Override
    public void t0() {
        super.t0();
    }

    @Override
    public void G0() {
        super.G0();
        AppUtils.trackScreen(p(), screenName);
    }

    @Override
    public void o0(Menu menu, MenuInflater inflater) {
        super.o0(menu, inflater);
        inflater.inflate(R.menu.rate_menu, menu);
        Log.i(TAG, "onCreateOptionsMenu");
    }

    @Override
    public boolean z0(MenuItem item) {

        final int id = item.getItemId();
        // The feedback dialog opens only when p() is non-null. The result is always the
        // superclass's, even when the dialog is shown.
        if (id == R.id.action_feedback && p() != null) {
            AppUtils.showFeedbackDialog(p());
        }

        return super.z0(item);
    }

}
