/*
 * Shows an email registration form, checks its fields on the device, and posts them together with
 * a captcha answer to the server's register endpoint. onAttach builds the captcha and register
 * URLs from the application object. onCreateView inflates the form, loads a first captcha image
 * and attaches a FormClickListener to the register button; register is the method that validates
 * and submits the fields. The captcha loader is given this fragment as its ResultCallback, and
 * onResult stores the hash that register later sends next to the typed code. The server's JSON
 * answer leads either to an error dialog with a fresh captcha, or to a success dialog and a switch
 * to the login screen.
 */
package org.sellalix.app.account;

import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

import lib.dialog.styled.core.AlertDialogBuilder;
import lib.dialog.styled.core.header.DialogHeaderStyle;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.builder.LoadBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.sellalix.app.MainApp;
import org.sellalix.app.R;
import org.sellalix.app.ui.FragmentHelper;
import org.sellalix.app.ui.about.AboutTabsFragment;
import org.sellalix.app.util.ResultCallback;
import org.sellalix.app.util.AppUtils;

public class RegisterFragment extends Fragment implements ResultCallback {
    /**
     * Screen name reported to analytics by both onResume and onCreateView.
     */
    private String screenName = "Register";
    /**
     * Both URLs are null until onAttach has run, so nothing that uses them may run before
     * attachment.
     */
    private String captchaUrl;
    private String apiUrl;
    private static final String TAG = RegisterFragment.class.getSimpleName();
    /**
     * Stays null until the first onResult call. After that it holds the hash from the most recent
     * callback.
     */
    private String captchaHash;
    private MainApp app;


    @Override
    public void onResume() {
        super.onResume();
        AppUtils.trackScreen(getActivity(), screenName);
    }

    /**
     * Each call overwrites the previous hash, so only the hash reported last is kept and sent.
     */
    @Override
    public void onResult(String captchaHash) {
        this.captchaHash = captchaHash;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity's Application must be a MainApp, or this cast throws a
        // ClassCastException.
        app = (MainApp) getActivity().getApplication();
        // The base and path are joined with no separator, so a baseUrl "B" and captchaPath "P"
        // give "BP". Any slash has to come from one of the two values.
        captchaUrl = String.format("%s%s", app.baseUrl, app.captchaPath);
        apiUrl = String.format("%s%s", app.baseUrl, app.registerPath);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate");

        // A retained instance keeps captchaHash and the URLs across configuration changes, so the
        // hash still matches the captcha that is shown. setHasOptionsMenu is required before
        // onCreateOptionsMenu gets called.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Items selected from this menu reach onOptionsItemSelected below.
        menuInflater.inflate(R.menu.home_menu, menu);
        Log.i(TAG, "onCreateOptionsMenu");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppUtils.trackScreen(getActivity(), screenName);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_register, container, false);

        final Button registerButton = view.findViewById(R.id.register_form_register_btn);
        final ImageView captchaImageView = view.findViewById(R.id.register_form_captcha_image);
        final EditText firstNameInput = view.findViewById(R.id.register_form_first_name_input);
        final EditText lastNameInput = view.findViewById(R.id.register_form_last_name_input);
        final EditText emailInput = view.findViewById(R.id.register_form_email_input);
        final EditText passwordInput = view.findViewById(R.id.register_form_password_input);
        final EditText passwordRepeatInput = view.findViewById(R.id.register_form_password_repeat_input_2);
        final EditText captchaInput = view.findViewById(R.id.register_form_captcha_input);
        final CheckBox agreementCheckbox = view.findViewById(R.id.register_form_agreement_chkbx);
        // Without LinkMovementMethod, links inside the checkbox text would not react to taps.
        agreementCheckbox.setMovementMethod(LinkMovementMethod.getInstance());

        // Tapping the image loads a new captcha. Passing this as the callback means the new
        // image's hash replaces captchaHash through onResult.
        captchaImageView.setOnClickListener(v -> AppUtils.fetchAndShowImage(captchaUrl, captchaImageView, captchaInput, getContext(), this));

        registerButton.setOnClickListener(
                new FormClickListener(this, view,
                        firstNameInput,
                        lastNameInput,
                        emailInput,
                        passwordInput,
                        passwordRepeatInput,
                        captchaInput,
                        agreementCheckbox,
                        registerButton,
                        captchaImageView

                ));

        //get a captcha image...
        AppUtils.fetchAndShowImage(captchaUrl, captchaImageView, captchaInput, getContext(), this);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Validates the form and then sends it. view is used only as the Context for analytics. Local
     * validation errors show a dialog, and no request is made.
     */
    public void register(View view, EditText firstNameInput, EditText lastNameInput, EditText emailInput, EditText passwordInput, EditText passwordRepeatInput, EditText captchaInput, CheckBox agreementCheckbox, Button registerBtn, ImageView captchaImageView, final View currentView) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(view.getContext());
        mFirebaseAnalytics.logEvent("user_want_to_register_by_email", null);


        // Every value is trimmed, passwords included. An input of only spaces counts as empty, and
        // leading or trailing spaces in a password are dropped before it is compared and sent.
        String first_name = firstNameInput.getText().toString().trim();
        String last_name = lastNameInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();
        String password1 = passwordInput.getText().toString().trim();
        String password2 = passwordRepeatInput.getText().toString().trim();
        String captcha = captchaInput.getText().toString().trim();
        boolean agreement = agreementCheckbox.isChecked();

        String error_message = null;

        // The first failing check decides the message. For example, an empty last name together
        // with mismatched passwords shows only the empty-fields message.
        if (password1.length() <= 0 || password2.length() <= 0 || email.length() <= 0 || captcha.length() <= 0 || first_name.length() <= 0 || last_name.length() <= 0) {
            error_message = "تکمیل تمام فیلدهای ثبت نام الزامی می باشد";
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            error_message = "ایمیل وارد شده معتبر نمی باشد";
        } else if (!password1.equals(password2)) {
            error_message = "کلمه عبور وارد شده با کلمه عبور تکرار شده همخوانی ندارد";
        } else if (!agreement) {
            error_message = "پذیرش توافقت نامه برای ثبت نام الزامی می باشد";
        }


        // On a local error the button keeps its state, because it is only disabled further down.
        if (error_message != null) {

            AlertDialogBuilder dialog = new AlertDialogBuilder(getContext());
            dialog.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
            dialog.setTitle(R.string.error);
            dialog.setDescription(error_message);
            dialog.setPositiveButtonText(R.string.ok);
            dialog.show();

        } else {
            // Disabling the button blocks a second submit while the request is running. Each
            // failure branch of the callback enables it again, but success does not, because the
            // screen is left on success.
            registerBtn.setEnabled(false);

            // Each key maps to a one-element list, which is the multi-value form that
            // setBodyParameters takes.
            Map<String, List<String>> params = new HashMap<>();
            params.put("first_name", Collections.singletonList(first_name));
            params.put("last_name", Collections.singletonList(last_name));
            params.put("email", Collections.singletonList(email));
            params.put("password1", Collections.singletonList(password1));
            params.put("password2", Collections.singletonList(password1));
            // This is the hash most recently delivered through onResult. The server pairs it
            // with captcha.code, so it must belong to the image currently shown.
            params.put("captcha.hash_code", Collections.singletonList(this.captchaHash));
            params.put("captcha.code", Collections.singletonList(captcha));
            // A fixed "True" is enough, because validation has already refused the form when the
            // checkbox was unchecked.
            params.put("agreement", Collections.singletonList("True"));

            LoadBuilder<Builders.Any.B> postRequest = Ion.with(getActivity());
            postRequest.load(this.apiUrl);
            Builders.Any.B requestBuilder = (Builders.Any.B) postRequest;

            // The server's error and success texts are shown word for word below, so this header
            // sets the language of what the user reads.
            requestBuilder.setHeader("Accept-Language", app.defaultLanguage);
            requestBuilder.setBodyParameters(params);
            requestBuilder.asJsonObject().withResponse().setCallback((ex, result) -> {
                // Once the user has left and the screen is detached, there is nothing to show the
                // answer on.
                if (getContext() == null) {
                    return;
                }

                // A non-null exception means no response arrived. The button is enabled again so
                // the user can retry with the same captcha.
                if (ex != null) {
                    //network error
                    Log.i(TAG, ex.toString());

                    AlertDialogBuilder dialog = new AlertDialogBuilder(getContext());
                    dialog.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
                    dialog.setTitle(R.string.error);
                    dialog.setDescription(R.string.check_internet_connection);
                    dialog.setPositiveButtonText(R.string.ok);
                    dialog.show();

                    registerBtn.setEnabled(true);

                } else {
                    com.google.gson.JsonObject response = result.getResult();

                    // getResult is null when the body could not be read as a JSON object.
                    if (response == null) {
                        // something went wrong we did not receive a json response

                        AlertDialogBuilder dialog = new AlertDialogBuilder(getContext());
                        dialog.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
                        dialog.setTitle(R.string.error);
                        dialog.setDescription(R.string.invalid_server_response);
                        dialog.setPositiveButtonText(R.string.ok);
                        dialog.show();

                        registerBtn.setEnabled(true);

                    } else {
                        Log.i(TAG, response.toString());
                        String error_message_ = null;
                        // Keys are checked in a fixed order, and the first match gives the
                        // message. A response with both "email" and "password1" shows only the
                        // email error. A "captcha" object without "non_field_errors" falls through
                        // to the later keys.
                        if (response.has("captcha") && response.get("captcha").getAsJsonObject().has("non_field_errors"))
                            error_message_ = response.get("captcha").getAsJsonObject().get("non_field_errors").getAsString();
                        else if (response.has("email"))
                            error_message_ = response.get("email").getAsString();
                        else if (response.has("first_name"))
                            error_message_ = response.get("first_name").getAsString();
                        else if (response.has("last_name"))
                            error_message_ = response.get("last_name").getAsString();
                        else if (response.has("password1"))
                            error_message_ = response.getAsJsonArray("password1").get(0).getAsString();
                        else if (response.has("non_field_errors"))
                            error_message_ = response.get("non_field_errors").getAsString();
                        else if (response.has("detail"))
                            error_message_ = response.get("detail").getAsString();

                        // The new image's hash arrives through onResult and replaces the hash that
                        // was just rejected, so the next submit pairs the new image with its own
                        // hash.
                        if (error_message_ != null) {

                            //get a new captcha image after a rejected registration
                            AppUtils.fetchAndShowImage(captchaUrl, captchaImageView, captchaInput, getContext(), this);

                            AlertDialogBuilder dialog = new AlertDialogBuilder(getContext());
                            dialog.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
                            dialog.setTitle(R.string.error);
                            dialog.setDescription(error_message_);
                            dialog.setPositiveButtonText(R.string.ok);
                            dialog.show();

                            registerBtn.setEnabled(true);

                        } else if (response.has("ok")) {
                            String success_message = response.get("ok").getAsString();

                            AlertDialogBuilder dialog = new AlertDialogBuilder(getContext());
                            dialog.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
                            dialog.setTitle(R.string.note);
                            dialog.setDescription(success_message);
                            dialog.setPositiveButtonText(R.string.ok);
                            dialog.show();

                            // Reuses the analytics instance from the start of register to record
                            // the completed registration.
                            mFirebaseAnalytics.logEvent("user_registered_by_email", null);

                            // The removal and back-stack pop happen only when a fragment is
                            // registered under the tag "RegisterFragment". Otherwise the login
                            // screen is still loaded.
                            androidx.fragment.app.FragmentManager fm = this.getFragmentManager();
                            RegisterFragment registerFragment = (RegisterFragment) fm.findFragmentByTag("RegisterFragment");
                            if (registerFragment != null) {
                                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                fragmentTransaction.remove(registerFragment);
                                fragmentTransaction.commit();
                                fm.popBackStack();
                            }

                            // An existing LoginFragment found under its tag is reused. Otherwise a
                            // new one is created.
                            LoginFragment loginFragment = (LoginFragment) fm.findFragmentByTag("LoginFragment");
                            if (loginFragment == null) {
                                loginFragment = new LoginFragment();
                            }
                            FragmentHelper.loadFragment(fm, loginFragment, "LoginFragment", false);
                        } else {

                            // Reached when the JSON has neither a known error key nor "ok".
                            AlertDialogBuilder dialog = new AlertDialogBuilder(getContext());
                            dialog.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
                            dialog.setTitle(R.string.error);
                            dialog.setDescription(R.string.invalid_server_response);
                            dialog.setPositiveButtonText(R.string.ok);
                            dialog.show();

                            registerBtn.setEnabled(true);

                        }

                    }
                }

            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int itemId = menuItem.getItemId();
        // The feedback item opens the about screen, reusing an AboutTabsFragment tagged
        // "AboutFragment" if one exists.
        if (itemId == R.id.action_feedback) {
            androidx.fragment.app.FragmentManager fm = this.getActivity().getSupportFragmentManager();
            AboutTabsFragment aboutFragment = (AboutTabsFragment) fm.findFragmentByTag("AboutFragment");
            if (aboutFragment == null) {
                aboutFragment = new AboutTabsFragment();
            }
            FragmentHelper.loadFragment(fm, aboutFragment, "AboutFragment", false);
        }
        // The superclass result is returned for every item, the feedback item included.
        return super.onOptionsItemSelected(menuItem);
    }
}
