/*
 * Timer task that does no view work on the timer thread. Each run posts a ClockUpdateRunnable,
 * which reads these views, to the maps activity's UI thread.
 */
package com.quatedor.solentmet;

import android.widget.TextView;

import java.util.TimerTask;

class ClockTask extends TimerTask {
	
	final SMMapsActivity activity;
	final TextView dateView;
	final TextView timeView;
	final TextView msgView;
	
	ClockTask(SMMapsActivity mapsActivity,TextView dv,TextView tv,TextView mv) {
		activity = mapsActivity;
		dateView = dv;
		timeView = tv;
		msgView = mv;
	}
	
	@Override
	public void run() {
		activity.runOnUiThread(new ClockUpdateRunnable(this));
	}

}
