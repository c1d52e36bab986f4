/*
 * Runs the email login screen: it checks the form, posts it with a captcha to the server, and on
 * success stores the user in Realm and opens the muscles list. onAttach builds the captcha and
 * login URLs from MainApp, and onCreateView opens Realm, wires the buttons and loads the first
 * captcha. Each AppUtils.fetchAndShowImage call is given this fragment as its ResultCallback, so
 * the captcha hash comes back through onResult and is sent with the typed code. The login button
 * stays disabled while a request is pending and is enabled again whenever an error dialog is
 * shown. The Realm opened in onCreateView is closed in onDestroyView.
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
import org.sellalix.app.ui.FragmentHelper;
import org.sellalix.app.ui.about.AboutTabsFragment;
import org.sellalix.app.muscles.MusclesListFragment;
import org.sellalix.app.util.AppUtils;
import org.sellalix.app.util.ResultCallback;

/**
 * Implements ResultCallback only to receive the captcha hash that goes with the image on screen.
 */
public class LoginFragment extends Fragment implements ResultCallback {
	private static final String TAG = LoginFragment.class.getSimpleName();
	private String screenName = "Login";
	private MainApp mainApp = null;

	// Captcha image URL
	private String captchaUrl;

	/**
	 * Both URLs are built once in onAttach and read by the click handlers and captcha fetches.
	 */
	private String loginUrl;
	/**
	 * Holds the hash from the latest onResult call; the login post sends whatever value is here
	 * when the button is pressed.
	 */
	private String captchaHash;
	/**
	 * Opened per view in onCreateView and closed in onDestroyView, so it is only valid while the
	 * view exists.
	 */
	private Realm realm;

	@Override
	public void onResume() {
		super.onResume();
		AppUtils.trackScreen(getActivity(), screenName);
	}

	@Override
	public void onResult(String hash) {
		// Each captcha refresh overwrites this, so the post pairs the typed code with the most
		// recent image.
		captchaHash = hash;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast needs the activity's Application to be MainApp, which supplies the base URL,
		// the paths and the default language.
		mainApp = (MainApp) getActivity().getApplication();
		// Plain concatenation with no separator added, so baseUrl and captchaPath together must
		// already form a valid URL.
		captchaUrl = String.format("%s%s", mainApp.baseUrl, mainApp.captchaPath);
		loginUrl = String.format("%s%s", mainApp.baseUrl, mainApp.loginPath);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(TAG, "onCreate");

		// A retained fragment keeps captchaHash and the URLs across configuration changes while
		// its view, and with it the Realm instance, is rebuilt.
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
		Log.i(TAG, "onCreateOptionsMenu");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");

		AppUtils.trackScreen(getActivity(), screenName);

		realm = Realm.getDefaultInstance();

		// Inflate the layout for this fragment
		final View view = inflater.inflate(R.layout.fragment_login, container, false);

		final Button loginButton = view.findViewById(R.id.login_form_login_btn);
		final Button registerButton = view.findViewById(R.id.login_form_register_btn);
		final Button forgetButton = view.findViewById(R.id.login_form_forget_btn);
		final ImageView captchaImage = view.findViewById(R.id.login_form_captcha_image);
		final EditText emailInput = view.findViewById(R.id.login_form_email_input);
		final EditText passwordInput = view.findViewById(R.id.login_form_password_input);
		final EditText captchaInput = view.findViewById(R.id.login_form_captcha_input);


		// Tapping the image loads a new captcha; its hash reaches onResult and replaces the
		// previous one.
		captchaImage.setOnClickListener(v1 -> AppUtils.fetchAndShowImage(captchaUrl, captchaImage, captchaInput, getContext(), LoginFragment.this));

		loginButton.setOnClickListener(v1 -> {
			final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(view.getContext());
			firebaseAnalytics.logEvent("user_want_to_login_by_email", null);
			String errorMessage = null;

			final String email = emailInput.getText().toString().trim();
			final String password = passwordInput.getText().toString().trim();
			final String captcha = captchaInput.getText().toString().trim();


			if (!(password.length() > 0 && email.length() > 0 && captcha.length() > 0)) {
				errorMessage = "تکمیل تمام فیلدهای ثبت نام الزامی می باشد";
			} else {
				if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
					errorMessage = "ایمیل وارد شده معتبر نمی باشد";
				}
			}

			if (errorMessage != null) {
				AlertDialogBuilder errorDialog = new AlertDialogBuilder(getContext());
				errorDialog.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
				errorDialog.setTitle(R.string.error);
				errorDialog.setDescription(errorMessage);
				errorDialog.setPositiveButtonText(R.string.ok);
				errorDialog.show();
			} else {
				// Disabled before sending so repeated taps cannot start a second post; the success
				// path leaves it disabled because the screen is replaced.
				loginButton.setEnabled(false);
				// Ion takes a list of values per key, so each field is wrapped as a single-element
				// list; the captcha hash and code go under dotted key names.
				Map<String, List<String>> loginPostContent = new HashMap<>();
				loginPostContent.put("email", Collections.singletonList(email));
				loginPostContent.put("password", Collections.singletonList(password));
				loginPostContent.put("captcha.hash_code", Collections.singletonList(captchaHash));
				loginPostContent.put("captcha.code", Collections.singletonList(captcha));
				LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(getActivity());
				loadBuilder.load(loginUrl);
				Builders.Any.B loginPost = (Builders.Any.B) loadBuilder;
				loginPost.setHeader("Accept-Language", mainApp.defaultLanguage);
				loginPost.setBodyParameters(loginPostContent);

				// e is set when the request or JSON parsing fails; otherwise result wraps the
				// response and its parsed body.
				loginPost.asJsonObject().withResponse().setCallback((e, result) -> {
					// Once the user has left and the screen is detached, there is nothing to show
					// the answer on.
					if (getContext() == null) {
						return;
					}
					if (e != null) {
						Log.i(TAG, e.toString());
						AlertDialogBuilder errorDialog = new AlertDialogBuilder(getContext());
						errorDialog.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
						errorDialog.setTitle(R.string.error);
						errorDialog.setDescription(R.string.check_internet_connection);
						errorDialog.setPositiveButtonText(R.string.ok);
						errorDialog.show();
						loginButton.setEnabled(true);
					} else {
						final JsonObject jsonObject = result.getResult();

						Log.i(TAG, "result received from server");
						if (jsonObject == null) {
							AlertDialogBuilder errorDialog = new AlertDialogBuilder(getContext());
							errorDialog.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
							errorDialog.setTitle(R.string.error);
							errorDialog.setDescription(R.string.invalid_server_response);
							errorDialog.setPositiveButtonText(R.string.ok);
							errorDialog.show();
							loginButton.setEnabled(true);
						} else {

							String errorString = null;

							// Error keys are checked in order and each later match overwrites
							// errorString, so "detail" wins over "non_field_errors", which wins
							// over the captcha error. Every match also reloads the captcha,
							// because the old one can't be reused, so one response can start up to
							// three fetches. Gson's getAsString also accepts a one-element array
							// and returns that element.
							if (jsonObject.has("captcha")) {
								if (jsonObject.get("captcha").getAsJsonObject().has("non_field_errors")) {
									errorString = jsonObject.get("captcha").getAsJsonObject().get("non_field_errors").getAsString();
									AppUtils.fetchAndShowImage(captchaUrl, captchaImage, captchaInput, getContext(), LoginFragment.this);
								}
							}
							if (jsonObject.has("non_field_errors")) {
								errorString = jsonObject.get("non_field_errors").getAsString();
								AppUtils.fetchAndShowImage(captchaUrl, captchaImage, captchaInput, getContext(), LoginFragment.this);
							}
							if (jsonObject.has("detail")) {
								errorString = jsonObject.get("detail").getAsString();
								AppUtils.fetchAndShowImage(captchaUrl, captchaImage, captchaInput, getContext(), LoginFragment.this);
							}

							// Any error message from the server is shown as is, and the button is
							// enabled again for another try with the new captcha.
							if (errorString != null) {
								AlertDialogBuilder errorDialog = new AlertDialogBuilder(getContext());
								errorDialog.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
								errorDialog.setTitle(R.string.error);
								errorDialog.setDescription(errorString);
								errorDialog.setPositiveButtonText(R.string.ok);
								errorDialog.show();

								loginButton.setEnabled(true);
							} else {
								Log.i(TAG, "form submit successfully to server");

								// All four fields must be present; a body with no error key and
								// any of them missing is treated as an invalid server response.
								if (jsonObject.has("token") && jsonObject.has("uid") && jsonObject.has("first_name") && jsonObject.has("last_name")) {
									final String token = jsonObject.get("token").getAsString();
									final String uid = jsonObject.get("uid").getAsString();
									final String firstName = jsonObject.get("first_name").getAsString();
									final String lastName = jsonObject.get("last_name").getAsString();

									//persist user data
									firebaseAnalytics.logEvent("user_login_by_email", null);
									Log.i(TAG, "try to new or update user");
									// The user is stored first, then the sync tracker is reset,
									// and only after both is a sync scheduled.
									User.createUser(realm, email, firstName, lastName, uid, token);
									Log.i(TAG, "user updated");
									Log.i(TAG, "try to clean user after login");
									User.resetSyncTracker(realm);
									Log.i(TAG, "User cleaned after login");

									AppUtils.scheduleSync(getContext());
									Log.i(TAG, "oneTimeTask called");

									FragmentManager fragmentManager = getFragmentManager();
									// Clearing the back stack keeps Back from the muscles list
									// from returning to this login screen.
									AppUtils.clearBackStack(fragmentManager);

									//auto switch to the muscles fragment
									Log.i(TAG, "Switch Fragment to the MusclesListFragment fragment");
									MusclesListFragment musclesListFragment = (MusclesListFragment) fragmentManager.findFragmentByTag("MusclesListFragment");


									// An existing MusclesListFragment found by tag is reused;
									// otherwise a new one is created through
									// newInstanceForLogin(true).
									FragmentHelper.loadFragment(fragmentManager, musclesListFragment == null ? MusclesListFragment.newInstanceForLogin(true) : musclesListFragment, "MusclesListFragment", false);

								} else {
									AlertDialogBuilder errorDialog = new AlertDialogBuilder(getContext());
									errorDialog.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
									errorDialog.setTitle(R.string.error);
									errorDialog.setDescription(R.string.invalid_server_response);
									errorDialog.setPositiveButtonText(R.string.ok);
									errorDialog.show();

									loginButton.setEnabled(true);
								}
							}
						}
					}
				});
			}


		});

		registerButton.setOnClickListener(v1 -> {
			FragmentManager fragmentManager = getFragmentManager();

			RegisterFragment registerFragment = (RegisterFragment) fragmentManager.findFragmentByTag("RegisterFragment");

			// Same lookup as below: reuse the fragment registered under the tag, or create one, so
			// repeated taps don't build duplicates.
			FragmentHelper.loadFragment(fragmentManager, registerFragment == null ? new RegisterFragment() : registerFragment, "RegisterFragment", false);
		});

		forgetButton.setOnClickListener(v1 -> {
			FragmentManager fragmentManager = getFragmentManager();
			ForgetFragment forgetFragment = (ForgetFragment) fragmentManager.findFragmentByTag("ForgetFragment");
			FragmentHelper.loadFragment(fragmentManager, forgetFragment == null ? new ForgetFragment() : forgetFragment, "ForgetFragment", false);
		});

		// Runs on every view creation, so a rebuilt view gets a fresh captcha image and hash.
		AppUtils.fetchAndShowImage(captchaUrl, captchaImage, captchaInput, getContext(), this);


		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with getDefaultInstance in onCreateView; each view opens its own instance and
		// releases it here.
		realm.close();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Uses the activity's support fragment manager, while the form buttons use
		// getFragmentManager().
		if (id == R.id.action_feedback) {
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			AboutTabsFragment aboutFragment = (AboutTabsFragment) fragmentManager.findFragmentByTag("AboutFragment");

			FragmentHelper.loadFragment(fragmentManager, aboutFragment == null ? new AboutTabsFragment() : aboutFragment, "AboutFragment", false);
		}

		return super.onOptionsItemSelected(item);
	}

}
