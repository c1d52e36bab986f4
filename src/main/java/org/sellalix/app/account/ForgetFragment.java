/*
 * Lets a user ask for a password reset by email, guarded by a captcha. onAttach builds the captcha
 * and reset URLs from the application object. onCreateView wires the views, fetches the first
 * captcha and sets two clicks: tapping the image fetches a new captcha, and the button checks the
 * fields, then posts the email, captcha hash and typed code to the reset URL. The fragment hands
 * itself as the ResultCallback to every captcha fetch, so onResult keeps captchaHash in step with
 * the latest fetch. The JSON reply is shown as an error dialog with a new captcha, or, on an "ok"
 * key, as a note followed by a switch to the login screen.
 */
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
  /**
   * Hash of the captcha being shown; written only by onResult and sent as captcha.hash_code, null
   * on a fresh instance until the first fetch reports.
   */
  private String captchaHash;
  private String captchaUrl;
  private String passwordResetUrl;
  private String screenName = "Forget";

  @Override
  public void onResume() {
    super.onResume();

    AppUtils.trackScreen(getActivity(), screenName);
  }

  /**
   * Receives the hash for a captcha just fetched; each fetchAndShowImage call in this class passes
   * this fragment, so a newer fetch replaces the older hash.
   */
  @Override
  public void onResult(String captchaHash) {
    this.captchaHash = captchaHash;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Runs before onCreateView, so both URLs are ready when the view wires its clicks and fetches
    // the first captcha. Each URL is base and path joined with no separator, so any slash between
    // them must already be in one of the two strings.
    app = ((MainApp) getActivity().getApplication());
    captchaUrl = String.format("%s%s", app.baseUrl, app.captchaPath);
    passwordResetUrl = String.format("%s%s", app.baseUrl, app.passwordResetPath);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.i(tag, "onCreate");

    // The instance, with captchaHash and both URLs, is kept across activity recreation while the
    // view is built again.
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
    Button forgetPasswordButton = rootView.findViewById(R.id.forget_form_forget_btn);
    EditText emailInput = rootView.findViewById(R.id.forget_form_email_input);
    EditText captchaInput = rootView.findViewById(R.id.forget_form_captcha_input);
    ImageView captchaImage = rootView.findViewById(R.id.forget_form_captcha_image);

    // Tapping the image asks for a new captcha, and through onResult that also replaces
    // captchaHash.
    captchaImage.setOnClickListener(
        v -> AppUtils.fetchAndShowImage(captchaUrl, captchaImage, captchaInput, getContext(), this));

    forgetPasswordButton.setOnClickListener(
        view -> {
          // Both fields are trimmed first, so input of only spaces counts as empty: "  " gives
          // length 0 and the required-fields message.
          String emailText = emailInput.getText().toString().trim();
          String captchaText = captchaInput.getText().toString().trim();
          String error = null;
          if (emailText.length() <= 0 || captchaText.length() <= 0) {
            error = "تکمیل تمام فیلدهای ثبت نام الزامی می باشد";
          } else {

            if (!Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) {
              error = "ایمیل وارد شده معتبر نمی باشد";
            }
          }

          // On any local error no request is sent; the dialog is shown and the click ends here.
          if (error != null) {
            AlertDialogBuilder dialog = new AlertDialogBuilder(getContext());
            dialog.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
            dialog.setTitle(R.string.error);
            dialog.setDescription(error);
            dialog.setPositiveButtonText(R.string.ok);
            dialog.show();
            return;
          }

          // Form body of single-value lists; captcha.hash_code carries the hash from the latest
          // onResult next to the code the user typed.
          Map<String, List<String>> params = new HashMap<>();
          params.put("email", Collections.singletonList(emailText));
          params.put("captcha.hash_code", Collections.singletonList(captchaHash));
          params.put("captcha.code", Collections.singletonList(captchaText));
          LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(getActivity());
          loadBuilder.load(passwordResetUrl);
          Builders.Any.B request = (Builders.Any.B) loadBuilder;
          request.setHeader("Accept-Language", app.defaultLanguage);
          request.setBodyParameters(params);
          request.asJsonObject().withResponse()
              .setCallback(
                  (ex, result) -> {
                    // Once the user has left and the screen is detached, there is nothing to
                    // show the answer on.
                    if (getContext() == null) {
                      return;
                    }
                    // ex is set when the request itself failed, and the dialog then always names
                    // the connection, whatever the cause.
                    if (ex != null) {
                      Log.i(tag, ex.toString());
                      AlertDialogBuilder alert = new AlertDialogBuilder(getContext());
                      alert.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
                      alert.setTitle(R.string.error);
                      alert.setDescription(R.string.check_internet_connection);
                      alert.setPositiveButtonText(R.string.ok);
                      alert.show();
                    } else {
                      com.google.gson.JsonObject response = result.getResult();
                      if (response == null) {
                        AlertDialogBuilder dialog = new AlertDialogBuilder(getContext());
                        dialog.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
                        dialog.setTitle(R.string.error);
                        dialog.setDescription(R.string.invalid_server_response);
                        dialog.setPositiveButtonText(R.string.ok);
                        dialog.show();
                      } else {

                        Log.i(tag, response.toString());
                        // Error keys are checked in a fixed order and each match overwrites
                        // message, so when several are present the last wins: detail over
                        // non_field_errors over email over captcha. Every match also fetches a new
                        // captcha.
                        String message = null;
                        // captcha must hold an object; its non_field_errors, like the other keys
                        // below, is read with Gson's getAsString.
                        if (response.has("captcha")
                            && response.get("captcha").getAsJsonObject().has("non_field_errors")) {
                          message = response.get("captcha").getAsJsonObject().get("non_field_errors").getAsString();
                          // get a fresh set of captcha
                          AppUtils.fetchAndShowImage(
                              captchaUrl, captchaImage, captchaInput, getContext(), this);
                        }

                        if (response.has("email")) {
                          message = response.get("email").getAsString();
                          // get a fresh set of captcha
                          AppUtils.fetchAndShowImage(
                              captchaUrl, captchaImage, captchaInput, getContext(), this);
                        }

                        if (response.has("non_field_errors")) {
                          message = response.get("non_field_errors").getAsString();
                          // get a fresh set of captcha
                          AppUtils.fetchAndShowImage(
                              captchaUrl, captchaImage, captchaInput, getContext(), this);
                        }

                        if (response.has("detail")) {
                          message = response.get("detail").getAsString();
                          // get a fresh set of captcha
                          AppUtils.fetchAndShowImage(
                              captchaUrl, captchaImage, captchaInput, getContext(), this);
                        }

                        // An error message always wins over an "ok" key in the same reply.
                        if (message != null) {
                          AlertDialogBuilder dialog = new AlertDialogBuilder(getContext());
                          dialog.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
                          dialog.setTitle(R.string.error);
                          dialog.setDescription(message);
                          dialog.setPositiveButtonText(R.string.ok);
                          dialog.show();
                        } else if (response.has("ok")) {
                          String successMessage = response.get("ok").getAsString();
                          AlertDialogBuilder dialog = new AlertDialogBuilder(getContext());
                          dialog.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
                          dialog.setTitle(R.string.note);
                          dialog.setDescription(successMessage);
                          dialog.setPositiveButtonText(R.string.ok);
                          dialog.show();

                          // delete forgetFragment
                          final FragmentManager fm = getFragmentManager();
                          ForgetFragment forgetFragmentByTag =
                              (ForgetFragment) fm.findFragmentByTag("ForgetFragment");
                          // This screen is removed only if found under the ForgetFragment tag, and
                          // then one back stack entry is popped before the login screen is loaded.
                          if (forgetFragmentByTag != null) {
                            FragmentTransaction delTransaction = fm.beginTransaction();
                            delTransaction.remove(forgetFragmentByTag);
                            delTransaction.commit();
                            // execute pending transactions
                            fm.popBackStack();
                          }

                          // A LoginFragment already registered under its tag is reused; otherwise
                          // a new one is made.
                          LoginFragment login =
                              (LoginFragment) fm.findFragmentByTag("LoginFragment");
                          if (login == null) {
                            login = new LoginFragment();
                          }
                          FragmentHelper.loadFragment(fm, login, "LoginFragment", false);
                        } else {
                          // A reply with neither error keys nor "ok" is reported the same way as a
                          // null body.
                          AlertDialogBuilder dialog = new AlertDialogBuilder(getContext());
                          dialog.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
                          dialog.setTitle(R.string.error);
                          dialog.setDescription(R.string.invalid_server_response);
                          dialog.setPositiveButtonText(R.string.ok);
                          dialog.show();
                        }
                      }
                    }
                  });
        });

    // Fetches the first captcha as the view is built; until its onResult arrives, captchaHash
    // keeps its earlier value.
    AppUtils.fetchAndShowImage(captchaUrl, captchaImage, captchaInput, getContext(), this);

    return rootView;
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The feedback dialog opens only while an activity is attached; every item is still passed on
    // to the superclass.
    if (item.getItemId() == R.id.action_feedback) {
      if (getActivity() != null) {
        AppUtils.showFeedbackDialog(getActivity());
      }
    }

    return super.onOptionsItemSelected(item);
  }
}
