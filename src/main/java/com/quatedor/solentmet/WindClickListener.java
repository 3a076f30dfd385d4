/*
 * Opens the charts screen for the wind view. Each click sets the shared intent's "station" extra
 * to readings[0] followed by ",wind" and starts it.
 */
package com.quatedor.solentmet;

import android.content.Intent;
import android.view.View;

class WindClickListener implements android.view.View.OnClickListener {
	
	final SMStationActivity activity;
	final Intent intent;
	
	WindClickListener(SMStationActivity stationActivity,Intent chartIntent) {
		activity = stationActivity;
		intent = chartIntent;
	}
	
	@Override
	public void onClick(View v) {
		intent.putExtra("station",activity.readings[0]+",wind");
		activity.startActivity(intent);
	}

}
