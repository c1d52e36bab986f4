/*
 * Start screen with a slider of seven feature images, a description under it that follows the
 * current slide, and a button that leads to mobile registration. onAttach derives imageBaseUrl.
 * onCreateView inflates the layout, opens a Realm and saves rootView and context. onViewCreated
 * then fills the slider and registers this fragment as its page listener, and onPageSelected uses
 * the saved rootView and context to put in the matching HTML description. The feedback menu item
 * opens the about tabs screen.
 */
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
import com.glide.slider.library.slidertypes.BaseSliderView;
import com.glide.slider.library.slidertypes.DefaultSliderView;
import com.glide.slider.library.indicators.PagerIndicator;
import com.glide.slider.library.tricks.ViewPagerEx;

import io.realm.Realm;

import java.util.ArrayList;

import org.sellalix.app.MainApp;
import org.sellalix.app.R;
import org.sellalix.app.ui.FragmentHelper;
import org.sellalix.app.ui.about.AboutTabsFragment;
import org.sellalix.app.util.AppUtils;

/**
 * Start screen. It shows a feature slider whose page changes come back through onPageSelected to update the
 * text below it.
 */
public class HomeFragment extends Fragment implements ViewPagerEx.OnPageChangeListener {

  private static final String tag = HomeFragment.class.getSimpleName();

  /**
   * Opened in onCreateView and closed in onDestroyView, so each created view holds exactly one instance.
   */
  private Realm realm;
  private SliderLayout slider;
  /**
   * Set in onCreateView. The page listener is only added in onViewCreated, which runs after it, so
   * this is set before any page can be selected.
   */
  private View rootView = null;
  private Context context;
  private String screenName = "Home";
  private MainApp app;
  private String imageBaseUrl;

  @Override
  public void onResume() {
    super.onResume();

    AppUtils.trackScreen(getActivity(), screenName);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    /**
     * slider
     */
    slider = view.findViewById(R.id.home_slider);
    TextView textView = view.findViewById(R.id.home_features_description);
    final PagerIndicator pagerIndicator = view.findViewById(R.id.home_indicator);
    // Binds the layout's own PagerIndicator to the slider, so its dots follow the pages.
    slider.setCustomIndicator(pagerIndicator);

    // This order must match the case numbers in onPageSelected. Image 0 is anatomy, and so on up to 6, which is
    // the widget.
    ArrayList<String> features = new ArrayList<>();
    // imageBaseUrl is set in onAttach, which has to run before this method or every URL would start with
    // "null".
    features.add(String.format("%s%s", imageBaseUrl, "feature_anatomy.png"));
    features.add(String.format("%s%s", imageBaseUrl, "feature_exercise_videos.png"));
    features.add(String.format("%s%s", imageBaseUrl, "feature_exercise_report.png"));
    features.add(String.format("%s%s", imageBaseUrl, "feature_workout.png"));
    features.add(String.format("%s%s", imageBaseUrl, "feature_food_stuff.png"));
    features.add(String.format("%s%s", imageBaseUrl, "feature_diet.png"));
    features.add(String.format("%s%s", imageBaseUrl, "feature_widget.png"));

    // One DefaultSliderView per URL, added in list order, so a slide's position equals its index
    // in features.
    for (String image : features) {
      BaseSliderView sliderView = new DefaultSliderView(getContext());
      sliderView.image(image);
      slider.addSlider(sliderView);
    }

    slider.setPresetTransformer(SliderLayout.Transformer.Default);
    slider.setDuration(3500);

    // listen for page changes to update the feature description
    slider.addOnPageChangeListener(this);

    // Load the html for the text view
    String feature = getResources().getString(R.string.feature_anatomy);
    // Page 0's text is set up front, because onPageSelected has not run yet; Html.fromHtml turns
    // the string's markup into styled text.
    textView.setText(Html.fromHtml(feature));

  }

  @Override
  public void onPageSelected(int position) {
    // Uses the rootView and context saved in onCreateView. Positions outside 0 to 6 leave the text as it is.
    TextView textView = rootView.findViewById(R.id.home_features_description);

    // Example: moving to the fourth image gives position 3 and the workout description.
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

  /**
   * Only page selection matters here; scroll progress and scroll state are ignored.
   */
  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    app = ((MainApp) getActivity().getApplication());
    // Joined with no separator, and file names are appended straight on in onViewCreated, so the
    // configured strings must carry the slashes themselves.
    imageBaseUrl = String.format("%s%s", app.baseUrl, app.staticMobilePath);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.i(tag, "onCreate");

    // The instance, with imageBaseUrl, survives activity recreation, while the view, slider and
    // description are rebuilt each time.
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
    Log.i(tag, "onCreateView");

    AppUtils.trackScreen(getActivity(), screenName);

    /**
     * database
     */
    realm = Realm.getDefaultInstance();
    rootView = inflater.inflate(R.layout.fragment_home, container, false);
    // Saved for onPageSelected, which needs a context to read the description strings.
    context = getContext();

    final Button button = rootView.findViewById(R.id.home_btn);
    button.setOnClickListener(
        view -> {
          // The button disables itself before loading, so further taps on this view do nothing.
          button.setEnabled(false);
          final FragmentManager fm = getActivity().getSupportFragmentManager();
          // A RegisterMobileFragment already under its tag is reused instead of creating another.
          RegisterMobileFragment registerMobileFragment =
              (RegisterMobileFragment)
                  fm.findFragmentByTag("RegisterMobileFragment");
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
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Pairs with getDefaultInstance in onCreateView; without it, each rebuilt view would leave one
    // more Realm instance open.
    realm.close();
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Here the feedback item opens the about tabs, reusing any fragment tagged AboutFragment;
    // every item then goes on to the superclass.
    if (item.getItemId() == R.id.action_feedback) {
      final FragmentManager fm = getActivity().getSupportFragmentManager();
      AboutTabsFragment aboutFragment = (AboutTabsFragment) fm.findFragmentByTag("AboutFragment");
      if (aboutFragment == null) {
        aboutFragment = new AboutTabsFragment();
      }
      FragmentHelper.loadFragment(
              fm, aboutFragment, "AboutFragment", false);
    }

    return super.onOptionsItemSelected(item);
  }
}
