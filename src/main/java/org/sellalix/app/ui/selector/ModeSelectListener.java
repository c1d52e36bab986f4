/*
 * Switches the host fragment's input form to match the calculation picked in the mode spinner.
 * Each selection stores the position in selectedCalculation, clears the shown result, then sets
 * the visibility of all twelve input rows and spinners so only that mode's fields show. Every case
 * sets every one of those views, so the outcome does not depend on which mode was shown before.
 * The listener writes straight into the fragment's fields, so those views must be assigned before
 * the spinner reports a selection.
 */
package org.sellalix.app.ui.selector;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

class ModeSelectListener implements OnItemSelectedListener {

	final WidgetsFragment host;

	ModeSelectListener(WidgetsFragment fragment) {
		host = fragment;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Stored even for a position outside 0 to 5, in which case the result is still cleared but
		// no case matches and every row keeps its current visibility.
		host.selectedCalculation = position;
		// Emptying the result keeps an answer from the previous mode from showing beside the new
		// mode's inputs.
		host.resultText.setText("");
		switch (position) {
		case 0:
			host.bodyWeightRl.setVisibility(View.VISIBLE);
			host.genderLl.setVisibility(View.VISIBLE);
			host.bodyFatSpinner.setVisibility(View.VISIBLE);
			host.activityLevelSpinner.setVisibility(View.VISIBLE);
			host.proteinGramsRl.setVisibility(View.GONE);
			host.fatPercentRl.setVisibility(View.GONE);

			host.weightRl.setVisibility(View.GONE);
			host.repeatRl.setVisibility(View.GONE);
			host.heightRl.setVisibility(View.GONE);
			host.ageRl.setVisibility(View.GONE);
			host.waistRl.setVisibility(View.GONE);
			host.hipRl.setVisibility(View.GONE);
			break;

		// Same visible fields as position 0, plus the protein grams and fat percent rows.
		case 1:
			host.bodyWeightRl.setVisibility(View.VISIBLE);
			host.genderLl.setVisibility(View.VISIBLE);
			host.bodyFatSpinner.setVisibility(View.VISIBLE);
			host.activityLevelSpinner.setVisibility(View.VISIBLE);
			host.proteinGramsRl.setVisibility(View.VISIBLE);
			host.fatPercentRl.setVisibility(View.VISIBLE);

			host.weightRl.setVisibility(View.GONE);
			host.repeatRl.setVisibility(View.GONE);
			host.heightRl.setVisibility(View.GONE);
			host.ageRl.setVisibility(View.GONE);
			host.waistRl.setVisibility(View.GONE);
			host.hipRl.setVisibility(View.GONE);
			break;
		// Only the weight and repeat rows remain, and every body, gender and spinner input is
		// hidden.
		case 2:
			host.weightRl.setVisibility(View.VISIBLE);
			host.repeatRl.setVisibility(View.VISIBLE);

			// Gone
			host.bodyWeightRl.setVisibility(View.GONE);
			host.genderLl.setVisibility(View.GONE);
			host.bodyFatSpinner.setVisibility(View.GONE);
			host.activityLevelSpinner.setVisibility(View.GONE);
			host.proteinGramsRl.setVisibility(View.GONE);
			host.fatPercentRl.setVisibility(View.GONE);
			host.heightRl.setVisibility(View.GONE);
			host.ageRl.setVisibility(View.GONE);
			host.waistRl.setVisibility(View.GONE);
			host.hipRl.setVisibility(View.GONE);
			break;
		case 3:
			host.bodyWeightRl.setVisibility(View.VISIBLE);
			host.heightRl.setVisibility(View.VISIBLE);

			host.repeatRl.setVisibility(View.GONE);
			host.weightRl.setVisibility(View.GONE);
			host.genderLl.setVisibility(View.GONE);
			host.bodyFatSpinner.setVisibility(View.GONE);
			host.activityLevelSpinner.setVisibility(View.GONE);
			host.proteinGramsRl.setVisibility(View.GONE);
			host.fatPercentRl.setVisibility(View.GONE);
			host.ageRl.setVisibility(View.GONE);
			host.waistRl.setVisibility(View.GONE);
			host.hipRl.setVisibility(View.GONE);
			break;
		// The age row is the single input here; the other eleven views are hidden.
		case 4:
			host.ageRl.setVisibility(View.VISIBLE);

			host.repeatRl.setVisibility(View.GONE);
			host.weightRl.setVisibility(View.GONE);
			host.genderLl.setVisibility(View.GONE);
			host.bodyFatSpinner.setVisibility(View.GONE);
			host.activityLevelSpinner.setVisibility(View.GONE);
			host.proteinGramsRl.setVisibility(View.GONE);
			host.fatPercentRl.setVisibility(View.GONE);
			host.bodyWeightRl.setVisibility(View.GONE);
			host.heightRl.setVisibility(View.GONE);
			host.waistRl.setVisibility(View.GONE);
			host.hipRl.setVisibility(View.GONE);
			break;
		// Shows the gender selector with the waist and hip rows, while the weight, height and age
		// inputs stay hidden.
		case 5:
			host.genderLl.setVisibility(View.VISIBLE);
			host.waistRl.setVisibility(View.VISIBLE);
			host.hipRl.setVisibility(View.VISIBLE);

			host.repeatRl.setVisibility(View.GONE);
			host.weightRl.setVisibility(View.GONE);
			host.bodyFatSpinner.setVisibility(View.GONE);
			host.activityLevelSpinner.setVisibility(View.GONE);
			host.proteinGramsRl.setVisibility(View.GONE);
			host.fatPercentRl.setVisibility(View.GONE);
			host.bodyWeightRl.setVisibility(View.GONE);
			host.heightRl.setVisibility(View.GONE);
			host.ageRl.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
