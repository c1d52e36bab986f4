/*
 * Writes each position chosen in the body fat spinner to the host fragment's bodyFatIndex;
 * clearing the selection leaves the previous index in place.
 */
package org.sellalix.app.ui.selector;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

class BodyFatSelectListener implements OnItemSelectedListener {

	final WidgetsFragment host;

	BodyFatSelectListener(WidgetsFragment fragment) {
		host = fragment;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		host.bodyFatIndex = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
