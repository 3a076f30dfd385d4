package com.quatedor.solentmet;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import com.twg.solentmet.R;

/**
 * Shows one station's latest readings and opens its chart screens; expects a "datastr" extra in
 * the starting intent.
 */
public class SMStationActivity extends android.support.v7.app.AppCompatActivity {
	
	/**
	 * Fields of the last data string split by showStationData. The chart button listeners read
	 * field 0 when clicked.
	 */
	String[] readings;
	
	// convert a wind speed in knots to Beaufort force
	private int beaufortForce(float windspeed) {		
		// Rounds to the nearest whole knot first, so 3.4 kn gives 3 (F1) and 3.5 kn gives 4 (F2).
		// Negative or missing (NaN) speeds give -1, and anything above 63 kn gives 12.
		int wspd = (windspeed < 0.0f || Float.isNaN(windspeed) ? -1 : (int)(windspeed + 0.5));
		if(wspd < 0)  return -1;
		if(wspd <= 1) return 0;
		if(wspd <= 3) return 1;
		if(wspd <= 6) return 2;
		if(wspd <= 10) return 3;
		if(wspd <= 16) return 4;
		if(wspd <= 21) return 5;
		if(wspd <= 27) return 6;
		if(wspd <= 33) return 7;
		if(wspd <= 40) return 8;
		if(wspd <= 47) return 9;
		if(wspd <= 55) return 10;
		if(wspd <= 63) return 11;
		return 12;
	}
	
	// convert the wind direction (in degrees 0-360) to a compass point
	private String compassPoint(float wdir) {
		// Sixteen sectors of 22.5°, each centred on its point. North wraps round zero, so negative
		// values and values of 348.75 or more also give "N"; "?" is reached only for NaN.
		if((wdir >= 348.75) || (wdir < 11.25)) return "N";
		if((wdir >= 11.25) && (wdir < 33.75)) return "NNE";
		if((wdir >= 33.75) && (wdir < 56.25)) return "NE";
		if((wdir >= 56.25) && (wdir < 78.75)) return "ENE";
		if((wdir >= 78.75) && (wdir < 101.25)) return "E";
		if((wdir >= 101.25) && (wdir < 123.75)) return "ESE";
		if((wdir >= 123.75) && (wdir < 146.25)) return "SE";
		if((wdir >= 146.25) && (wdir < 168.75)) return "SSE";
		if((wdir >= 168.75) && (wdir < 191.25)) return "S";
		if((wdir >= 191.25) && (wdir < 213.75)) return "SSW";
		if((wdir >= 213.75) && (wdir < 236.25)) return "SW";
		if((wdir >= 236.25) && (wdir < 258.75)) return "WSW";
		if((wdir >= 258.75) && (wdir < 281.25)) return "W";
		if((wdir >= 281.25) && (wdir < 303.75)) return "WNW";
		if((wdir >= 303.75) && (wdir < 326.25)) return "NW";
		if((wdir >= 326.25) && (wdir < 348.75)) return "NNW";
		return "?";
	}
	
	// extract status from comma seperated data string for display on screen
	private void showStationData(String datastr) {
		TextView name_tv = (TextView)findViewById(R.id.textViewName);
		TextView date_tv = (TextView)findViewById(R.id.textViewDateTime);
		TextView wind_tv = (TextView)findViewById(R.id.textViewWind);
		TextView tide_tv = (TextView)findViewById(R.id.textViewTide);
		TextView atmo_tv = (TextView)findViewById(R.id.textViewAtmospherics);
		TextView wave_tv = (TextView)findViewById(R.id.textViewWave);
		// Strings of 10 characters or fewer, or with fewer than 14 fields, leave every view
		// unchanged.
		readings = datastr.trim().split(",");
		if(datastr.length() > 10) {
			// Field order: 0 name, 1 date, 2 time, 3 mean speed, 4 gust, 5 direction, 6 tide
			// height, 7 to 9 wave, 10 air temp, 11 sea temp, 12 pressure.
			if(readings.length > 13) {
				// Fields 3 to 5 that don't parse as numbers show as force -1 and compass point "?".
				float wdir = SMMapsActivity.parseReading(readings[5]);
				float wspd = SMMapsActivity.parseReading(readings[3]);
				float wgst = SMMapsActivity.parseReading(readings[4]);
				int wforce = beaufortForce(wspd);
				int wgstf = beaufortForce(wgst);
				// display station name
				name_tv.setText(readings[0]);
				// display the date and time when the data was captured
				date_tv.setText("Updated: " + readings[1] + " " + readings[2]);
				// display the wind speed and direction
				wind_tv.setText("speed: mean " + readings[3] + " kn(F" + String.valueOf(wforce) +
					    ")\n              gust " + readings[4] + " kn(F" + String.valueOf(wgstf)+")\n" + 
					    "direction: " + readings[5] + "\u02da(" + compassPoint(wdir) + ")");
				// tide data
				tide_tv.setText("height: " + readings[6] + " m");
				// air and water temp and pressure
				String atmo = "air temp: " + readings[10] + " \u02daC\n"
						+   "pressure: " + readings[12] + " mb\n\n";
				// An empty field 11 leaves out the sea temperature line; the extra line breaks set
				// where it sits in the view.
				if(readings[11].length() > 0) atmo += "\n\n\n\n\nsea temp: " + readings[11] + " \u02daC";
				atmo_tv.setText(atmo);
				// wave data
				if(readings[0].equals("Chimet")) wave_tv.setText("mean " + readings[7] + " m     max " + readings[8] + " m\n" +
							 "period " + readings[9] + " s");
			}
		}			
	}
                   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smstation);
		Button back = (Button)findViewById(R.id.stationBackButton);
		// Must run before the listeners and the check below, since it fills readings.
		showStationData(getIntent().getExtras().getString("datastr"));
		back.setOnClickListener(new BackClickListener(SMStationActivity.this));
		Button windButton = (Button)findViewById(R.id.windButton);
		Button tideButton = (Button)findViewById(R.id.tideButton);
		Button atmoButton = (Button)findViewById(R.id.atmosphericsButton);
		Button waveButton = (Button)findViewById(R.id.waveButton);
		// One intent per button; each listener adds its own "station" extra at click time.
		Intent wi = new Intent(SMStationActivity.this,SMXchartsActivity.class);
		Intent ti = new Intent(SMStationActivity.this,SMXchartsActivity.class);
		Intent ai = new Intent(SMStationActivity.this,SMXchartsActivity.class);
		Intent waveIntent = new Intent(SMStationActivity.this,SMXchartsActivity.class);
		windButton.setOnClickListener(new WindClickListener(SMStationActivity.this,wi));
		tideButton.setOnClickListener(new TideClickListener(SMStationActivity.this,ti));
		atmoButton.setOnClickListener(new AtmosphericsClickListener(SMStationActivity.this,ai));
		// only enable the wave action button if the data relates to the Chimet station
		if(readings[0].equals("Chimet")) {
			// Only Chimet gets a listener. For other stations alpha 0 hides the button, but it
			// keeps its space in the layout.
			waveButton.setOnClickListener(new StationWaveClickListener(SMStationActivity.this,waveIntent));
			waveButton.setAlpha(1.0f);
		}
		else waveButton.setAlpha(0.0f);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_smstation, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
