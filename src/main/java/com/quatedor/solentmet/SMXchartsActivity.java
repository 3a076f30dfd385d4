/*
 * Shows saved chart images for one station and one kind of data, both chosen by the "station"
 * extra, plus a rotating sponsor logo. onCreate splits the extra into a station name and a kind,
 * then loads the matching chart files into one or two image views. It then starts a Timer that
 * runs an ImageFadeTask every 50 ms using frameCount, logoIndex and nextSponsorLogo. onDestroy
 * cancels that timer.
 */
package com.quatedor.solentmet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.twg.solentmet.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.Timer;

public class SMXchartsActivity extends android.support.v7.app.AppCompatActivity {
	
	/**
	 * Package-visible, unlike logoIndex, and set to 39 in onCreate before the fade task is
	 * scheduled.
	 */
	int frameCount;
	/**
	 * Position in the station's logo cycle. It starts at 1, so the first nextSponsorLogo call
	 * moves it to 2; for Chimet that returns harbour_con.
	 */
	private int logoIndex;
	/**
	 * Created in onCreate and cancelled in onDestroy, so onCreate must have run before onDestroy.
	 */
	private Timer timer;
	
	// return a resource id for the next logo image to be displayed
	final int nextSponsorLogo(String station) {
		// Advances logoIndex and wraps it to 1 after the station's last logo: Chimet has 6,
		// Cambermet 5, Bramblemet 4 and any other name 3. Example: Bramblemet at 4 moves to 1 and
		// returns lifeboats.
		int res = 0;
		if(station.equals("Chimet")) {
			logoIndex++;
			if(logoIndex > 6) logoIndex = 1;
			if(logoIndex == 1) res = R.drawable.lifeboats;
			if(logoIndex == 2) res = R.drawable.harbour_con;
			if(logoIndex == 3) res = R.drawable.havant_bc;
			if(logoIndex == 4) res = R.drawable.hisc;
			if(logoIndex == 5) res = R.drawable.foch_logo;
			if(logoIndex == 6) res = R.drawable.harbour_fed;
		}
		else if(station.equals("Cambermet")) {
			logoIndex++;
			if(logoIndex > 5) logoIndex = 1;
			if(logoIndex == 1) res = R.drawable.lifeboats;
			if(logoIndex == 2) res = R.drawable.harbour_con;
			if(logoIndex == 3) res = R.drawable.havant_bc;
			if(logoIndex == 4) res = R.drawable.hisc;
			if(logoIndex == 5) res = R.drawable.harbour_fed;
		}
		else if(station.equals("Bramblemet")) {
			logoIndex++;
			if(logoIndex > 4) logoIndex = 1;
			if(logoIndex == 1) res = R.drawable.lifeboats;
			if(logoIndex == 2) res = R.drawable.abp_logo;
			if(logoIndex == 3) res = R.drawable.wood_doug;
			if(logoIndex == 4) res = R.drawable.scra_logo;
		}
		else {
			logoIndex++;
			if(logoIndex > 3) logoIndex = 1;
			if(logoIndex == 1) res = R.drawable.lifeboats;
			if(logoIndex == 2) res = R.drawable.abp_logo;
			if(logoIndex == 3) res = R.drawable.wood_doug;
		}
		return res;
	}

	/**
	 * Decodes a chart from the app's private files directory. It returns null when the file is
	 * missing or cannot be read, because every exception is caught, and setImageBitmap(null) then
	 * leaves that view empty.
	 */
	public Bitmap loadBitmap(String filename) {
		Bitmap bitmap = null;
		try {
			File chartLoad = getFileStreamPath(filename);
			FileInputStream in = new FileInputStream(chartLoad);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception ex) { }
		return bitmap;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smxcharts);
		Button back = (Button)findViewById(R.id.chartsBackButton);
		back.setOnClickListener(new FinishOnClickListener(SMXchartsActivity.this));
		TextView name_tv = (TextView)findViewById(R.id.textViewName);
		TextView details_tv = (TextView)findViewById(R.id.textViewDetails);
		ImageView sponsor_iv = (ImageView)findViewById(R.id.imageViewSponsor);
		ImageView graph1_iv = (ImageView)findViewById(R.id.imageViewGraph1);
		ImageView graph2_iv = (ImageView)findViewById(R.id.imageViewGraph2);
		// Expected form is "<station>,<kind>", as built by the station screen's chart listeners,
		// for example "Chimet,wind".
		String station_params = getIntent().getExtras().getString("station");
		// The extra must contain a comma, because params[1] is read next.
		String[] params = station_params.trim().split(",");
		name_tv.setText(params[0]);
		// load the images required for display
		if(params[1].equals("wind")) {
			details_tv.setText("wind details");
			if(params[0].equals("Chimet")) {
				graph1_iv.setImageBitmap(loadBitmap("chimet_windspd.gif"));
				graph2_iv.setImageBitmap(loadBitmap("chimet_winddir.gif"));
			}
			else if(params[0].equals("Cambermet")) {
				graph1_iv.setImageBitmap(loadBitmap("cammet_windspd.gif"));
				graph2_iv.setImageBitmap(loadBitmap("cammet_winddir.gif"));
			}
			else if(params[0].equals("Bramblemet")) {
				graph1_iv.setImageBitmap(loadBitmap("bramet_windspd.gif"));
				graph2_iv.setImageBitmap(loadBitmap("bramet_winddir.gif"));
			}
			else if(params[0].equals("Sotonmet")) {
				graph1_iv.setImageBitmap(loadBitmap("sotmet_windspd.gif"));
				graph2_iv.setImageBitmap(loadBitmap("sotmet_winddir.gif"));
			}	
		}
		else if(params[1].equals("tide")) {
			details_tv.setText("tide details");
			if(params[0].equals("Chimet")) {
				graph1_iv.setImageBitmap(loadBitmap("chimet_tideht.gif"));
			}
			else if(params[0].equals("Cambermet")) {
				graph1_iv.setImageBitmap(loadBitmap("cammet_tideht.gif"));
			}
			else if(params[0].equals("Bramblemet")) {
				graph1_iv.setImageBitmap(loadBitmap("bramet_tideht.gif"));
			}
			else if(params[0].equals("Sotonmet")) {
				graph1_iv.setImageBitmap(loadBitmap("sotmet_tideht.gif"));
			}	
		}
		else if(params[1].equals("wave")) {
			details_tv.setText("wave details");
			if(params[0].equals("Chimet")) {
				graph1_iv.setImageBitmap(loadBitmap("chimet_waveht.gif"));
			}
			else if(params[0].equals("Cambermet")) {
				graph1_iv.setImageBitmap(loadBitmap("cammet_waveht.gif"));
			}
			else if(params[0].equals("Bramblemet")) {
				graph1_iv.setImageBitmap(loadBitmap("bramet_waveht.gif"));
			}
			else if(params[0].equals("Sotonmet")) {
				graph1_iv.setImageBitmap(loadBitmap("sotmet_waveht.gif"));
			}	
		}
		else if(params[1].equals("atmo")) {
			// In the atmo view the first graph shows the temp chart and the second the pressure
			// chart.
			details_tv.setText("temperatures\nand pressure");
			if(params[0].equals("Chimet")) {
				graph1_iv.setImageBitmap(loadBitmap("chimet_temp.gif"));
				graph2_iv.setImageBitmap(loadBitmap("chimet_pressure.gif"));
			}
			else if(params[0].equals("Cambermet")) {
				graph1_iv.setImageBitmap(loadBitmap("cammet_temp.gif"));
				graph2_iv.setImageBitmap(loadBitmap("cammet_pressure.gif"));
			}
			else if(params[0].equals("Bramblemet")) {
				graph1_iv.setImageBitmap(loadBitmap("bramet_temp.gif"));
				graph2_iv.setImageBitmap(loadBitmap("bramet_pressure.gif"));
			}
			else if(params[0].equals("Sotonmet")) {
				graph1_iv.setImageBitmap(loadBitmap("sotmet_temp.gif"));
				graph2_iv.setImageBitmap(loadBitmap("sotmet_pressure.gif"));
			}	
		}
		// set up initial parameters for changing sponsors
		timer = new Timer();
		frameCount = 39;
		logoIndex = 1;
		ImageFadeTask imageFadeTask = new ImageFadeTask(SMXchartsActivity.this,sponsor_iv,params);
		// Zero delay, then a fixed rate of 50 ms, on the timer's own thread rather than the UI
		// thread.
		timer.scheduleAtFixedRate(imageFadeTask,0,50);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops later runs; otherwise the timer thread would keep running the task
		// after the activity is destroyed.
		timer.cancel();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_smxcharts, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action taken.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
}
