/*
 * Updates the maps screen clock and paces refreshes. Each run writes the date and time and
 * increments the activity's refreshSeconds. Once it passes 300, the counter resets to 1 and,
 * unless noNetwork is set, a FetchDataTask chain starts with chimetUrl.
 */
package com.quatedor.solentmet;

import java.util.Calendar;

class ClockUpdateRunnable implements Runnable {

	final ClockTask task;
	
	ClockUpdateRunnable(ClockTask clockTask) {
		task = clockTask;
	}
	
	@Override
	public void run() {
		String[] months = { "Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec" };
		Calendar c = Calendar.getInstance();
		int sec = c.get(Calendar.SECOND);
		int min = c.get(Calendar.MINUTE);
		// Fields are not zero-padded, so 9:05:07 is shown as "9:5:7".
		String time = "  "+c.get(Calendar.HOUR_OF_DAY)+":"+min+":"+sec;
		String date = c.get(Calendar.DAY_OF_MONTH)+" "+months[c.get(Calendar.MONTH)]+" "+c.get(Calendar.YEAR);
		task.dateView.setText(date);
		task.timeView.setText(time);
		task.activity.refreshSeconds++;
		if(task.activity.refreshSeconds > 300) {
			task.activity.refreshSeconds = 1;
			if(!task.activity.noNetwork) {
				task.msgView.setText("fetching data....");
				new FetchDataTask(task.activity).execute(new String[]{task.activity.chimetUrl});
			}
		}
	}
}
