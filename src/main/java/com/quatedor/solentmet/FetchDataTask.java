/*
 * Runs one step of a chained refresh. Each task fetches one URL off the UI thread; its result
 * handler then stores or saves the result, advances the maps activity's refreshMode (station 1 to
 * 4) and bitmapMode (0 for text data, 1 to 6 for charts), and starts the next task. Phase 0
 * collects the four stations' text data and refreshes the markers. Phases 1 to 6 save charts under
 * the windspd, winddir, tideht, waveht, temp and pressure file names that the charts screen loads.
 * Only one task of a chain is in flight at a time, because each task starts its successor from
 * onPostExecute.
 */
package com.quatedor.solentmet;

import android.os.AsyncTask;
import android.widget.TextView;

import com.twg.solentmet.R;

import java.io.IOException;

class FetchDataTask extends AsyncTask {

	/**
	 * Shared with every task in the chain: it holds the URLs, the fetched strings, lastBitmap and
	 * the two counters that each result handler reads and advances.
	 */
	final SMMapsActivity activity;	
	/**
	 * Looked up once when the task is built, and cleared after the last chart of a chain is saved.
	 */
	final TextView messageView;
	
	FetchDataTask(SMMapsActivity mapsActivity) {
		activity = mapsActivity;
		messageView = (TextView)activity.findViewById(R.id.textViewMessage);
	}

	/**
	 * Returns the fetched text, or "connection_error" after calling showNetworkError when fetchUrl
	 * throws an IOException; only params[0] is used.
	 */
	protected String fetchData(String... params) {
		String res = "";
		try {
			res = activity.fetchUrl(params[0]);
		} 
		catch (IOException e) {
			activity.showNetworkError();
			res = "connection_error";
		}
		return res;
	}
	
	/**
	 * Chooses its branch by bitmapMode and then refreshMode, so those counters must still describe
	 * the URL this task fetched when the result arrives.
	 */
	protected void onResult(String result) {
		// fetch data for markers first
		if(activity.bitmapMode == 0) {
			// Example: with bitmapMode 0 and refreshMode 2, the result is stored as cambermetData,
			// refreshMode becomes 3, and bramblemetUrl is fetched next.
			if(activity.refreshMode == 1) {
				// When noNetwork is set in the text phase, the result is dropped and neither
				// counter changes, so the chain stops at this step.
				if(!activity.noNetwork) {
					activity.chimetData = result;
					activity.refreshMode = 2;
					new FetchDataTask(activity).execute(new String[]{activity.cambermetUrl}); 
				}
			}
			else if(activity.refreshMode == 2) {
				if(!activity.noNetwork) {
					activity.cambermetData = result;
					activity.refreshMode = 3;
					new FetchDataTask(activity).execute(new String[]{activity.bramblemetUrl}); 
				}
			}
			else if(activity.refreshMode == 3) {
				if(!activity.noNetwork) {
					activity.bramblemetData = result;
					activity.refreshMode = 4;
					new FetchDataTask(activity).execute(new String[]{activity.sotonmetUrl}); 
				}
			}
			else {
				// The fourth station is done: the markers refresh from all four strings, and the
				// chart phase starts with Chimet's wind speed URL.
				if(!activity.noNetwork) {
					activity.sotonmetData = result;
					activity.refreshMarkers();
					activity.refreshMode = 1;
					activity.bitmapMode = 1;
					new FetchDataTask(activity).execute(new String[]{activity.chimetWindSpeedUrl}); 
				}
			}
		}
		// fetch data for bitmaps second
		else {
			// A chart fetch counts as successful only when the result is exactly "true"; anything
			// else, such as "connection_error", skips the save but still advances the counters.
			boolean status = result.equals("true");
			if(activity.bitmapMode == 1) {
				if(activity.refreshMode == 1) {
					if(status) activity.saveBitmap(activity.lastBitmap,"chimet_windspd.gif");
					activity.refreshMode = 2;
					// In the chart phases the counters advance even when noNetwork is set; only
					// the next fetch is skipped.
					if(!activity.noNetwork) new FetchDataTask(activity).execute(new String[]{activity.cambermetWindSpeedUrl}); 
				}
				else if(activity.refreshMode == 2) {
					if(status) activity.saveBitmap(activity.lastBitmap,"cammet_windspd.gif");
					activity.refreshMode = 3;
					if(!activity.noNetwork) new FetchDataTask(activity).execute(new String[]{activity.bramblemetWindSpeedUrl}); 
				}
				else if(activity.refreshMode == 3) {
					if(status) activity.saveBitmap(activity.lastBitmap,"bramet_windspd.gif");
					activity.refreshMode = 4;
					if(!activity.noNetwork) new FetchDataTask(activity).execute(new String[]{activity.sotonmetWindSpeedUrl}); 
				}
				else if(activity.refreshMode == 4) {
					if(status) activity.saveBitmap(activity.lastBitmap,"sotmet_windspd.gif");
					activity.refreshMode = 1;
					activity.bitmapMode = 2;
					if(!activity.noNetwork) new FetchDataTask(activity).execute(new String[]{activity.chimetWindDirUrl}); 
				}
			}
			else if(activity.bitmapMode == 2) {
				if(activity.refreshMode == 1) {
					if(status) activity.saveBitmap(activity.lastBitmap,"chimet_winddir.gif");
					activity.refreshMode = 2;
					if(!activity.noNetwork) new FetchDataTask(activity).execute(new String[]{activity.cambermetWindDirUrl}); 
				}
				else if(activity.refreshMode == 2) {
					if(status) activity.saveBitmap(activity.lastBitmap,"cammet_winddir.gif");
					activity.refreshMode = 3;
					if(!activity.noNetwork) new FetchDataTask(activity).execute(new String[]{activity.bramblemetWindDirUrl}); 
				}
				else if(activity.refreshMode == 3) {
					if(status) activity.saveBitmap(activity.lastBitmap,"bramet_winddir.gif");
					activity.refreshMode = 4;
					if(!activity.noNetwork) new FetchDataTask(activity).execute(new String[]{activity.sotonmetWindDirUrl}); 
				}
				else if(activity.refreshMode == 4) {
					if(status) activity.saveBitmap(activity.lastBitmap,"sotmet_winddir.gif");
					activity.refreshMode = 1;
					activity.bitmapMode = 3;
					if(!activity.noNetwork) new FetchDataTask(activity).execute(new String[]{activity.chimetWaterTempUrl}); 
				}
			}
			else if(activity.bitmapMode == 3) {
				if(activity.refreshMode == 1) {
					// Results of the WaterTemp URLs are saved under the tideht names, which the
					// charts screen loads for its tide view.
					if(status) activity.saveBitmap(activity.lastBitmap,"chimet_tideht.gif");
					activity.refreshMode = 2;
					if(!activity.noNetwork) new FetchDataTask(activity).execute(new String[]{activity.cambermetWaterTempUrl}); 
				}
				else if(activity.refreshMode == 2) {
					if(status) activity.saveBitmap(activity.lastBitmap,"cammet_tideht.gif");
					activity.refreshMode = 3;
					if(!activity.noNetwork) new FetchDataTask(activity).execute(new String[]{activity.bramblemetWaterTempUrl}); 
				}
				else if(activity.refreshMode == 3) {
					if(status) activity.saveBitmap(activity.lastBitmap,"bramet_tideht.gif");
					activity.refreshMode = 4;
					if(!activity.noNetwork) new FetchDataTask(activity).execute(new String[]{activity.sotonmetWaterTempUrl}); 
				}
				else if(activity.refreshMode == 4) {
					if(status) activity.saveBitmap(activity.lastBitmap,"sotmet_tideht.gif");
					activity.refreshMode = 1;
					activity.bitmapMode = 4;
					if(!activity.noNetwork) new FetchDataTask(activity).execute(new String[]{activity.chimetWaveHeightUrl}); 
				}
			}
			else if(activity.bitmapMode == 4) {
				// Only Chimet's chart is fetched in this phase, so refreshMode is left at 1 from
				// the end of phase 3, ready for phase 5.
				if(status) activity.saveBitmap(activity.lastBitmap,"chimet_waveht.gif");
				activity.bitmapMode = 5;
				if(!activity.noNetwork) new FetchDataTask(activity).execute(new String[]{activity.chimetAirTempUrl}); 
			}
			else if(activity.bitmapMode == 5) {
				if(activity.refreshMode == 1) {
					if(status) activity.saveBitmap(activity.lastBitmap,"chimet_temp.gif");
					activity.refreshMode = 2;
					if(!activity.noNetwork) new FetchDataTask(activity).execute(new String[]{activity.cambermetAirTempUrl}); 
				}
				else if(activity.refreshMode == 2) {
					if(status) activity.saveBitmap(activity.lastBitmap,"cammet_temp.gif");
					activity.refreshMode = 3;
					if(!activity.noNetwork) new FetchDataTask(activity).execute(new String[]{activity.bramblemetAirTempUrl}); 
				}
				else if(activity.refreshMode == 3) {
					if(status) activity.saveBitmap(activity.lastBitmap,"bramet_temp.gif");
					activity.refreshMode = 4;
					if(!activity.noNetwork) new FetchDataTask(activity).execute(new String[]{activity.sotonmetAirTempUrl}); 
				}
				else if(activity.refreshMode == 4) {
					if(status) activity.saveBitmap(activity.lastBitmap,"sotmet_temp.gif");
					activity.refreshMode = 1;
					activity.bitmapMode = 6;
					if(!activity.noNetwork) new FetchDataTask(activity).execute(new String[]{activity.chimetPressureUrl});
				}
			}
			else if(activity.bitmapMode == 6) {
				if(activity.refreshMode == 1) {
					if(status) activity.saveBitmap(activity.lastBitmap,"chimet_pressure.gif");
					activity.refreshMode = 2;
					if(!activity.noNetwork) new FetchDataTask(activity).execute(new String[]{activity.cambermetPressureUrl});
				}
				else if(activity.refreshMode == 2) {
					if(status) activity.saveBitmap(activity.lastBitmap,"cammet_pressure.gif");
					activity.refreshMode = 3;
					if(!activity.noNetwork) new FetchDataTask(activity).execute(new String[]{activity.bramblemetPressureUrl});
				}
				else if(activity.refreshMode == 3) {
					if(status) activity.saveBitmap(activity.lastBitmap,"bramet_pressure.gif");
					activity.refreshMode = 4;
					if(!activity.noNetwork) new FetchDataTask(activity).execute(new String[]{activity.sotonmetPressureUrl});
				}
				else if(activity.refreshMode == 4) {
					if(status) activity.saveBitmap(activity.lastBitmap,"sotmet_pressure.gif");
					activity.refreshMode = 1;
					// Last chart saved: both counters return to their start values, so the next
					// chain that ClockUpdateRunnable starts is read as text data again.
					activity.bitmapMode = 0;
					messageView.setText("");
				}
			}
			else activity.bitmapMode = 0;
		}
	}
	
	/**
	 * The cast works because execute is given a String[], which Java passes as the varargs array
	 * itself; a plain Object[] would fail the cast.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		return fetchData((String[])params);
	}

	/**
	 * Runs on the UI thread, so onResult can update messageView and start the next task in the
	 * chain.
	 */
	@Override
    protected void onPostExecute(Object result) {
    	onResult((String)result);
    }

}
