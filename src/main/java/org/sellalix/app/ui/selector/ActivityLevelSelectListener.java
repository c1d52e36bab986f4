/*
 * Copies each position picked in the activity level spinner into the host fragment's
 * activityIndex; onNothingSelected does nothing, so the last index is kept.
 */
package org.sellalix.app.ui.selector;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

class ActivityLevelSelectListener implements OnItemSelectedListener {

	final WidgetsFragment host;

	ActivityLevelSelectListener(WidgetsFragment fragment) {
		host = fragment;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		host.activityIndex = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
