package org.sellalix.app.muscles;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.sellalix.app.DrawerLockListener;
import org.sellalix.app.R;
import org.sellalix.app.util.AppUtils;
import org.sellalix.app.util.LollipopFixedWebView;

/**
 * Shows the muscle map pages in a web view.
 */
public class MusclesListFragment extends Fragment {

  private static final String tag = MusclesListFragment.class.getSimpleName();

  private LollipopFixedWebView webView;

  private Boolean newLogin = false;
  private int currentPage = 1;

  Handler handler = new Handler();
  Runnable pendingRunnable = null;

  String workoutPhase = null;
  private String screenName = "MusclesList";

  public MusclesListFragment() {
  }

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @return A new instance of fragment MusclesListFragment.
   */
  public static MusclesListFragment newInstance(String phaseUid) {
    // phaseUid is stored under "arg_1", and onCreate reads it back into workoutPhase.
    MusclesListFragment fragment = new MusclesListFragment();
    Bundle args = new Bundle();
    args.putString("arg_1", phaseUid);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @param newLogin true right after a login.
   * @return A new instance of fragment MusclesListFragment.
   */
  public static MusclesListFragment newInstanceForLogin(Boolean newLogin) {
    MusclesListFragment fragment = new MusclesListFragment();
    Bundle args = new Bundle();
    // Stored under "newLogin". onCreate reads it with a default of false, so a missing key means no
    // drawer lock.
    args.putBoolean("newLogin", newLogin);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onResume() {
    super.onResume();

    AppUtils.trackScreen(getActivity(), screenName);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.i(tag, "onCreate");

    setRetainInstance(true);
    setHasOptionsMenu(true);
    if (getArguments() != null) {
      workoutPhase = getArguments().getString("arg_1");
      newLogin = getArguments().getBoolean("newLogin", false);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.rate_contact_menu, menu);

    Log.i(tag, "onCreateOptionsMenu");
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Log.i(tag, "onCreateView");

    AppUtils.trackScreen(getActivity(), screenName);
    View rootView = inflater.inflate(R.layout.muscles_fragment_list, container, false);

    webView = rootView.findViewById(R.id.webView);
    webView.getSettings().setJavaScriptEnabled(true);
    // Initial scale 1, together with overview mode and the wide viewport, makes the page fit the
    // screen width.
    webView.setInitialScale(1);
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.getSettings().setUseWideViewPort(true);
    webView.getSettings().setSupportZoom(true);
    webView.getSettings().setBuiltInZoomControls(true);
    webView.getSettings().setDisplayZoomControls(false);
    webView.getSettings().setUserAgentString("Desktop");
    webView.setWebChromeClient(new WebChromeClient());
    webView.setHorizontalScrollBarEnabled(false);
    webView.setVerticalScrollBarEnabled(false);
    // The page scripts call areaClicked through this name, so the name and the scripts must match.
    webView.addJavascriptInterface(new MuscleJsInterface(this), "jsInterface");
    webView.setBackgroundColor(Color.TRANSPARENT);
    webView.setBackgroundResource(R.drawable.background_home);

    // currentPage is 0, 1 or 2 here, because the click handler reduces it modulo 3. A value of 0
    // means cardio was the last page shown, so a recreated view reopens the same page.
    if (currentPage == 1) {
      webView.loadUrl("file:///android_asset/html/muscle-front.html");
    } else if (currentPage == 2) {
      webView.loadUrl("file:///android_asset/html/muscle-back.html");
    } else {
      webView.loadUrl("file:///android_asset/html/cardio.html");
    }

    FloatingActionButton fab = rootView.findViewById(R.id.fab);
    fab.setOnClickListener(
        v -> {
          // The counter is incremented first, then the page is loaded, then it is reduced.
          // Starting from 1: a click gives 2, which loads the back page, and 2 % 3 keeps it 2. The
          // next click gives 3, which loads cardio, and it becomes 0. The next gives 1, which
          // loads the front page. The cycle is front, back, cardio.
          currentPage++;
          if (currentPage == 1) {
            webView.loadUrl("file:///android_asset/html/muscle-front.html");
          } else if (currentPage == 2) {
            webView.loadUrl("file:///android_asset/html/muscle-back.html");
          } else {
            webView.loadUrl("file:///android_asset/html/cardio.html");
          }
          Log.i(tag, String.valueOf(currentPage));
          currentPage = currentPage % 3;
        });

    if (this.newLogin) {
      Log.i(tag, "newLogin in HomeFragment");
      // The flag is cleared here, so a later recreation of the view does not enable the drawer
      // again.
      this.newLogin = false;
      // The host activity must implement DrawerLockListener, or this cast throws.
      DrawerLockListener listener = (DrawerLockListener) getActivity();
      if (listener != null) {
        listener.setDrawerEnabled(true);
      }
    }

    return rootView;
  }

  @Override
  public void onDestroyView() {
    // An area click still pending belongs to the page being left, and opens no list after it.
    handler.removeCallbacksAndMessages(null);
    super.onDestroyView();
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
