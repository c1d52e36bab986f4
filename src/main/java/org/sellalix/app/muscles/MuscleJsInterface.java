/*
 * Bridge for the muscle map page: when an area is tapped, it opens that area's exercise list on
 * the owning fragment's parent manager after a short delay.
 */
package org.sellalix.app.muscles;

import android.webkit.JavascriptInterface;

import androidx.fragment.app.FragmentManager;

import org.sellalix.app.ui.FragmentHelper;
import org.sellalix.app.exercise.ui.ExerciseListFragment;

public class MuscleJsInterface {

  final MusclesListFragment fragment;

  MuscleJsInterface(MusclesListFragment fragment) {
    this.fragment = fragment;
  }

  @JavascriptInterface
  public void areaClicked(final String area) {

    // drop any pending click and open the exercise list after a short delay
    fragment.handler.removeCallbacksAndMessages(null);
    fragment.pendingRunnable =
        () -> {
          final String tag;
          // With no workout phase, each area gets its own tag and cached list; with a phase, all
          // areas share one tag.
          if (fragment.workoutPhase == null) {
            tag = "ExerciseListFragment-" + area;
          } else {
            tag = "ExerciseListFragment-WorkoutPhase";
          }
          fragment.getChildFragmentManager();
          final FragmentManager fm = fragment.getParentFragmentManager();
          ExerciseListFragment fragmentByTag = (ExerciseListFragment) fm.findFragmentByTag(tag);

          if (fragmentByTag == null) {
            fragmentByTag = ExerciseListFragment.newInstance(area, fragment.workoutPhase);
          }

          FragmentHelper.loadFragment(fm, fragmentByTag, tag, false);
        };
    fragment.handler.postDelayed(fragment.pendingRunnable, 800);
  }
}
