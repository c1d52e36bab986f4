package org.sellalix.app.account;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.realm.Realm;

import org.sellalix.app.DrawerLockListener;
import org.sellalix.app.R;
import org.sellalix.app.user.User;
import org.sellalix.app.ui.FragmentHelper;
import org.sellalix.app.util.AppUtils;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Profile screen with a logout button. It can enable the drawer on the first view after a login.
 */
public class ProfileFragment extends Fragment {
	private static final String TAG = ProfileFragment.class.getSimpleName();
	private Boolean newLogin = false;

	private Realm realm;
	private String screenName = "Profile";

	// Creates the fragment with the newLogin argument
	public static ProfileFragment newInstance(Boolean newLogin) {
		ProfileFragment fragmentFirst = new ProfileFragment();
		Bundle args = new Bundle();
		// Read back in onCreate with a default of false when absent.
		args.putBoolean("newLogin", newLogin);
		fragmentFirst.setArguments(args);
		return fragmentFirst;
	}
	@Override
	public void onResume() {
		super.onResume();
		AppUtils.trackScreen(getActivity(), screenName);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(TAG, "onCreate");

		setRetainInstance(true);

		setHasOptionsMenu(true);

		if (getArguments() != null) {
			newLogin = getArguments().getBoolean("newLogin", false);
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
		final View view = inflater.inflate(R.layout.fragment_profile, container, false);
		final HtmlTextView profileNote = view.findViewById(R.id.profile_form_note);
		final Button exitButton = view.findViewById(R.id.profile_form_btn);

		// The note text comes from a string resource rendered as HTML.
		profileNote.setHtml(getResources().getString(R.string.exit_note));

		exitButton.setOnClickListener(v -> {
			FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(view.getContext());
			mFirebaseAnalytics.logEvent("user_want_to_logout", null);



			User user = User.findUser(realm);

			// Nothing happens when no stored user is found, so the button has no effect while
			// logged out.
			if (user != null) {
				// The host activity must implement DrawerLockListener, or this cast throws.
				DrawerLockListener listener = (DrawerLockListener) getActivity();


				// The drawer is locked before logout, so the home screen does not keep it enabled
				// from the login.
				listener.setDrawerEnabled(false);

				user.logout(realm, getContext());
				FragmentManager fragmentManager = getFragmentManager();
				//clear previous Back navigation in FragmentManager
				AppUtils.clearBackStack(fragmentManager);

				mFirebaseAnalytics.logEvent("user_logout", null);
				//auto switch to the HomeFragment
				Log.i(TAG, "Switch Fragment to the HomeFragment fragment");

				HomeFragment homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("HomeFragment");
				FragmentHelper.loadFragment(fragmentManager, homeFragment == null ? new HomeFragment() : homeFragment, "HomeFragment", false);
			}


		});

		// Reset after the first use, so the drawer is enabled only once per fragment instance, not
		// on later view rebuilds.
		if (newLogin) {
			Log.i(TAG, "newLogin in ProfileFragment");
			newLogin = false;
			DrawerLockListener listener = (DrawerLockListener) getActivity();
			if (listener != null) {
				listener.setDrawerEnabled(true);
			}
		}

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes the Realm opened in onCreateView.
		realm.close();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_feedback && getActivity() != null) {
			AppUtils.showFeedbackDialog(getActivity());
		}

		return super.onOptionsItemSelected(item);
	}

}
