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
import androidx.fragment.app.u0;

import com.google.firebase.analytics.FirebaseAnalytics;

import e.f.a.a.c_2;
import e.f.a.a.m.b_2;
import e.h.b.b0;
import e.h.b.y1.g_2;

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

/**
 * Registration form. Implements ResultCallback so captcha fetches can hand back the hash that must
 * accompany the typed code.
 */
public class RegisterFragment extends Fragment implements ResultCallback {
    private String screenName = "Register";
    private String captchaUrl;
    private String apiUrl;
    private static final String TAG = RegisterFragment.class.getSimpleName();
    private String captchaHash;
    private MainApp app;


    @Override
    public void G0() {
        super.G0();
        AppUtils.trackScreen(p(), screenName);
    }

    @Override
    public void setCaptchaHash(String captchaHash) {
        this.captchaHash = captchaHash;
    }

    @Override
    public void i0(Context context) {
        super.i0(context);
        app = (MainApp) p().getApplication();
        // The base URL and path are joined with no separator. For example, "a/" with "b" gives
        // "a/b", so one of the two must carry the slash.
        captchaUrl = String.format("%s%s", app.baseUrl, app.captchaPath);
        apiUrl = String.format("%s%s", app.baseUrl, app.registerPath);
    }

    @Override
    public void l0(@Nullable Bundle savedInstanceState) {
        super.l0(savedInstanceState);

        Log.i(TAG, "onCreate");

        z1(true);
        s1(true);
    }

    @Override
    public void o0(Menu menu, MenuInflater menuInflater) {
        super.o0(menu, menuInflater);
        menuInflater.inflate(R.menu.home_menu, menu);
        Log.i(TAG, "onCreateOptionsMenu");
    }

    @Override
    public View p0(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppUtils.trackScreen(p(), screenName);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_register, container, false);

        final Button RegisterButton = view.findViewById(R.id.register_form_register_btn);
        final ImageView CaptchaImageView = view.findViewById(R.id.register_form_captcha_image);
        final EditText firstNameInput = view.findViewById(R.id.register_form_first_name_input);
        final EditText lastNameInput = view.findViewById(R.id.register_form_last_name_input);
        final EditText emailInput = view.findViewById(R.id.register_form_email_input);
        final EditText passwordInput = view.findViewById(R.id.register_form_password_input);
        final EditText passwordRepeatInput = view.findViewById(R.id.register_form_password_repeat_input_2);
        final EditText captchaInput = view.findViewById(R.id.register_form_captcha_input);
        final CheckBox AgreementCheckbox = view.findViewById(R.id.register_form_agreement_chkbx);
        AgreementCheckbox.setMovementMethod(LinkMovementMethod.getInstance());

        // Tapping the image fetches a fresh captcha, replacing the current image and hash.
        CaptchaImageView.setOnClickListener(v -> AppUtils.fetchAndShowImage(captchaUrl, CaptchaImageView, captchaInput, w(), this));

        RegisterButton.setOnClickListener(
                new FormClickListener(this, view,
                        firstNameInput,
                        lastNameInput,
                        emailInput,
                        passwordInput,
                        passwordRepeatInput,
                        captchaInput,
                        AgreementCheckbox,
                        RegisterButton,
                        CaptchaImageView

                ));

        //get a captcha image...
        AppUtils.fetchAndShowImage(captchaUrl, CaptchaImageView, captchaInput, w(), this);

        return view;
    }

    @Override
    public void t0() {
        super.t0();
    }


    /**
     * Validates the form locally and shows the first error in a dialog. Otherwise it posts the
     * form with the app language header and handles network, parse, field-error and success
     * outcomes.
     */
    public void register(View view, EditText firstNameInput, EditText lastNameInput, EditText emailInput, EditText passwordInput, EditText passwordRepeatInput, EditText captchaInput, CheckBox agreementCheckbox, Button registerBtn, ImageView captchaImageView, final View currentView) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(view.getContext());
        Bundle registerByEmailBundle = null;
        // Logged on every tap before validation, so the count includes attempts that fail the
        // local checks.
        mFirebaseAnalytics.a("user_want_to_register_by_email", registerByEmailBundle);


        String first_name = firstNameInput.getText().toString().trim();
        String last_name = lastNameInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();
        // Passwords are trimmed too, so leading and trailing spaces are dropped before comparing
        // and sending.
        String password1 = passwordInput.getText().toString().trim();
        String password2 = passwordRepeatInput.getText().toString().trim();
        String captcha = captchaInput.getText().toString().trim();
        boolean agreement = agreementCheckbox.isChecked();

        String error_message = null;

        // Inputs are trimmed, so whitespace-only fields count as empty. Checks run in this order
        // and only the first failing one sets a message.
        if (password1.length() <= 0 || password2.length() <= 0 || email.length() <= 0 || captcha.length() <= 0 || first_name.length() <= 0 || last_name.length() <= 0) {
            error_message = "تکمیل تمام فیلدهای ثبت نام الزامی می باشد";
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            error_message = "ایمیل وارد شده معتبر نمی باشد";
        } else if (!password1.equals(password2)) {
            error_message = "کلمه عبور وارد شده با کلمه عبور تکرار شده همخوانی ندارد";
        } else if (!agreement) {
            error_message = "پذیرش توافقت نامه برای ثبت نام الزامی می باشد";
        }


        if (error_message != null) {

            c_2 gd = new c_2(w());
            gd.h(b_2.HEADER_WITH_TITLE);
            gd.i(R.string.error);
            gd.e(error_message);
            gd.f(R.string.ok);
            gd.k();

        } else {
            // Disabled so repeated taps can't send duplicate requests. Every failure path below
            // re-enables it; the success path doesn't, because this screen is replaced by the
            // login screen.
            registerBtn.setEnabled(false);

            Map<String, List<String>> params = new HashMap<>();
            params.put("first_name", Collections.singletonList(first_name));
            params.put("last_name", Collections.singletonList(last_name));
            params.put("email", Collections.singletonList(email));
            params.put("password1", Collections.singletonList(password1));
            params.put("password2", Collections.singletonList(password1));
            // This is the hash most recently delivered through setCaptchaHash. The server pairs it
            // with captcha.code, so it must belong to the image currently shown.
            params.put("captcha.hash_code", Collections.singletonList(this.captchaHash));
            params.put("captcha.code", Collections.singletonList(captcha));
            // Sent as the literal "True", since this branch is reached only when the checkbox is
            // checked.
            params.put("agreement", Collections.singletonList("True"));

            g_2<e.h.b.y1.b_2> postRequest = b0.q(p());
            postRequest.b(this.apiUrl);
            e.h.b.y1.b_2 requestBuilder = (e.h.b.y1.b_2) postRequest;

            requestBuilder.f("Accept-Language", app.language);
            requestBuilder.c(params);
            ((e.h.b.y1.c_2) requestBuilder).e().u().r((ex, result) -> {

                // A network failure keeps the entered fields and the current captcha, so the user
                // can retry without a new image.
                if (ex != null) {
                    //network error
                    Log.i(TAG, ex.toString());

                    c_2 gd = new c_2(w());
                    gd.h(b_2.HEADER_WITH_TITLE);
                    gd.i(R.string.error);
                    gd.d(R.string.check_internet_connection);
                    gd.f(R.string.ok);
                    gd.k();

                    registerBtn.setEnabled(true);

                } else {
                    e.g.c.y response = result.c();

                    if (response == null) {
                        // something went wrong we did not receive a json response

                        c_2 gd = new c_2(w());
                        gd.h(b_2.HEADER_WITH_TITLE);
                        gd.i(R.string.error);
                        gd.d(R.string.invalid_server_response);
                        gd.f(R.string.ok);
                        gd.k();

                        registerBtn.setEnabled(true);

                    } else {
                        Log.i(TAG, response.toString());
                        String error_message_ = null;
                        // Error keys are checked in this fixed order and only the first match is
                        // shown. The captcha error is nested one object deeper. password1 is read
                        // as the first element of an array, while the other keys are read
                        // directly.
                        if (response.t("captcha") && response.r("captcha").d().t("non_field_errors"))
                            error_message_ = response.r("captcha").d().r("non_field_errors").h();
                        else if (response.t("email"))
                            error_message_ = response.r("email").h();
                        else if (response.t("first_name"))
                            error_message_ = response.r("first_name").h();
                        else if (response.t("last_name"))
                            error_message_ = response.r("last_name").h();
                        else if (response.t("password1"))
                            error_message_ = response.s("password1").r(0).h();
                        else if (response.t("non_field_errors"))
                            error_message_ = response.r("non_field_errors").h();
                        else if (response.t("detail"))
                            error_message_ = response.r("detail").h();

                        if (error_message_ != null) {

                            //get a new captcha image after a rejected registration
                            AppUtils.fetchAndShowImage(captchaUrl, captchaImageView, captchaInput, w(), this);

                            c_2 gd = new c_2(w());
                            gd.h(b_2.HEADER_WITH_TITLE);
                            gd.i(R.string.error);
                            gd.e(error_message_);
                            gd.f(R.string.ok);
                            gd.k();

                            registerBtn.setEnabled(true);

                        } else if (response.t("ok")) {
                            String success_message = response.r("ok").h();

                            c_2 gd = new c_2(w());
                            gd.h(b_2.HEADER_WITH_TITLE);
                            gd.i(R.string.note);
                            gd.e(success_message);
                            gd.f(R.string.ok);
                            gd.k();

                            Bundle bundle = null;
                            // Logged only after the server returned "ok".
                            mFirebaseAnalytics.a("user_registered_by_email", bundle);

                            // The fragment tagged "RegisterFragment" is removed before the login
                            // screen is loaded. An existing LoginFragment with the same tag is
                            // reused rather than recreated.
                            androidx.fragment.app.v fm = this.B();
                            RegisterFragment registerFragment = (RegisterFragment) fm.e("RegisterFragment");
                            if (registerFragment != null) {
                                u0 fragmentTransaction = fm.a();
                                fragmentTransaction.o(registerFragment);
                                fragmentTransaction.j();
                                fm.k();
                            }

                            LoginFragment loginFragment = (LoginFragment) fm.e("LoginFragment");
                            if (loginFragment == null) {
                                loginFragment = new LoginFragment();
                            }
                            FragmentHelper.loadFragment(fm, loginFragment, "LoginFragment", false);
                        } else {

                            c_2 gd = new c_2(w());
                            gd.h(b_2.HEADER_WITH_TITLE);
                            gd.i(R.string.error);
                            gd.d(R.string.invalid_server_response);
                            gd.f(R.string.ok);
                            gd.k();

                            registerBtn.setEnabled(true);

                        }

                    }
                }

            });
        }
    }

    @Override
    public boolean z0(MenuItem menuItem) {

        int itemId = menuItem.getItemId();
        // Only the feedback item is handled here. Every item is still passed to super, whose
        // result is returned.
        if (itemId == R.id.action_feedback) {
            androidx.fragment.app.v fm = this.p().getSupportFragmentManager();
            AboutTabsFragment aboutFragment = (AboutTabsFragment) fm.e("AboutFragment");
            if (aboutFragment == null) {
                aboutFragment = new AboutTabsFragment();
            }
            FragmentHelper.loadFragment(fm, aboutFragment, "AboutFragment", false);
        }
        return super.z0(menuItem);
    }
}
