/*
 * Asks for the code sent to a mobile number, then posts the number and code to the verify
 * endpoint. newInstance puts the number in the arguments, onCreate reads it into mobile, and
 * onAttach builds verifyUrl, so both are set before the button can be pressed. A reply with token
 * and uid stores the user in Realm, resets the sync tracker, schedules a sync and replaces this
 * screen with MusclesListFragment. Error keys, a failed request or an unexpected reply only show a
 * dialog.
 */
package org.sellalix.app.account;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import lib.dialog.styled.core.AlertDialogBuilder;
import lib.dialog.styled.core.header.DialogHeaderStyle;
import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.builder.LoadBuilder;

import io.realm.Realm;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.sellalix.app.MainApp;
import org.sellalix.app.R;
import org.sellalix.app.user.User;
import org.sellalix.app.muscles.MusclesListFragment;
import org.sellalix.app.ui.FragmentHelper;
import org.sellalix.app.ui.about.AboutTabsFragment;
import org.sellalix.app.util.AppUtils;

public class VerifyMobileFragment extends Fragment {

    private static final String TAG = VerifyMobileFragment.class.getSimpleName();

    /**
     * Reported through AppUtils.trackScreen both when the view is created and on every resume.
     */
    private String screenName = "VerifyMobile";

    /**
     * The verify endpoint, built from baseUrl and verifyMobilePath.
     */
    private String verifyUrl;

    /**
     * The number being verified. It stays null if the fragment was created without arguments.
     */
    private String mobile;

    private MainApp mainApp;

    private Realm realm;

    /**
     * The number travels in the arguments under "mobile", and onCreate reads it back.
     */
    public static VerifyMobileFragment newInstance(String mobile){
        VerifyMobileFragment fragment = new VerifyMobileFragment();

        Bundle args = new Bundle();
        args.putString("mobile", mobile);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.trackScreen(getActivity(), screenName);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mainApp = ((MainApp) getActivity().getApplication());

        // baseUrl directly followed by verifyMobilePath, with nothing added in between.
        verifyUrl = String.format("%s%s", mainApp.baseUrl, mainApp.verifyMobilePath );

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // Keeps mobile and verifyUrl across configuration changes while the view is rebuilt.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            mobile = getArguments().getString("mobile");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.home_menu, menu);
        Log.i(TAG, "onCreateOptionsMenu");
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {

        Log.i(TAG, "onCreateView");

        AppUtils.trackScreen(getActivity(), screenName);

        realm = Realm.getDefaultInstance();

        View view = inflater.inflate(
                R.layout.fragment_verify_mobile,
                container,
                false
        );


        Button verifyBtn = view.findViewById(R.id.verify_mobile_form_btn);
        EditText vcInput = view.findViewById(R.id.verify_mobile_form_vc_input);

        // The dialogs and the request both use this context, captured once when the view is built.
        Context context = container.getContext();

        // Each tap logs an analytics event and then checks the trimmed code. An empty code and a
        // code of the wrong length get different messages, and only a code of exactly 5 characters
        // is sent.
        verifyBtn.setOnClickListener(e -> {

            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(view.getContext());
            mFirebaseAnalytics.logEvent("user_want_to_verify_mobile", null);

            String
                    code = vcInput.getText().toString().trim();

            String error = null;

            if(
                    code.length() == 0
            ){
                error = "\u062a\u06a9\u0645\u06cc\u0644 \u062a\u0645\u0627\u0645 \u0641\u06cc\u0644\u062f\u0647\u0627\u06cc \u062b\u0628\u062a \u0646\u0627\u0645 \u0627\u0644\u0632\u0627\u0645\u06cc \u0645\u06cc \u0628\u0627\u0634\u062f";
            }
            else if(code.length() != 5 ){
                // Only the length is checked here. The server judges the content of the code.
                error = "\u06a9\u062f \u062a\u0627\u0626\u06cc\u062f\u06cc\u0647 \u0648\u0627\u0631\u062f \u0634\u062f\u0647 \u0645\u0639\u062a\u0628\u0631 \u0646\u0645\u06cc \u0628\u0627\u0634\u062f";
            }

            if(error != null){
                AlertDialogBuilder builder = new AlertDialogBuilder(context);
                builder.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
                builder.setTitle(R.string.error);
                builder.setDescription(error);
                builder.setPositiveButtonText(R.string.ok);
                builder.show();
            }
            else {

                // Form fields in the shape Ion expects, one value each. mobile is the number
                // passed to newInstance.
                Map<String, List<String>> body = new HashMap<>();
                body.put("mobile", Collections.singletonList(mobile));
                body.put("verification_code", Collections.singletonList(code));

                LoadBuilder<Builders.Any.B> requestBuilder = Ion.with(context);
                requestBuilder.load(verifyUrl);

                Builders.Any.B request = (Builders.Any.B) requestBuilder;

                request.setHeader("Accept-Language",mainApp.defaultLanguage);

                request.setBodyParameters(body);

                request.asJsonObject().withResponse().setCallback((exception, result) -> {
                    // A failed request or an empty body each end the callback right after its
                    // dialog.
                    if (exception != null) {
                        Log.i(TAG, exception.toString());
                        AlertDialogBuilder builder = new AlertDialogBuilder(context);
                        builder.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
                        builder.setTitle(R.string.error);
                        builder.setDescription(R.string.check_internet_connection);
                        builder.setPositiveButtonText(R.string.ok);
                        builder.show();
                        return;
                    }
                    JsonObject jsonResponse = result.getResult();
                    if (jsonResponse == null) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(context);
                        builder.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
                        builder.setTitle(R.string.error);
                        builder.setDescription(R.string.invalid_server_response);
                        builder.setPositiveButtonText(R.string.ok);
                        builder.show();
                        return;
                    }
                    // A successful response carries the auth token, which must not reach the log
                    if (!jsonResponse.has("token")) {
                        Log.i(TAG,jsonResponse.toString());
                    }
                    // These checks run one after another without else, so the last key present
                    // wins: detail over non_field_errors over verification_code. For example, a
                    // reply with verification_code and detail shows the detail text.
                    String errorMessage = null;
                    if(jsonResponse.has("verification_code"))
                        errorMessage = jsonResponse.get("verification_code").getAsString();

                    if(jsonResponse.has("non_field_errors"))
                        errorMessage = jsonResponse.get("non_field_errors").getAsString();

                    if(jsonResponse.has("detail"))
                        errorMessage = jsonResponse.get("detail").getAsString();

                    if(errorMessage != null ) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(context);
                        builder.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
                        builder.setTitle(R.string.error);
                        builder.setDescription(errorMessage);
                        builder.setPositiveButtonText(R.string.ok);
                        builder.show();
                    }
                    else if (jsonResponse.has("token") && jsonResponse.has("uid")){

                        String token = jsonResponse.get("token").getAsString();
                        String uid = jsonResponse.get("uid").getAsString();
                        String firstName = jsonResponse.get("first_name").getAsString();
                        String lastName = jsonResponse.get("last_name").getAsString();

                        // The mobile number is stored through createUserWithMobile. The first and
                        // last names come from the same reply.
                        // The view's Realm is closed if the user has left the screen meanwhile, so
                        // the user is written through an instance of its own.
                        Realm realm = Realm.getDefaultInstance();
                        User.createUserWithMobile(realm, mobile, firstName, lastName, uid, token);
                        // The sync tracker is reset on the same instance right after the user is
                        // written. The instance is closed before the sync is scheduled.
                        User.resetSyncTracker(realm);
                        realm.close();

                        AppUtils.scheduleSync(getContext());

                        mFirebaseAnalytics.logEvent("user_verified_mobile", null);

                        // Hides the keyboard left open by the code input before the screen
                        // changes.
                        AppUtils.hideKeyboard(context, view);

                        FragmentManager fragmentManager = getFragmentManager();

                        // getFragmentManager returns null once the fragment is no longer attached.
                        // In that case navigation is skipped and the case is reported to Sentry.
                        if (fragmentManager != null) {
                            // This fragment is removed and the top back-stack entry is popped.
                            // MusclesListFragment is then reused by its tag or created with
                            // newInstanceForLogin(true).
                            VerifyMobileFragment verifyMobileFragment = (VerifyMobileFragment) fragmentManager.findFragmentByTag("VerifyMobileFragment");
                            if (verifyMobileFragment != null) {
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.remove(verifyMobileFragment);
                                fragmentTransaction.commit();
                                fragmentManager.popBackStack();
                            }

                            MusclesListFragment musclesListFragment = (MusclesListFragment) fragmentManager.findFragmentByTag("MusclesListFragment");

                            if(musclesListFragment == null) {
                                musclesListFragment = MusclesListFragment.newInstanceForLogin(true);
                            }
                            FragmentHelper.loadFragment(fragmentManager, musclesListFragment, "MusclesListFragment", false);
                        }
                        else{
                            io.sentry.Sentry.capture("VerifyMobileFragment.fragmentManager is null");
                        }
                    }
                    else{
                        // A reply with no error key and without both token and uid is treated as
                        // an invalid server response.
                        AlertDialogBuilder builder = new AlertDialogBuilder(context);
                        builder.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
                        builder.setTitle(R.string.error);
                        builder.setDescription(R.string.invalid_server_response);
                        builder.setPositiveButtonText(R.string.ok);
                        builder.show();
                    }
                });
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the Realm opened in onCreateView. The verify callback writes the user through an
        // instance of its own, so an answer that comes after this still stores the user.
        realm.close();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_feedback opens AboutTabsFragment, reusing the instance tagged AboutFragment
        // when there is one. The superclass result is returned for every item.
        if(item.getItemId() == R.id.action_feedback){
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            AboutTabsFragment fragment = (AboutTabsFragment) fragmentManager.findFragmentByTag("AboutFragment");
            if(fragment == null) {
                fragment = new AboutTabsFragment();
            }
            FragmentHelper.loadFragment(fragmentManager, fragment, "AboutFragment", false);
        }
        return super.onOptionsItemSelected(item);
    }

}
