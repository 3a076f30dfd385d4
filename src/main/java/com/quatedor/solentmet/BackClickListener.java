/*
 * Closes the station screen: a click finishes the activity this listener was built with.
 */
package com.quatedor.solentmet;

import android.view.View;

class BackClickListener implements android.view.View.OnClickListener {

	final SMStationActivity activity;
	
	BackClickListener(SMStationActivity stationActivity) {
		activity = stationActivity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
