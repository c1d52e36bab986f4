package org.sellalix.app.account;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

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
import org.sellalix.app.util.AppUtils;
import org.sellalix.app.util.ResultCallback;

public class ForgetFragment extends Fragment implements ResultCallback {

  private static final String tag = ForgetFragment.class.getSimpleName();

  private MainApp app;
  private String captchaHash;
  private String captchaUrl;
  private String serverUrl;
  private String screenName = "Forget";

  @Override
  public void G0() {
    super.G0();

    AppUtils.trackScreen(p(), screenName);
  }

  @Override
  public void onResult(String captchaHash) {
    this.captchaHash = captchaHash;
  }

  @Override
  public void i0(Context context) {
    super.i0(context);
    app = ((MainApp) p().getApplication());
    // Base and path are joined with no separator, so any slash must already be part of one of
    // them.
    captchaUrl = String.format("%s%s", app.baseUrl, app.captchaPath);
    serverUrl = String.format("%s%s", app.baseUrl, app.passwordResetPath);
  }

  @Override
  public void l0(Bundle savedInstanceState) {
    super.l0(savedInstanceState);
    Log.i(tag, "onCreate");

    z1(true);
    s1(true);
    if (u() != null) {
      u().getString("param1");
      u().getString("param2");
    }
  }

  @Override
  public void o0(Menu menu, MenuInflater inflater) {
    super.o0(menu, inflater);
    inflater.inflate(R.menu.home_menu, menu);

    Log.i(tag, "onCreateOptionsMenu");
  }

  @Override
  public View p0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    AppUtils.trackScreen(p(), screenName);
    View rootView = inflater.inflate(R.layout.fragment_forget, container, false);
    Button forgetPasswordButton = (Button) rootView.findViewById(R.id.forget_form_forget_btn);
    EditText email = rootView.findViewById(R.id.forget_form_email_input);
    EditText captcha = rootView.findViewById(R.id.forget_form_captcha_input);
    ImageView captchaImage = rootView.findViewById(R.id.forget_form_captcha_image);

    // Tapping the image fetches a new captcha and replaces the stored hash.
    captchaImage.setOnClickListener(
        v -> AppUtils.fetchAndShowImage(captchaUrl, captchaImage, captcha, w(), this));

    forgetPasswordButton.setOnClickListener(
        view -> {
          String emailText = email.getText().toString().trim();
          String captchaText = captcha.getText().toString().trim();
          String error = null;
          // Both fields are trimmed, so input made only of spaces counts as empty. On any error a
          // dialog is shown and no request is sent.
          if (emailText.length() <= 0 || captchaText.length() <= 0) {
            error = "تکمیل تمام فیلدهای ثبت نام الزامی می باشد";
          } else {

            if (!Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) {
              error = "ایمیل وارد شده معتبر نمی باشد";
            }
          }

          if (error != null) {
            c_2 adb = new c_2(w());
            adb.h(b_2.HEADER_WITH_TITLE);
            adb.i(R.string.error);
            adb.e(error);
            adb.f(R.string.ok);
            adb.k();
            return;
          }

          // Each form field goes as a single-value list under the key name the server expects.
          Map<String, List<String>> params = new HashMap<>();
          params.put("email", Collections.singletonList(emailText));
          params.put("captcha.hash_code", Collections.singletonList(captchaHash));
          params.put("captcha.code", Collections.singletonList(captchaText));
          g_2<e.h.b.y1.b_2> loadBuilder = b0.q(p());
          loadBuilder.b(serverUrl);
          e.h.b.y1.b_2 grb = (e.h.b.y1.b_2) loadBuilder;
          grb.f("Accept-Language", app.defaultLanguage);
          grb.c(params);
          ((e.h.b.y1.c_2) grb).e().u()
              .r(
                  (ex, result) -> {
                    // Any transport error is reported as a connection problem. Its details only go
                    // to the log.
                    if (ex != null) {
                      Log.i(tag, ex.toString());
                      c_2 alert = new c_2(w());
                      alert.h(b_2.HEADER_WITH_TITLE);
                      alert.i(R.string.error);
                      alert.d(R.string.check_internet_connection);
                      alert.f(R.string.ok);
                      alert.k();
                    } else {
                      e.g.c.y obj = result.c();
                      if (obj == null) {
                        c_2 adb = new c_2(w());
                        adb.h(b_2.HEADER_WITH_TITLE);
                        adb.i(R.string.error);
                        adb.d(R.string.invalid_server_response);
                        adb.f(R.string.ok);
                        adb.k();
                      } else {

                        Log.i(tag, obj.toString());
                        // The keys are checked in a fixed order: captcha, email, non_field_errors,
                        // detail. A later key overwrites message, so the last one present is
                        // shown. Each match fetches a new captcha, because the old one cannot be
                        // reused after a rejected attempt.
                        String message = null;
                        if (obj.t("captcha")
                            && obj.r("captcha").d().t("non_field_errors")) {
                          message = obj.r("captcha").d().r("non_field_errors").h();
                          // get a fresh set of captcha
                          AppUtils.fetchAndShowImage(
                              captchaUrl, captchaImage, captcha, w(), this);
                        }

                        if (obj.t("email")) {
                          message = obj.r("email").h();
                          // get a fresh set of captcha
                          AppUtils.fetchAndShowImage(
                              captchaUrl, captchaImage, captcha, w(), this);
                        }

                        if (obj.t("non_field_errors")) {
                          message = obj.r("non_field_errors").h();
                          // get a fresh set of captcha
                          AppUtils.fetchAndShowImage(
                              captchaUrl, captchaImage, captcha, w(), this);
                        }

                        if (obj.t("detail")) {
                          message = obj.r("detail").h();
                          // get a fresh set of captcha
                          AppUtils.fetchAndShowImage(
                              captchaUrl, captchaImage, captcha, w(), this);
                        }

                        if (message != null) {
                          c_2 adb = new c_2(w());
                          adb.h(b_2.HEADER_WITH_TITLE);
                          adb.i(R.string.error);
                          adb.e(message);
                          adb.f(R.string.ok);
                          adb.k();
                        } else if (obj.t("ok")) {
                          String m = obj.r("ok").h();
                          c_2 adb = new c_2(w());
                          adb.h(b_2.HEADER_WITH_TITLE);
                          adb.i(R.string.note);
                          adb.e(m);
                          adb.f(R.string.ok);
                          adb.k();

                          // delete forgetFragment
                          final FragmentManager fm = B();
                          ForgetFragment forgetFragmentByTag =
                              (ForgetFragment) fm.e("ForgetFragment");
                          // The removal is committed and executed at once, before the login
                          // fragment is loaded.
                          if (forgetFragmentByTag != null) {
                            FragmentTransaction delTransaction = fm.a();
                            delTransaction.o(forgetFragmentByTag);
                            delTransaction.j();
                            // execute pending transactions
                            fm.k();
                          }

                          LoginFragment login =
                              (LoginFragment) fm.e("LoginFragment");
                          if (login == null) {
                            login = new LoginFragment();
                          }
                          FragmentHelper.loadFragment(fm, login, "LoginFragment", false);
                        } else {
                          c_2 adb = new c_2(w());
                          adb.h(b_2.HEADER_WITH_TITLE);
                          adb.i(R.string.error);
                          adb.d(R.string.invalid_server_response);
                          adb.f(R.string.ok);
                          adb.k();
                        }
                      }
                    }
                  });
        });

    // A first captcha is fetched as soon as the view exists, so a hash is available before the
    // first submit.
    AppUtils.fetchAndShowImage(captchaUrl, captchaImage, captcha, w(), this);

    return rootView;
  }

  @Override
  public void t0() {
    super.t0();
  }

  @Override
  public boolean z0(MenuItem item) {
    if (item.getItemId() == R.id.action_feedback) {
      if (p() != null) {
        AppUtils.showFeedbackDialog(p());
      }
    }

    return super.z0(item);
  }
}
