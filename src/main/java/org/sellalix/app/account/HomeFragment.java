package org.sellalix.app.account;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.glide.slider.library.SliderLayout;
import com.glide.slider.library.h.f_2;
import com.glide.slider.library.h.g_2;
import com.glide.slider.library.indicators.PagerIndicator;
import com.glide.slider.library.tricks.j_2;

import io.realm.f0;

import java.util.ArrayList;

import org.sellalix.app.MainApp;
import org.sellalix.app.R;
import org.sellalix.app.ui.FragmentHelper;
import org.sellalix.app.ui.about.AboutTabsFragment;
import org.sellalix.app.util.AppUtils;

/**
 * Start screen. It shows a feature slider whose page changes come back through c to update the
 * text below it.
 */
public class HomeFragment extends Fragment implements j_2.a {

  private static final String tag = HomeFragment.class.getSimpleName();

  /**
   * Opened in p0 and closed in s0, so each created view holds exactly one instance.
   */
  private f0 realm;
  private SliderLayout slider;
  private View rootView = null;
  private Context context;
  private String screenName = "Home";
  private MainApp app;
  private String imageBaseUrl;

  @Override
  public void G0() {
    super.G0();

    AppUtils.trackScreen(p(), screenName);
  }

  @Override
  public void K0(View view, @Nullable Bundle savedInstanceState) {
    super.K0(view, savedInstanceState);
    /**
     * slider
     */
    slider = (SliderLayout) view.findViewById(R.id.home_slider);
    TextView textView = (TextView) view.findViewById(R.id.home_features_description);
    final PagerIndicator pagerIndicator = (PagerIndicator) view.findViewById(R.id.home_indicator);
    slider.setCustomIndicator(pagerIndicator);

    // This order must match the case numbers in c. Image 0 is anatomy, and so on up to 6, which is
    // the widget.
    ArrayList<String> features = new ArrayList<>();
    // imageBaseUrl is set in i0, which has to run before this method or every URL would start with
    // "null".
    features.add(String.format("%s%s", imageBaseUrl, "feature_anatomy.png"));
    features.add(String.format("%s%s", imageBaseUrl, "feature_exercise_videos.png"));
    features.add(String.format("%s%s", imageBaseUrl, "feature_exercise_report.png"));
    features.add(String.format("%s%s", imageBaseUrl, "feature_workout.png"));
    features.add(String.format("%s%s", imageBaseUrl, "feature_food_stuff.png"));
    features.add(String.format("%s%s", imageBaseUrl, "feature_diet.png"));
    features.add(String.format("%s%s", imageBaseUrl, "feature_widget.png"));

    for (String image : features) {
      f_2 as = new g_2(w());
      as.f(image);
      slider.e(as);
    }

    slider.setPresetTransformer(SliderLayout.g_2.Default);
    slider.setDuration(3500);

    // listen for page changes to update the feature description
    slider.d(this);

    // Load the html for the text view
    String feature = J().getString(R.string.feature_anatomy);
    // This text matches slide 0, which is shown before any page change is reported.
    textView.setText(Html.fromHtml(feature));

  }

  @Override
  public void c(int position) {
    // Uses the rootView and context saved in p0. Positions outside 0 to 6 leave the text as it is.
    TextView textView = (TextView) rootView.findViewById(R.id.home_features_description);

    switch (position) {
      case 0:
        textView.setText(Html.fromHtml(context.getString(R.string.feature_anatomy)));
        break;

      case 1:
        textView.setText(Html.fromHtml(context.getString(R.string.feature_exercise_videos)));
        break;

      case 2:
        textView.setText(Html.fromHtml(context.getString(R.string.feature_exercise_report)));
        break;

      case 3:
        textView.setText(Html.fromHtml(context.getString(R.string.feature_workout)));
        break;

      case 4:
        textView.setText(Html.fromHtml(context.getString(R.string.feature_food_stuff)));
        break;

      case 5:
        textView.setText(Html.fromHtml(context.getString(R.string.feature_diet)));
        break;

      case 6:
        textView.setText(Html.fromHtml(context.getString(R.string.feature_widget)));
        break;
    }
  }

  @Override
  public void a(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void b(int state) {

  }

  @Override
  public void i0(Context context) {
    super.i0(context);
    app = ((MainApp) p().getApplication());
    imageBaseUrl = String.format("%s%s", app.baseUrl, app.staticMobilePath);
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
    Log.i(tag, "onCreateView");

    AppUtils.trackScreen(p(), screenName);

    /**
     * database
     */
    realm = f0.T();
    rootView = inflater.inflate(R.layout.fragment_home, container, false);
    // Saved for c, which needs a context to read the description strings.
    context = w();

    final Button button = (Button) rootView.findViewById(R.id.home_btn);
    button.setOnClickListener(
        view -> {
          // The button is disabled so repeated taps cannot queue several navigations. Nothing in
          // this class enables it again.
          button.setEnabled(false);
          final FragmentManager fm = p().getSupportFragmentManager();
          RegisterMobileFragment registerMobileFragment =
              (RegisterMobileFragment)
                  fm.e("RegisterMobileFragment");
          if (registerMobileFragment == null) {
            registerMobileFragment = new RegisterMobileFragment();
          }
          FragmentHelper.loadFragment(
                  fm,
                  registerMobileFragment,
                  "RegisterMobileFragment",
                  false);
        });

    return rootView;
  }

  @Override
  public void q0() {
    super.q0();
  }

  @Override
  public void s0() {
    super.s0();
    realm.close();
  }

  @Override
  public void t0() {
    super.t0();
  }

  @Override
  public boolean z0(MenuItem item) {
    if (item.getItemId() == R.id.action_feedback) {
      final FragmentManager fm = p().getSupportFragmentManager();
      // The tag "AboutFragment" differs from the class name. Lookups and loads must use the same
      // string to find an existing instance.
      AboutTabsFragment aboutFragment = (AboutTabsFragment) fm.e("AboutFragment");
      if (aboutFragment == null) {
        aboutFragment = new AboutTabsFragment();
      }
      FragmentHelper.loadFragment(
              fm, aboutFragment, "AboutFragment", false);
    }

    return super.z0(item);
  }
}
