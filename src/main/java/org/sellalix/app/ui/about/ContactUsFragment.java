/*
 * Shows the Contact page as HTML from a string resource and reports the screen view through
 * AppUtils.trackScreen. It also adds a rate menu whose feedback item opens the feedback dialog.
 */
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

public class ContactUsFragment extends Fragment {

    private static final String TAG = ContactUsFragment.class.getSimpleName();
    private String screenName = "ContactUs";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // The instance is kept when the activity is recreated on a configuration change; only the
        // view is inflated again.
        setRetainInstance(true);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The screen is reported here when the view is built, and again in onResume.
        AppUtils.trackScreen(getActivity(), screenName);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);

        HtmlTextView descView = view.findViewById(R.id.contact_us_desc);
        // The resource text is treated as HTML, so tags in it are rendered rather than shown as
        // text.
        descView.setHtml(getResources().getString(R.string.contact_us_desc));

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.trackScreen(getActivity(), screenName);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the rate_menu items into the options menu the host passes in.
        inflater.inflate(R.menu.rate_menu, menu);
        Log.i(TAG, "onCreateOptionsMenu");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();
        // The feedback dialog opens only when getActivity() is non-null. The result is always the
        // superclass's, even when the dialog is shown.
        if (id == R.id.action_feedback && getActivity() != null) {
            AppUtils.showFeedbackDialog(getActivity());
        }

        return super.onOptionsItemSelected(item);
    }

}
