/*
 * Opens the charts screen for the tide view. Each click sets the shared intent's "station" extra
 * to readings[0] followed by ",tide" and starts it.
 */
package com.quatedor.solentmet;

import android.content.Intent;
import android.view.View;

class TideClickListener implements android.view.View.OnClickListener {
	
	final SMStationActivity activity;
	final Intent intent;
	
	TideClickListener(SMStationActivity stationActivity,Intent chartIntent) {
		activity = stationActivity;
		intent = chartIntent;
	}
	
	@Override
	public void onClick(View v) {
		intent.putExtra("station",activity.readings[0]+",tide");
		activity.startActivity(intent);
	}

}
