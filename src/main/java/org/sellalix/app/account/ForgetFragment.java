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

import lib.dialog.styled.core.AlertDialogBuilder;
import lib.dialog.styled.core.header.DialogHeaderStyle;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.builder.FutureBuilder;
import com.koushikdutta.ion.builder.LoadBuilder;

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
  public void onResume() {
    super.onResume();

    AppUtils.trackScreen(getActivity(), screenName);
  }

  @Override
  public void onResult(String captchaHash) {
    this.captchaHash = captchaHash;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    app = ((MainApp) getActivity().getApplication());
    // Base and path are joined with no separator, so any slash must already be part of one of
    // them.
    captchaUrl = String.format("%s%s", app.baseUrl, app.captchaPath);
    serverUrl = String.format("%s%s", app.baseUrl, app.passwordResetPath);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.i(tag, "onCreate");

    setRetainInstance(true);
    setHasOptionsMenu(true);
    if (getArguments() != null) {
      getArguments().getString("param1");
      getArguments().getString("param2");
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.home_menu, menu);

    Log.i(tag, "onCreateOptionsMenu");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    AppUtils.trackScreen(getActivity(), screenName);
    View rootView = inflater.inflate(R.layout.fragment_forget, container, false);
    Button forgetPasswordButton = (Button) rootView.findViewById(R.id.forget_form_forget_btn);
    EditText email = rootView.findViewById(R.id.forget_form_email_input);
    EditText captcha = rootView.findViewById(R.id.forget_form_captcha_input);
    ImageView captchaImage = rootView.findViewById(R.id.forget_form_captcha_image);

    // Tapping the image fetches a new captcha and replaces the stored hash.
    captchaImage.setOnClickListener(
        v -> AppUtils.fetchAndShowImage(captchaUrl, captchaImage, captcha, getContext(), this));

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
            AlertDialogBuilder adb = new AlertDialogBuilder(getContext());
            adb.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
            adb.setTitle(R.string.error);
            adb.setDescription(error);
            adb.setPositiveButtonText(R.string.ok);
            adb.show();
            return;
          }

          // Each form field goes as a single-value list under the key name the server expects.
          Map<String, List<String>> params = new HashMap<>();
          params.put("email", Collections.singletonList(emailText));
          params.put("captcha.hash_code", Collections.singletonList(captchaHash));
          params.put("captcha.code", Collections.singletonList(captchaText));
          LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(getActivity());
          loadBuilder.load(serverUrl);
          Builders.Any.B grb = (Builders.Any.B) loadBuilder;
          grb.setHeader("Accept-Language", app.defaultLanguage);
          grb.setBodyParameters(params);
          ((FutureBuilder) grb).asJsonObject().withResponse()
              .setCallback(
                  (ex, result) -> {
                    // Once the user has left and the screen is detached, there is nothing to
                    // show the answer on.
                    if (getContext() == null) {
                      return;
                    }
                    // Any transport error is reported as a connection problem. Its details only go
                    // to the log.
                    if (ex != null) {
                      Log.i(tag, ex.toString());
                      AlertDialogBuilder alert = new AlertDialogBuilder(getContext());
                      alert.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
                      alert.setTitle(R.string.error);
                      alert.setDescription(R.string.check_internet_connection);
                      alert.setPositiveButtonText(R.string.ok);
                      alert.show();
                    } else {
                      com.google.gson.JsonObject obj = result.getResult();
                      if (obj == null) {
                        AlertDialogBuilder adb = new AlertDialogBuilder(getContext());
                        adb.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
                        adb.setTitle(R.string.error);
                        adb.setDescription(R.string.invalid_server_response);
                        adb.setPositiveButtonText(R.string.ok);
                        adb.show();
                      } else {

                        Log.i(tag, obj.toString());
                        // The keys are checked in a fixed order: captcha, email, non_field_errors,
                        // detail. A later key overwrites message, so the last one present is
                        // shown. Each match fetches a new captcha, because the old one cannot be
                        // reused after a rejected attempt.
                        String message = null;
                        if (obj.has("captcha")
                            && obj.get("captcha").getAsJsonObject().has("non_field_errors")) {
                          message = obj.get("captcha").getAsJsonObject().get("non_field_errors").getAsString();
                          // get a fresh set of captcha
                          AppUtils.fetchAndShowImage(
                              captchaUrl, captchaImage, captcha, getContext(), this);
                        }

                        if (obj.has("email")) {
                          message = obj.get("email").getAsString();
                          // get a fresh set of captcha
                          AppUtils.fetchAndShowImage(
                              captchaUrl, captchaImage, captcha, getContext(), this);
                        }

                        if (obj.has("non_field_errors")) {
                          message = obj.get("non_field_errors").getAsString();
                          // get a fresh set of captcha
                          AppUtils.fetchAndShowImage(
                              captchaUrl, captchaImage, captcha, getContext(), this);
                        }

                        if (obj.has("detail")) {
                          message = obj.get("detail").getAsString();
                          // get a fresh set of captcha
                          AppUtils.fetchAndShowImage(
                              captchaUrl, captchaImage, captcha, getContext(), this);
                        }

                        if (message != null) {
                          AlertDialogBuilder adb = new AlertDialogBuilder(getContext());
                          adb.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
                          adb.setTitle(R.string.error);
                          adb.setDescription(message);
                          adb.setPositiveButtonText(R.string.ok);
                          adb.show();
                        } else if (obj.has("ok")) {
                          String m = obj.get("ok").getAsString();
                          AlertDialogBuilder adb = new AlertDialogBuilder(getContext());
                          adb.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
                          adb.setTitle(R.string.note);
                          adb.setDescription(m);
                          adb.setPositiveButtonText(R.string.ok);
                          adb.show();

                          // delete forgetFragment
                          final FragmentManager fm = getFragmentManager();
                          ForgetFragment forgetFragmentByTag =
                              (ForgetFragment) fm.findFragmentByTag("ForgetFragment");
                          // The removal is committed and executed at once, before the login
                          // fragment is loaded.
                          if (forgetFragmentByTag != null) {
                            FragmentTransaction delTransaction = fm.beginTransaction();
                            delTransaction.remove(forgetFragmentByTag);
                            delTransaction.commit();
                            // execute pending transactions
                            fm.popBackStack();
                          }

                          LoginFragment login =
                              (LoginFragment) fm.findFragmentByTag("LoginFragment");
                          if (login == null) {
                            login = new LoginFragment();
                          }
                          FragmentHelper.loadFragment(fm, login, "LoginFragment", false);
                        } else {
                          AlertDialogBuilder adb = new AlertDialogBuilder(getContext());
                          adb.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
                          adb.setTitle(R.string.error);
                          adb.setDescription(R.string.invalid_server_response);
                          adb.setPositiveButtonText(R.string.ok);
                          adb.show();
                        }
                      }
                    }
                  });
        });

    // A first captcha is fetched as soon as the view exists, so a hash is available before the
    // first submit.
    AppUtils.fetchAndShowImage(captchaUrl, captchaImage, captcha, getContext(), this);

    return rootView;
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_feedback) {
      if (getActivity() != null) {
        AppUtils.showFeedbackDialog(getActivity());
      }
    }

    return super.onOptionsItemSelected(item);
  }
}
