/*
 * Shows a mobile sign-up form, checks its fields on the device, posts them with a captcha to the
 * register endpoint and routes the user according to the JSON reply. onAttach builds the captcha
 * and API URLs from MainApp. onCreateView opens the Realm, wires the form and loads a first
 * captcha. The register button then calls register with the form's views.
 * AppUtils.fetchAndShowImage is given this fragment as its ResultCallback, and the hash stored by
 * onResult is what register sends as captcha.hash_code. A reply with sms_api_status and message
 * leads to RegisterFragment or ProfileFragment, depending on whether a stored user exists, and a
 * reply with success and message leads to VerifyMobileFragment for the entered number.
 */
package org.sellalix.app.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.hbb20.CountryCodePicker;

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
import org.sellalix.app.ui.FragmentHelper;
import org.sellalix.app.ui.about.AboutTabsFragment;
import org.sellalix.app.util.ResultCallback;
import org.sellalix.app.util.AppUtils;

/**
 * Serves as the ResultCallback for every captcha load, so each freshly loaded captcha replaces the
 * hash that the next submission will send.
 */
public class RegisterMobileFragment extends Fragment implements ResultCallback {

    private static final String TAG = RegisterMobileFragment.class.getSimpleName();

    /**
     * Reported through AppUtils.trackScreen both when the view is created and on every resume.
     */
    private String screenName = "RegisterMobile";

    /**
     * captchaUrl and apiUrl are set in onAttach. captchaHash is set only through onResult and stays null
     * until a captcha result has arrived.
     */
    private String captchaUrl;
    private String captchaHash;
    private String apiUrl;

    /**
     * Holds the Realm instance for the current view. Because the instance is retained, this field
     * outlives configuration changes, but onCreateView overwrites it with a new instance each
     * time.
     */
    private Realm realm;

    /**
     * Set in onAttach. It supplies baseUrl, the two endpoint paths and defaultLanguage, which goes
     * out as Accept-Language.
     */
    private MainApp mainApp;

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.trackScreen(getActivity(), screenName);
    }

    /**
     * Checks the form in a fixed order and reports only the first failure: any empty field, then a
     * number that is invalid for the chosen country code, then an unticked agreement. The request
     * is sent only when all three pass. The button is disabled before sending, and every reply
     * path re-enables it except the success-and-message one, which leaves this screen.
     */
    public void register(View view, EditText firstNameInput, EditText lastNameInput, EditText mobileInput, EditText captchaCodeInput, CheckBox acceptAgreement, CountryCodePicker ccp, Button registerButton, ImageView captchaImage, View clickedView){

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(view.getContext());
        mFirebaseAnalytics.logEvent("user_want_to_registered_by_mobile",null);

        // Every value is trimmed, so input made only of spaces counts as empty in the check below.
        String
                firstName = firstNameInput.getText().toString().trim(),
                lastName = lastNameInput.getText().toString().trim(),
                mobile = mobileInput.getText().toString().trim(),
                code = captchaCodeInput.getText().toString().trim();

        boolean agreement = acceptAgreement.isChecked();

        // The numeric calling code, for example 98, which AppUtils.isValidPhoneNumber checks
        // together with the number.
        int countryCode = ccp.getSelectedCountryCodeAsInt();

        Log.i(TAG, mobile);

        String error = null;

        if(
                mobile.length() <= 0 ||
                        code.length() <= 0 ||
                        firstName.length() <= 0 ||
                        lastName.length() <= 0
        ){
            error = "\u062a\u06a9\u0645\u06cc\u0644 \u062a\u0645\u0627\u0645 \u0641\u06cc\u0644\u062f\u0647\u0627\u06cc \u062b\u0628\u062a \u0646\u0627\u0645 \u0627\u0644\u0632\u0627\u0645\u06cc \u0645\u06cc \u0628\u0627\u0634\u062f";
        }
        else if ( ! AppUtils.isValidPhoneNumber(mobile,countryCode) ){
            error = "\u0634\u0645\u0627\u0631\u0647 \u0645\u0648\u0628\u0627\u06cc\u0644 \u0648\u0627\u0631\u062f \u0634\u062f\u0647 \u0645\u0639\u062a\u0628\u0631 \u0646\u0645\u06cc \u0628\u0627\u0634\u062f";
        }
        else if(! agreement){
            error = "\u067e\u0630\u06cc\u0631\u0634 \u062a\u0648\u0627\u0641\u0642\u062a \u0646\u0627\u0645\u0647 \u0628\u0631\u0627\u06cc \u062b\u0628\u062a \u0646\u0627\u0645 \u0627\u0644\u0632\u0627\u0645\u06cc \u0645\u06cc \u0628\u0627\u0634\u062f";
        }

        // On a validation failure only a dialog is shown. Nothing is sent and the button keeps its
        // current state.
        if(error != null){
            AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
            builder.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
            builder.setTitle(R.string.error);
            builder.setDescription(error);
            builder.setPositiveButtonText(R.string.ok);
            builder.show();
        }
        else {
            // Disabled before the request goes out, so a second tap cannot send a duplicate
            // registration while this one is pending.
            registerButton.setEnabled(false);

            // Ion takes form fields as a map from name to a list of values, and each field here
            // has exactly one value. agreement is sent as the constant "True" because the check
            // above has already required the box to be ticked.
            Map<String, List<String>> body = new HashMap<>();
            body.put("first_name", Collections.singletonList(firstName));
            body.put("last_name", Collections.singletonList(lastName));
            body.put("mobile", Collections.singletonList(mobile));
            // This is the hash from the latest onResult, so it belongs to the captcha image shown
            // most recently.
            body.put("captcha.hash_code", Collections.singletonList(captchaHash));
            body.put("captcha.code", Collections.singletonList(code));
            body.put("agreement", Collections.singletonList( "True" ));

            LoadBuilder<Builders.Any.B> requestBuilder = Ion.with(getContext());
            requestBuilder.load(apiUrl);

            Builders.Any.B request = (Builders.Any.B) requestBuilder;
            // The stored user, if any, decides two things: whether an AUTHORIZATION header is
            // added, and where an SMS-status reply leads (ProfileFragment or RegisterFragment).
            User user = User.findUser(realm);

            if(user != null){
                // The header value is the word Token, a space, then the stored auth token.
                request.setHeader("AUTHORIZATION", String.format("Token %s",user.getAuthToken()));
            }


                // Accept-Language is set from mainApp.defaultLanguage on every request, whether or
                // not a user is stored.
                request.setHeader("Accept-Language", mainApp.defaultLanguage);

                request.setBodyParameters(body);

                // Ion runs this callback after the request ends. e is non-null when the request or
                // JSON parsing failed; otherwise result wraps the parsed body.
                request.asJsonObject().withResponse().setCallback((e, result) -> {
                    // Once the user has left and the screen is detached, there is nothing to show
                    // the answer on.
                    if (getContext() == null) {
                        return;
                    }
                    // Any failure is reported as a connection problem, and the button is enabled
                    // again so the user can retry.
                    if(e != null) {
                        Log.i(TAG, e.toString());
                        AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
                        builder.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
                        builder.setTitle(R.string.error);
                        builder.setDescription(R.string.check_internet_connection);
                        builder.setPositiveButtonText(R.string.ok);
                        builder.show();
                        registerButton.setEnabled(true);
                    }
                    else{
                        JsonObject jsonResponse = result.getResult();
                        // A response with no JSON body is treated as an invalid server response
                        // and makes the form usable again.
                        if(jsonResponse == null){
                            AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
                            builder.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
                            builder.setTitle(R.string.error);
                            builder.setDescription(R.string.invalid_server_response);
                            builder.setPositiveButtonText(R.string.ok);
                            builder.show();
                            registerButton.setEnabled(true);
                        }
                        else{
                            Log.i(TAG,jsonResponse.toString());
                            // isError stays true in every field-error branch. Only the
                            // sms_api_status branch clears it, and that flag decides whether
                            // navigation follows the dialog.
                            Boolean isError = true;
                            String message = null;
                            // Field errors reload the captcha, the SMS status message does not
                            if(jsonResponse.has("captcha") &&
                                    jsonResponse.get("captcha").getAsJsonObject().has("non_field_errors")
                            ) {
                                // The first matching key in this chain wins. For example, a reply
                                // that has both mobile and detail shows the mobile text.
                                // getAsString needs a string or a one-element array under each
                                // key.
                                message = jsonResponse.get("captcha").getAsJsonObject().get("non_field_errors").getAsString();
                                AppUtils.fetchAndShowImage(captchaUrl, captchaImage, captchaCodeInput, getContext(), this);
                            }
                            else if(jsonResponse.has("mobile") ) {
                                message = jsonResponse.get("mobile").getAsString();
                                AppUtils.fetchAndShowImage(captchaUrl, captchaImage, captchaCodeInput, getContext(), this);
                            }
                            else if(jsonResponse.has("first_name")){
                                message = jsonResponse.get("first_name").getAsString();
                                AppUtils.fetchAndShowImage(captchaUrl, captchaImage, captchaCodeInput, getContext(), this);
                            }
                            else if(jsonResponse.has("last_name")){
                                message = jsonResponse.get("last_name").getAsString();
                                AppUtils.fetchAndShowImage(captchaUrl, captchaImage, captchaCodeInput, getContext(), this);
                            }
                            else if(jsonResponse.has("non_field_errors")){
                                message = jsonResponse.get("non_field_errors").getAsString();
                                AppUtils.fetchAndShowImage(captchaUrl, captchaImage, captchaCodeInput, getContext(), this);
                            }
                            else if(jsonResponse.has("detail")){
                                message = jsonResponse.get("detail").getAsString();
                                AppUtils.fetchAndShowImage(captchaUrl, captchaImage, captchaCodeInput, getContext(), this);
                            }
                            else if(
                                    jsonResponse.has("sms_api_status") &&
                                            jsonResponse.has("message")
                            ){
                                // Both keys must be present. This is the only keyed branch that
                                // does not fetch a new captcha.
                                message = jsonResponse.get("message").getAsString();
                                isError = false;
                            }

                            // Messages of both kinds use the same dialog and re-enable the button.
                            // Navigation follows only when isError is false.
                            if(message != null) {
                                AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
                                builder.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
                                builder.setTitle(R.string.error);
                                builder.setDescription(message);
                                builder.setPositiveButtonText(R.string.ok);
                                builder.show();
                                registerButton.setEnabled(true);
                                if(! isError){
                                    // The flag is saved under "forcedOnceByMobile" in the app's
                                    // private preferences before the screen changes.
                                    SharedPreferences settings = getContext().getSharedPreferences("org.sellalix.app", Context.MODE_PRIVATE);
                                    settings.edit().putBoolean("forcedOnceByMobile", true).apply();
                                    FragmentManager fragmentManager = getFragmentManager();
                                    // Without a stored user the flow goes to RegisterFragment,
                                    // reusing the instance already registered under that tag when
                                    // there is one.
                                    if(user == null) {
                                        RegisterFragment registerFragment = (RegisterFragment) fragmentManager.findFragmentByTag("RegisterFragment");
                                        if(registerFragment == null) {
                                            registerFragment = new RegisterFragment();
                                        }
                                        FragmentHelper.loadFragment(fragmentManager, registerFragment, "RegisterFragment", false);
                                    }
                                    else{
                                        mFirebaseAnalytics.logEvent("user_registered_by_mobile",null);
                                        // With a stored user, this fragment is removed and the top
                                        // back-stack entry is popped before ProfileFragment is
                                        // loaded. Both steps are skipped if no fragment carries
                                        // the RegisterMobileFragment tag.
                                        RegisterMobileFragment registerMobileFragment = (RegisterMobileFragment) fragmentManager.findFragmentByTag("RegisterMobileFragment");
                                        if (registerMobileFragment != null) {
                                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                            fragmentTransaction.remove(registerMobileFragment);
                                            fragmentTransaction.commit();
                                            fragmentManager.popBackStack();
                                        }
                                        ProfileFragment profileFragment = (ProfileFragment) fragmentManager.findFragmentByTag("ProfileFragment");
                                        if(profileFragment == null) {
                                            profileFragment = ProfileFragment.newInstance(true);
                                        }
                                        FragmentHelper.loadFragment(fragmentManager, profileFragment, "ProfileFragment", false );
                                    }
                                }
                            }
                            else if(jsonResponse.has("success") && jsonResponse.has("message") ){

                                String successMessage = jsonResponse.get("message").getAsString();
                                AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
                                builder.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
                                builder.setTitle(R.string.note);
                                builder.setDescription(successMessage);
                                builder.setPositiveButtonText(R.string.ok);
                                builder.show();

                                mFirebaseAnalytics.logEvent("user_registered_by_mobile",null);

                                FragmentManager fragmentManager = getFragmentManager();
                                // Uses the same removal and pop as the stored-user branch.
                                // VerifyMobileFragment is then reused by its tag, or created from
                                // the trimmed number, which it later sends together with the code.
                                RegisterMobileFragment registerMobileFragment = (RegisterMobileFragment) fragmentManager.findFragmentByTag("RegisterMobileFragment");
                                if (registerMobileFragment != null) {
                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                    fragmentTransaction.remove(registerMobileFragment);
                                    fragmentTransaction.commit();
                                    fragmentManager.popBackStack();
                                }
                                VerifyMobileFragment verifyMobileFragment = (VerifyMobileFragment) fragmentManager.findFragmentByTag("VerifyMobileFragment");
                                if(verifyMobileFragment == null){
                                    verifyMobileFragment = VerifyMobileFragment.newInstance(mobile);
                                }
                                FragmentHelper.loadFragment(fragmentManager, verifyMobileFragment, "VerifyMobileFragment", false);
                            }
                            else{

                                // Any other reply shape counts as an invalid response, and the
                                // button is enabled again.
                                AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
                                builder.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
                                builder.setTitle(R.string.error);
                                builder.setDescription(R.string.invalid_server_response);
                                builder.setPositiveButtonText(R.string.ok);
                                builder.show();
                                registerButton.setEnabled(true);
                            }
                        }
                    }
                });


        }

    }

    @Override
    public void onResult(String hash) {
        // Each newly fetched captcha replaces the earlier hash, so register always sends the hash
        // of the captcha loaded last.
        this.captchaHash = hash;
    }

    @Override
    public void onAttach(Context context) {
        // Runs before onCreate and onCreateView, so mainApp and both URLs exist by the time the
        // first captcha is loaded. Each URL is baseUrl directly followed by its path, with no
        // separator added.
        super.onAttach(context);

        mainApp = ((MainApp) getActivity().getApplication());

        captchaUrl = String.format("%s%s", mainApp.baseUrl, mainApp.captchaPath);

        apiUrl = String.format("%s%s", mainApp.baseUrl, mainApp.registerMobilePath);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // Keeps this instance, with its URLs and captchaHash, across configuration changes. The
        // view, and with it the Realm, is still rebuilt.
        setRetainInstance(true);
        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Uses the shared home menu. Of its items, this fragment handles only action_feedback.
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

        // Opened on each view creation and closed in onDestroyView. register reads the user through it.
        realm = Realm.getDefaultInstance();

        View view = inflater.inflate(
                R.layout.fragment_register_mobile,
                container,
                false
        );

        Button registerButton = view.findViewById(R.id.register_mobile_form_register_btn);
        ImageView captchaImage = view.findViewById(R.id.register_mobile_form_captcha_image);
        EditText firstNameInput = view.findViewById(R.id.register_mobile_form_first_name_input);
        EditText lastNameInput = view.findViewById(R.id.register_mobile_form_last_name_input);
        CountryCodePicker ccp = view.findViewById(R.id.register_mobile_form_mobile_input_ccp);
        EditText mobileInput = view.findViewById(R.id.register_mobile_form_mobile_input);
        EditText captchaCodeInput = view.findViewById(R.id.register_mobile_form_captcha_input);
        CheckBox acceptAgreementCheckBox = view.findViewById(R.id.register_mobile_form_agreement_chkbx);

        // Makes links in the checkbox text respond to taps.
        acceptAgreementCheckBox.setMovementMethod(LinkMovementMethod.getInstance());

        // Tapping the captcha image loads a new captcha
        captchaImage.setOnClickListener(e -> {
            AppUtils.fetchAndShowImage(captchaUrl, captchaImage, captchaCodeInput, getContext(), this);
        });

        // Changing country empties the number field and swaps its hint and length filter, so
        // digits typed for one country are never kept under another country's limit.
        ccp.setOnCountryChangeListener(() -> {
            int selectedCountryCode = ccp.getSelectedCountryCodeAsInt();

            Log.i(TAG,String.valueOf(selectedCountryCode));
            mobileInput.getText().clear();

            // Local Iranian numbers (+98) are limited to 11 digits
            if (selectedCountryCode == 98){
                mobileInput.setHint("09120000000");
                mobileInput.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(11)
                });
            }
            else{
                // Every code other than 98 allows up to 15 characters.
                mobileInput.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(15)
                });
                mobileInput.setHint("00974211234565");
            }

        });
        // The click handler passes every form view into register, so register reads these views
        // directly and does not use fragment fields.
        registerButton.setOnClickListener(clicked -> register(
                view,
                firstNameInput,
                lastNameInput,
                mobileInput,
                captchaCodeInput,
                acceptAgreementCheckBox,
                ccp,
                registerButton,
                captchaImage,
                clicked
        ));

        // Loads the first captcha. Its hash arrives later through onResult.
        AppUtils.fetchAndShowImage(captchaUrl,captchaImage, captchaCodeInput, getContext(), this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the instance opened in the matching onCreateView, so each view opens and closes
        // exactly one instance.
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
