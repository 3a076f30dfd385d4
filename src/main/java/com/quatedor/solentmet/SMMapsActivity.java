/*
 * Shows four coastal weather stations on a Google map, each as an arrow or circle marker with a
 * Beaufort force overlay, and keeps a one-second clock task running. onCreate assembles every
 * station URL from shared pieces, gets the map, places placeholder markers and schedules a
 * ClockTask that is given the activity and its date, time and message views. fetchUrl either
 * returns up to 500 characters of text or decodes a bitmap into lastBitmap, depending on
 * bitmapMode. refreshMarkers splits the comma-separated chimetData, cambermetData, bramblemetData
 * and sotonmetData strings and redraws all markers. initUrlParts must run before the build*Urls
 * methods, and the layout must be set before anything writes to the message view.
 */
package com.quatedor.solentmet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.twg.solentmet.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Most state is package-visible so that the listeners and timer task built in onCreate can share
 * it through the activity reference they receive.
 */
public class SMMapsActivity extends FragmentActivity {

	/**
	 * Fixed marker positions, used both for the placeholder markers and for the markers redrawn on
	 * each refresh.
	 */
	private LatLng chimetPosition = new LatLng(50.76707, -0.93967);
	private LatLng cambermetPosition = new LatLng(50.79785, -0.901042);
	private LatLng bramblemetPosition = new LatLng(50.7791389, -1.284142);
	private LatLng sotonmetPosition = new LatLng(50.886008, -1.3963);
	/**
	 * Raw comma-separated station readings. refreshMarkers reads field 0 as day and month name,
	 * field 1 as h:mm plus am or pm, field 2 as wind speed in knots, field 3 as gust in knots and
	 * field 4 as direction in degrees.
	 */
	String chimetData;
	String cambermetData;
	String bramblemetData;
	String sotonmetData;
	/**
	 * Countdown start, set to 300 in onCreate and to 299 in onResume; refreshMode is set to 1 in
	 * both.
	 */
	int refreshSeconds;
	int refreshMode;
	/**
	 * 0 makes fetchUrl return text; any other value makes it decode a bitmap into lastBitmap and
	 * return "true" or "false".
	 */
	int bitmapMode;
	/**
	 * Set by showNetworkError and cleared in onCreate and onResume when isNetworkAvailable finds
	 * an active network.
	 */
	boolean noNetwork;
	/**
	 * Filled by the build*Urls methods; only Chimet has a wave height chart URL.
	 */
	String chimetWindSpeedUrl;
	String chimetWindDirUrl;
	String chimetWaterTempUrl;
	String chimetAirTempUrl;
	String chimetPressureUrl;
	String chimetWaveHeightUrl;
	String chimetUrl;
	String cambermetWindSpeedUrl;
	String cambermetWindDirUrl;
	String cambermetWaterTempUrl;
	String cambermetAirTempUrl;
	String cambermetPressureUrl;
	String cambermetUrl;
	String bramblemetWindSpeedUrl;
	String bramblemetWindDirUrl;
	String bramblemetWaterTempUrl;
	String bramblemetAirTempUrl;
	String bramblemetPressureUrl;
	String bramblemetUrl;
	String sotonmetWindSpeedUrl;
	String sotonmetWindDirUrl;
	String sotonmetWaterTempUrl;
	String sotonmetAirTempUrl;
	String sotonmetPressureUrl;
	String sotonmetUrl;
	/**
	 * Result of the last bitmap decode in fetchUrl, null when decoding failed.
	 */
	Bitmap lastBitmap;
	/**
	 * Null until setupMap obtains it; refreshMarkers does nothing while it is null.
	 */
	GoogleMap map;
	/**
	 * Created in onCreate and cancelled in onDestroy.
	 */
	private Timer timer;
	LatLng mapCenter;
	/**
	 * Shared URL pieces set by initUrlParts and read by every build*Urls method.
	 */
	private String urlScheme;
	private String urlDomain;
	private String urlCsgPath;
	private String urlChartsPath;
	private String urlHtmlExtension;
	private String urlGifExtension;
	
	// An empty or non-numeric reading gives NaN, which the Beaufort conversions turn into -1 and
	// the compass conversions into "?".
	static float parseReading(String field)
	{
		try
		{
			return Float.parseFloat(field);
		}
		catch(NumberFormatException e)
		{
			return Float.NaN;
		}
	}

	// convert the given wind speed in knots to its equivalent Beaufort Scale force (0..12, or -1 for a negative or missing speed):
    private int windToBeaufort(float windspkt)
    {
    	int windsp;
    	int bfScale;

    	// mostly need to work with int wind speeds but can conveniently retain data if it's < 0
    	// otherwise convert to int with rounding to closest
    	if(windspkt < 0 || Float.isNaN(windspkt))
    		windsp = -1;
    	else
        	windsp = (int)(windspkt + 0.5);
    	
    	// Band upper bounds are inclusive whole knots: 3.4 kn rounds to 3 (F1) and 3.5 kn rounds
    	// to 4 (F2). Anything over 63 kn is 12.
    	if(windsp < 0)
    		bfScale = -1;
    	else if(windsp <= 1)
    		bfScale = 0;
    	else if(windsp <= 3)
    		bfScale = 1;
    	else if(windsp <= 6)
    		bfScale = 2;
    	else if(windsp <= 10)
    		bfScale = 3;
    	else if(windsp <= 16)
    		bfScale = 4;
    	else if(windsp <= 21)
    		bfScale = 5;
    	else if(windsp <= 27)
    		bfScale = 6;
    	else if(windsp <= 33)
    		bfScale = 7;
    	else if(windsp <= 40)
    		bfScale = 8;
    	else if(windsp <= 47)
    		bfScale = 9;
    	else if(windsp <= 55)
    		bfScale = 10;
    	else if(windsp <= 63)
    		bfScale = 11;
    	else
    		bfScale = 12;
    	
    	// Worked values: 16.4 kn rounds to 16 and gives F4, while 16.5 kn rounds to 17 and gives
    	// F5.
    	return bfScale;
    }
    
    private int getForceDrawable(int bf)
    {
    	// Any value outside 0..12, including the -1 for a missing speed, keeps the forcex
    	// drawable.
    	int dr = R.drawable.forcex;
    	switch(bf)
    	{
    		case 0: dr = R.drawable.force0; break;
    		case 1: dr = R.drawable.force1; break;
    		case 2: dr = R.drawable.force2; break;
    		case 3: dr = R.drawable.force3; break;
    		case 4: dr = R.drawable.force4; break;
    		case 5: dr = R.drawable.force5; break;
    		case 6: dr = R.drawable.force6; break;
    		case 7: dr = R.drawable.force7; break;
    		case 8: dr = R.drawable.force8; break;
    		case 9: dr = R.drawable.force9; break;
    		case 10: dr = R.drawable.force10; break;
    		case 11: dr = R.drawable.force11; break;
    		case 12: dr = R.drawable.force12; break;
    	}
    	return dr;
    }
    
    // check if the reported date time is no more than 70 minutes old
    private Boolean isDataFresh(String dmy, String hms)
    {
    	// Used only to report format errors, so the layout must already be set.
    	TextView t = (TextView)findViewById(R.id.textViewMessage);
    	Date now = new Date();
    	Boolean fresh;
    	Date dataTime;
    	long diffSeconds;
    	// The station time carries no year, so the current year is assumed.
    	int year = Calendar.getInstance().get(Calendar.YEAR);
    	String dateTimeStr = dmy + " " + hms;
    	
    	// need to convert to a date and add current year
    	String[] dateTime = dateTimeStr.trim().split(" ");
    	// Expects exactly four tokens: day, full month name, h:mm and am or pm. Any other count is
    	// reported and treated as stale.
    	if(dateTime.length == 4)
    	{
        	int day = Integer.parseInt(dateTime[0]);
    		// Unknown month names give 0 from monthNumber.
    		int month = monthNumber(dateTime[1]);
    		String[] hourMinute = dateTime[2].trim().split(":");
    		int hour = Integer.parseInt(hourMinute[0]);
    		int minute = Integer.parseInt(hourMinute[1]);
    		
    		// need to add 12 to hours if ends with "pm"
    		if(hour > 0 && hour < 12 && dateTime[3].equals("pm"))
				hour += 12;
			else if(hour == 12 && dateTime[3].equals("am"))
				hour = 0;
    			
        	// For 3:05 pm the hour becomes 15 and the minute 5; the single-letter pattern fields
        	// accept values with no leading zero.
        	String numericDateTimeStr = day + "/" + month + "/" + year + " " + hour + ":" + minute;

        	DateFormat format = new SimpleDateFormat("d/M/yyyy H:m", Locale.UK);
    		try
    		{
    			dataTime = format.parse(numericDateTimeStr);
            	// A reading stamped ahead of the device clock gives a negative difference and so
            	// counts as fresh.
            	diffSeconds = (now.getTime() - dataTime.getTime()) / 1000;
            	// 70mins*60secs = 4200secs
            	if(diffSeconds <= 4200)
                	fresh = true;
            	else
            	{
                	fresh = false;
            	}
        	}
    		catch(Exception e)
    		{
    			// Both failure paths leave the text in the message view and return false, which
    			// draws the stale marker.
    			t.setText("date-time parse error: " + numericDateTimeStr);
              	fresh = false;
    		}
    	}
    	else
    	{
    		t.setText("date-time string error: " + dateTimeStr);
    		fresh = false;
    	}

    	return fresh;
    }
    
    private String readStream(InputStream stream, int len) {
		Reader reader;
		char[] buffer = null;
		try
		{
			reader = new InputStreamReader(stream, "UTF-8");
			buffer = new char[len];
			reader.read(buffer);
			return new String(buffer);
		}
		catch(IOException e)
		{
			showNetworkError();
			return "";
		}
    }
	
    /**
     * Splits the circle into 16 sectors, each 22.5 degrees wide and centred on its point. For
     * example, 100 gives E (78.75 to 101.25) and 101.25 gives ESE. Values of 360 or more fall in N
     * through the first test, and so do negative values.
     */
    private String toCompassPoint(float degrees)
    {
		// N covers 348.75..360 and 0..11.25:
		if(degrees >= 348.75f || degrees < 11.25f)
			return "N";
		else if(degrees >= 11.25f && degrees < 33.75f)
			return "NNE";
		else if(degrees >= 33.75f && degrees < 56.25f)
			return "NE";
		else if(degrees >= 56.25f && degrees < 78.75f)
			return "ENE";
		else if(degrees >= 78.75f && degrees < 101.25f)
			return "E";
		else if(degrees >= 101.25f && degrees < 123.75f)
			return "ESE";
		else if(degrees >= 123.75f && degrees < 146.25f)
			return "SE";
		else if(degrees >= 146.25f && degrees < 168.75f)
			return "SSE";
		else if(degrees >= 168.75f && degrees < 191.25f)
			return "S";
		else if(degrees >= 191.25f && degrees < 213.75f)
			return "SSW";
		else if(degrees >= 213.75f && degrees < 236.25f)
			return "SW";
		else if(degrees >= 236.25f && degrees < 258.75f)
			return "WSW";
		else if(degrees >= 258.75f && degrees < 281.25f)
			return "W";
		else if(degrees >= 281.25f && degrees < 303.75f)
			return "WNW";
    	else if(degrees >= 303.75f && degrees < 326.25f)
            return "NW";
    	else if(degrees >= 326.25f && degrees < 348.75f)
            return "NNW";
		// Reached only by NaN, which fails every comparison above; every other value is caught by
		// one of the contiguous ranges.
		return "?";
    }
    
    /**
     * Maps 1..26 to one character each and anything else to ""; the URL builders assemble their
     * strings from these lookups.
     */
    private String codeToChar(int code)
    {
    	String ch;
		switch(code)
		{
		  case  1: ch = "t"; break;
		  case  2: ch = "h"; break;
		  case  3: ch = "e"; break;
		  case  4: ch = "q"; break;
		  case  5: ch = "u"; break;
		  case  6: ch = "i"; break;
		  case  7: ch = "c"; break;
		  case  8: ch = "k"; break;
		  case  9: ch = "b"; break;
		  case 10: ch = "r"; break;
		  case 11: ch = "o"; break;
		  case 12: ch = "w"; break;
		  case 13: ch = "n"; break;
		  case 14: ch = "f"; break;
		  case 15: ch = ":"; break;
		  case 16: ch = "j"; break;
		  case 17: ch = "m"; break;
		  case 18: ch = "p"; break;
		  case 19: ch = "s"; break;
		  case 20: ch = "v"; break;
		  case 21: ch = "l"; break;
		  case 22: ch = "a"; break;
		  case 23: ch = "/"; break;
		  case 24: ch = "."; break;
		  case 25: ch = "d"; break;
		  case 26: ch = "g"; break;
		  default: ch = "";  break;
		}
		return ch;
 	}
	
	/**
	 * openStream has already shown the network error when it returns null, so the IOException
	 * thrown here only stops the fetch. The finally block closes the stream on both the text and
	 * the bitmap path, including when decoding or reading fails.
	 */
	String fetchUrl(String url) throws IOException {
		InputStream is = null;
		String str = "";
		try {
			// Open up a connection
			is = openStream(url);
			if(is == null) throw new IOException("no stream from " + url);

			// Text mode keeps at most the first 500 characters of the response.
			if(bitmapMode == 0)
			{
				// Convert the InputStream into a string;
				// won't convert more than 500 chars
				str = readStream(is, 500);
			}
			else
			{
				Bitmap b = BitmapFactory.decodeStream(is);
				// Stored even when null, so a failed decode clears the previous bitmap.
				lastBitmap = b;
				if(b != null)
				{
					str = "true";
				}
				else
				{
					str = "false";
				}
			}
		} finally {
			// close the stream to free up resources
			if (is != null)
				is.close();
		}

		return str;
	}
	
	/**
	 * Issues a GET with a 30 second connect timeout and a 20 second read timeout. Any IOException,
	 * including an HTTP error status raised by getInputStream, shows the network error and returns
	 * null.
	 */
	private InputStream openStream(String strUrl) {
		InputStream is;
		try {
			URL url = new URL(strUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(20 * 1000 /* milliseconds */);
			conn.setConnectTimeout(30 * 1000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Initiate the connection
			conn.connect();
			is = conn.getInputStream();
		} catch (IOException e) {
			showNetworkError();
			is = null;
		}

		return is;
	}
	
    /**
     * Matches full English month names, case-sensitively; anything else gives 0.
     */
    private int monthNumber(String monthName)
    {
    	int month;

    	if(monthName.equals("January"))
    		month = 1;
    	else if(monthName.equals("February"))
    		month = 2;
    	else if(monthName.equals("March"))
    		month = 3;
    	else if(monthName.equals("April"))
    		month = 4;
    	else if(monthName.equals("May"))
    		month = 5;
    	else if(monthName.equals("June"))
    		month = 6;
    	else if(monthName.equals("July"))
    		month = 7;
    	else if(monthName.equals("August"))
    		month = 8;
    	else if(monthName.equals("September"))
    		month = 9;
    	else if(monthName.equals("October"))
    		month = 10;
    	else if(monthName.equals("November"))
    		month = 11;
    	else if(monthName.equals("December"))
    		month = 12;
    	else
    		month = 0;

    	return month;
    }
    
    /**
     * Fetches the map only once it is still null, so the placeholder markers are added a single
     * time. If getMap gives null, the field stays null and a later call can try again.
     */
    private void setupMap()
    {
		// Get the map, create it if necessary
		if (map == null)
		{
			map = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			// set up the markers the first time the map is obtained
			if(map != null)
			{
				addStationMarkers();
			}
		}
    }
    
    /**
     * Adds station markers to the map
     */
    private void addStationMarkers() {
    	// centre of the map:
    	mapCenter = new LatLng(50.75, -1.2);
    	// Centres the map on a fixed point between the stations at zoom 9.5.
    	map.moveCamera(CameraUpdateFactory.newLatLngZoom(mapCenter,9.5f));
    	
    	// Each station gets two markers at the same spot, both centre-anchored so they stack: a
    	// titled wind circle that opens an info window, and an untitled force overlay that starts
    	// as forceq.
    	map.addMarker(new MarkerOptions()
    	.position(chimetPosition)
    	.title("Chimet")
    	.snippet("no data available")
    	.icon(BitmapDescriptorFactory.fromResource(R.drawable.windcircle))
    	.anchor(0.5f,0.5f)
    	.infoWindowAnchor(0.5f,0.5f));
    	// initialise force drawable with not available:
    	map.addMarker(new MarkerOptions()
    	.position(chimetPosition)
    	.icon(BitmapDescriptorFactory.fromResource(R.drawable.forceq))
    	.anchor(0.5f,0.5f));

    	map.addMarker(new MarkerOptions()
    	.position(cambermetPosition)
    	.title("Cambermet")
    	.snippet("no data available")
    	.icon(BitmapDescriptorFactory.fromResource(R.drawable.windcircle))
    	.anchor(0.5f,0.5f)
    	.infoWindowAnchor(0.5f,0.5f));
    	map.addMarker(new MarkerOptions()
    	.position(cambermetPosition)
    	.icon(BitmapDescriptorFactory.fromResource(R.drawable.forceq))
    	.anchor(0.5f,0.5f));

    	map.addMarker(new MarkerOptions()
    	.position(bramblemetPosition)
    	.title("Bramblemet")
    	.snippet("no data available")
    	.icon(BitmapDescriptorFactory.fromResource(R.drawable.windcircle))
    	.anchor(0.5f,0.5f)
    	.infoWindowAnchor(0.5f,0.5f));
    	map.addMarker(new MarkerOptions()
    	.position(bramblemetPosition)
    	.icon(BitmapDescriptorFactory.fromResource(R.drawable.forceq))
    	.anchor(0.5f,0.5f));

    	map.addMarker(new MarkerOptions()
    	.position(sotonmetPosition)
    	.title("Sotonmet")
    	.snippet("no data available")
    	.icon(BitmapDescriptorFactory.fromResource(R.drawable.windcircle))
    	.anchor(0.5f,0.5f)
    	.infoWindowAnchor(0.5f,0.5f));
    	map.addMarker(new MarkerOptions()
    	.position(sotonmetPosition)
    	.icon(BitmapDescriptorFactory.fromResource(R.drawable.forceq))
    	.anchor(0.5f,0.5f));
    }
    
    // refreshes the map markers
    final void refreshMarkers()
    {
		// map.clear() removes every marker, including the placeholders, so each branch below must
		// add both of a station's markers again. A station whose data has 8 fields or fewer gets
		// no marker at all after a refresh.
		if(map == null) return;
		map.clear();
		String[] observation;

    	// Chimet:
		observation = chimetData.trim().split(",");
		// Chimet's twelfth field, or "" when it has fewer fields, is carried into the rebuilt
		// Cambermet data when Cambermet's own is missing.
		String chimetPressure = (observation.length > 11 ? observation[11] : "");
		// At least 9 fields are required, although only fields 0 to 4 are read here.
		if(observation.length > 8)
		{
			if(isDataFresh(observation[0], observation[1]))
			{
				// Worked snippet: direction 225.7, speed 12.4 and gust 18.6 give "225˚(SW)
				// 12kn(F4) gust: 19kn(F5)". Speeds are rounded to whole knots and the direction is
				// truncated.
				float wd = parseReading(observation[4]);
				float wskt = parseReading(observation[2]);
				int beaufort = windToBeaufort(wskt);
				float wgustkt = parseReading(observation[3]);
				int gustbf = windToBeaufort(wgustkt);
		    	// rotate arrow to wd, set anchor centre middle and set message details:
		    	map.addMarker(new MarkerOptions()
		    	.position(chimetPosition)
		    	.title("Chimet")
		    	.snippet(String.valueOf((int)wd) + "\u02da(" + toCompassPoint(wd) + ") " + String.valueOf((int)(wskt+0.5)) + "kn(F" + String.valueOf(beaufort) + ") gust: " + String.valueOf((int)(wgustkt+0.5)) + "kn(F" + String.valueOf(gustbf) + ")")
		    	.icon(BitmapDescriptorFactory.fromResource(R.drawable.windvector))
		    	.anchor(0.5f,0.5f)
		    	.infoWindowAnchor(0.5f,0.5f)
		    	.rotation(wd));
				// The overlay shows the sustained-wind force, not the gust force; a missing speed
				// gives -1 and so the forcex drawable.
				map.addMarker(new MarkerOptions()
		    	.position(chimetPosition)
		    	.icon(BitmapDescriptorFactory.fromResource(getForceDrawable(beaufort)))
		    	.anchor(0.5f,0.5f));
			}
			else
			{
		    	// Reached when the reading is more than 70 minutes old or its time could not be
		    	// parsed.
		    	map.addMarker(new MarkerOptions()
		    	.position(chimetPosition)
		    	.title("Chimet")
		    	.snippet("data > 1hr old")
		    	.icon(BitmapDescriptorFactory.fromResource(R.drawable.windcircle))
		    	.anchor(0.5f,0.5f)
		    	.infoWindowAnchor(0.5f,0.5f));
				map.addMarker(new MarkerOptions()
		    	.position(chimetPosition)
		    	.icon(BitmapDescriptorFactory.fromResource(R.drawable.forcex))
		    	.anchor(0.5f,0.5f));
			}
		}

		// Cambermet:
		String[] cambermet;
		// The markers below use this array, so the rebuild only changes what later readers of
		// cambermetData see. With 11 fields, Chimet's twelfth becomes Cambermet's; when Chimet has
		// fewer, the twelfth field is left empty. Fields past the twelfth are dropped, and the
		// rebuilt string always ends with ",\n".
		cambermet = cambermetData.trim().split(",");
		// rebuild the Cambermet data from its first 12 fields, with Chimet's 12th when it has 11
		if(cambermet.length > 10)
			cambermetData = cambermet[0] + "," + cambermet[1] + "," + cambermet[2] + "," + cambermet[3] + "," + cambermet[4] + "," + cambermet[5] + "," + cambermet[6] + "," + cambermet[7] + "," + cambermet[8] + "," + cambermet[9] + "," + cambermet[10] + "," + (cambermet.length > 11 ? cambermet[11] : chimetPressure) + ",\n"; 
		if(cambermet.length > 8)
		{
			if(isDataFresh(cambermet[0], cambermet[1]))
			{
				float wd = parseReading(cambermet[4]);
				float wskt = parseReading(cambermet[2]);
				int beaufort = windToBeaufort(wskt);
				float wgustkt = parseReading(cambermet[3]);
				int gustbf = windToBeaufort(wgustkt);
		    	// rotate arrow to wd, set anchor centre middle:
		    	map.addMarker(new MarkerOptions()
		    	.position(cambermetPosition)
		    	.title("Cambermet")
		    	.snippet(String.valueOf((int)wd) + "\u02da(" + toCompassPoint(wd) + ") " + String.valueOf((int)(wskt+0.5)) + "kn(F" + String.valueOf(beaufort) + ") gust: " + String.valueOf((int)(wgustkt+0.5)) + "kn(F" + String.valueOf(gustbf) + ")")
		    	.icon(BitmapDescriptorFactory.fromResource(R.drawable.windvector))
		    	.anchor(0.5f,0.5f)
		    	.infoWindowAnchor(0.5f,0.5f)
		    	.rotation(wd));
				map.addMarker(new MarkerOptions()
		    	.position(cambermetPosition)
		    	.icon(BitmapDescriptorFactory.fromResource(getForceDrawable(beaufort)))
		    	.anchor(0.5f,0.5f));
			}
			else
			{
		    	map.addMarker(new MarkerOptions()
		    	.position(cambermetPosition)
		    	.title("Cambermet")
		    	.snippet("data > 1hr old")
		    	.icon(BitmapDescriptorFactory.fromResource(R.drawable.windcircle))
		    	.anchor(0.5f,0.5f)
		    	.infoWindowAnchor(0.5f,0.5f));
				map.addMarker(new MarkerOptions()
		    	.position(cambermetPosition)
		    	.icon(BitmapDescriptorFactory.fromResource(R.drawable.forcex))
		    	.anchor(0.5f,0.5f));
			}
		}

		// Bramblemet:
		observation = bramblemetData.trim().split(",");
		// Bramblemet repeats the Chimet steps, with no rebuilding of its data.
		if(observation.length > 8)
		{
			if(isDataFresh(observation[0], observation[1]))
			{
				float wd = parseReading(observation[4]);
				float wskt = parseReading(observation[2]);
				int beaufort = windToBeaufort(wskt);
				float wgustkt = parseReading(observation[3]);
				int gustbf = windToBeaufort(wgustkt);
		    	// rotate arrow to wd, set anchor centre middle:
		    	map.addMarker(new MarkerOptions()
		    	.position(bramblemetPosition)
		    	.title("Bramblemet")
		    	.snippet(String.valueOf((int)wd) + "\u02da(" + toCompassPoint(wd) + ") " + String.valueOf((int)(wskt+0.5)) + "kn(F" + String.valueOf(beaufort) + ") gust: " + String.valueOf((int)(wgustkt+0.5)) + "kn(F" + String.valueOf(gustbf) + ")")
		    	.icon(BitmapDescriptorFactory.fromResource(R.drawable.windvector))
		    	.anchor(0.5f,0.5f)
		    	.infoWindowAnchor(0.5f,0.5f)
		    	.rotation(wd));
				map.addMarker(new MarkerOptions()
		    	.position(bramblemetPosition)
		    	.icon(BitmapDescriptorFactory.fromResource(getForceDrawable(beaufort)))
		    	.anchor(0.5f,0.5f));
			}
			else
			{
		    	map.addMarker(new MarkerOptions()
		    	.position(bramblemetPosition)
		    	.title("Bramblemet")
		    	.snippet("data > 1hr old")
		    	.icon(BitmapDescriptorFactory.fromResource(R.drawable.windcircle))
		    	.anchor(0.5f,0.5f)
		    	.infoWindowAnchor(0.5f,0.5f));
				map.addMarker(new MarkerOptions()
		    	.position(bramblemetPosition)
		    	.icon(BitmapDescriptorFactory.fromResource(R.drawable.forcex))
		    	.anchor(0.5f,0.5f));
			}
		}

		// Sotonmet:
		observation = sotonmetData.trim().split(",");
		// Sotonmet repeats the same steps, with no rebuilding of its data.
		if(observation.length > 8)
		{
			if(isDataFresh(observation[0], observation[1]))
			{
				float wd = parseReading(observation[4]);
				float wskt = parseReading(observation[2]);
				int beaufort = windToBeaufort(wskt);
				float wgustkt = parseReading(observation[3]);
				int gustbf = windToBeaufort(wgustkt);
		    	// rotate arrow to wd, set anchor centre middle:
		    	map.addMarker(new MarkerOptions()
		    	.position(sotonmetPosition)
		    	.title("Sotonmet")
		    	.snippet(String.valueOf((int)wd) + "\u02da(" + toCompassPoint(wd) + ") " + String.valueOf((int)(wskt+0.5)) + "kn(F" + String.valueOf(beaufort) + ") gust: " + String.valueOf((int)(wgustkt+0.5)) + "kn(F" + String.valueOf(gustbf) + ")")
		    	.icon(BitmapDescriptorFactory.fromResource(R.drawable.windvector))
		    	.anchor(0.5f,0.5f)
		    	.infoWindowAnchor(0.5f,0.5f)
		    	.rotation(wd));
				map.addMarker(new MarkerOptions()
		    	.position(sotonmetPosition)
		    	.icon(BitmapDescriptorFactory.fromResource(getForceDrawable(beaufort)))
		    	.anchor(0.5f,0.5f));
			}
			else
			{
		    	map.addMarker(new MarkerOptions()
		    	.position(sotonmetPosition)
		    	.title("Sotonmet")
		    	.snippet("data > 1hr old")
		    	.icon(BitmapDescriptorFactory.fromResource(R.drawable.windcircle))
		    	.anchor(0.5f,0.5f)
		    	.infoWindowAnchor(0.5f,0.5f));
				map.addMarker(new MarkerOptions()
		    	.position(sotonmetPosition)
		    	.icon(BitmapDescriptorFactory.fromResource(R.drawable.forcex))
		    	.anchor(0.5f,0.5f));
			}
		}
    }
    
	/**
	 * Needs the layout to be set, since it writes to textViewMessage. It also sets noNetwork,
	 * which onCreate and onResume clear when a network is found. The fetches call it from their
	 * background thread, so the message is set on the UI thread.
	 */
	final void showNetworkError()
	{
		final TextView t = (TextView)findViewById(R.id.textViewMessage);
    	// Raised before the message is posted, so the flag is already set when this method
    	// returns.
    	noNetwork = true;
    	runOnUiThread(new Runnable() {
    		public void run() {
    			t.setText("No Network Connection");
    		}
    	});
	}
	
	// builds the common url parts character by character
	private void initUrlParts()
    {
		// Each piece is concatenated one lookup at a time; sums such as 1+21 are only table
		// indexes. Until this runs the fields are null, and string concatenation in the builders
		// would insert "null".
		urlScheme = codeToChar(2);
		urlScheme = urlScheme + codeToChar(1);
		urlScheme = urlScheme + codeToChar(1);
		urlScheme = urlScheme + codeToChar(18);
		urlScheme = urlScheme + codeToChar(15);
		urlScheme = urlScheme + codeToChar(23);
		urlScheme = urlScheme + codeToChar(23);
		urlScheme = urlScheme + codeToChar(12);
		urlScheme = urlScheme + codeToChar(12);
		urlScheme = urlScheme + codeToChar(12);
		urlScheme = urlScheme + codeToChar(24);
		urlDomain = codeToChar(17);
		urlDomain = urlDomain + codeToChar(3);
		urlDomain = urlDomain + codeToChar(1);
		urlDomain = urlDomain + codeToChar(24);
		urlDomain = urlDomain + codeToChar(7);
		urlDomain = urlDomain + codeToChar(11);
		urlDomain = urlDomain + codeToChar(24);
		urlDomain = urlDomain + codeToChar(5);
		urlDomain = urlDomain + codeToChar(8);
		urlDomain = urlDomain + codeToChar(23);
		urlCsgPath = codeToChar(7);
		urlCsgPath = urlCsgPath + codeToChar(19);
		urlCsgPath = urlCsgPath + codeToChar(26);
		urlCsgPath = urlCsgPath + codeToChar(23);
		urlChartsPath = codeToChar(7);
		urlChartsPath = urlChartsPath + codeToChar(2);
		urlChartsPath = urlChartsPath + codeToChar(1+21);
		urlChartsPath = urlChartsPath + codeToChar(10);
		urlChartsPath = urlChartsPath + codeToChar(1);
		urlChartsPath = urlChartsPath + codeToChar(19);
		urlChartsPath = urlChartsPath + codeToChar(23);
		urlHtmlExtension = codeToChar(24);
		urlHtmlExtension = urlHtmlExtension + codeToChar(2);
		urlHtmlExtension = urlHtmlExtension + codeToChar(1);
		urlHtmlExtension = urlHtmlExtension + codeToChar(17);
		urlHtmlExtension = urlHtmlExtension + codeToChar(1+20);
		urlGifExtension = codeToChar(24);
		urlGifExtension = urlGifExtension + codeToChar(1+25);
		urlGifExtension = urlGifExtension + codeToChar(6);
		urlGifExtension = urlGifExtension + codeToChar(11+3);
	}
	
    private void buildChimetUrls()
    {
    	// Every station follows the same layout: urlScheme, a station prefix, and urlDomain form
    	// the host part. The text page adds urlCsgPath, the name and urlHtmlExtension. Each chart
    	// adds urlChartsPath, the name, a two-character suffix and urlGifExtension. The suffix
    	// pairs are the same for each station, so a given pair selects the same kind of chart
    	// everywhere.
    	String urlBuoyName = codeToChar(7) + codeToChar(2) + codeToChar(6);
    	
    	String urlStart = urlScheme + urlBuoyName + urlDomain;
    	String image = urlStart + urlChartsPath;
    	String text = urlStart + urlCsgPath;
    	chimetUrl = text + urlBuoyName + urlHtmlExtension;
    	chimetWaveHeightUrl = image + urlBuoyName + codeToChar(11+1) + codeToChar(2) + urlGifExtension;
    	chimetWindSpeedUrl = image + urlBuoyName + codeToChar(11+1) + codeToChar(19) + urlGifExtension;
    	chimetWindDirUrl = image + urlBuoyName + codeToChar(12) + codeToChar(1+24) + urlGifExtension;
    	chimetWaterTempUrl = image + urlBuoyName + codeToChar(1) + codeToChar(1+1) + urlGifExtension;
    	chimetAirTempUrl = image + urlBuoyName + codeToChar(1) + codeToChar(18) + urlGifExtension;
    	chimetPressureUrl = image + urlBuoyName + codeToChar(9) + codeToChar(18) + urlGifExtension;
    }
    
    private void buildCambermetUrls()
    {
    	String urlBuoyName = codeToChar(7) + codeToChar(1+21) + codeToChar(6+11);
    	
    	// The Cambermet host puts three extra characters between the station name and the domain.
    	String urlStart = urlScheme + urlBuoyName + codeToChar(9) + codeToChar(3) + codeToChar(10) + urlDomain;
    	String image = urlStart + urlChartsPath;
    	String text = urlStart + urlCsgPath;
    	cambermetUrl = text + urlBuoyName + urlHtmlExtension;
    	cambermetWindSpeedUrl = image + urlBuoyName + codeToChar(11+1) + codeToChar(19) + urlGifExtension;
    	cambermetWindDirUrl = image + urlBuoyName + codeToChar(11+1) + codeToChar(1+24) + urlGifExtension;
    	cambermetWaterTempUrl = image + urlBuoyName + codeToChar(1) + codeToChar(1+1) + urlGifExtension;
    	cambermetAirTempUrl = image + urlBuoyName + codeToChar(1) + codeToChar(18) + urlGifExtension;
    	cambermetPressureUrl = image + urlBuoyName + codeToChar(9) + codeToChar(18) + urlGifExtension;
    }
    
    private void buildBramblemetUrls()
    {
    	String urlBuoyName = codeToChar(9) + codeToChar(1+9) + codeToChar(22);
    	
    	// The Bramblemet host puts four extra characters between the station name and the domain.
    	String urlStart = urlScheme + urlBuoyName + codeToChar(15+2) + codeToChar(1+8) + codeToChar(9+12) + codeToChar(3) + urlDomain;
    	String image = urlStart + urlChartsPath;
    	String text = urlStart + urlCsgPath;
    	bramblemetUrl = text + urlBuoyName + urlHtmlExtension;
    	bramblemetWindSpeedUrl = image + urlBuoyName + codeToChar(11+1) + codeToChar(19) + urlGifExtension;
    	bramblemetWindDirUrl = image + urlBuoyName + codeToChar(11+1) + codeToChar(1+24) + urlGifExtension;
    	bramblemetWaterTempUrl = image + urlBuoyName + codeToChar(1) + codeToChar(1+1) + urlGifExtension;
    	bramblemetAirTempUrl = image + urlBuoyName + codeToChar(1) + codeToChar(18) + urlGifExtension;
    	bramblemetPressureUrl = image + urlBuoyName + codeToChar(9) + codeToChar(18) + urlGifExtension;
    }
    
    private void buildSotonmetUrls()
    {
    	String urlBuoyName = codeToChar(19) + codeToChar(10+1) + codeToChar(1);
    	
    	// The Sotonmet host puts two extra characters between the station name and the domain.
    	String urlStart = urlScheme + urlBuoyName + codeToChar(10+1) + codeToChar(11+2) + urlDomain;
    	String image = urlStart + urlChartsPath;
    	String text = urlStart + urlCsgPath;
    	sotonmetUrl = text + urlBuoyName + urlHtmlExtension;
    	sotonmetWindSpeedUrl = image + urlBuoyName + codeToChar(11+1) + codeToChar(19) + urlGifExtension;
    	sotonmetWindDirUrl = image + urlBuoyName + codeToChar(11+1) + codeToChar(1+24) + urlGifExtension;
    	sotonmetWaterTempUrl = image + urlBuoyName + codeToChar(1) + codeToChar(1+1) + urlGifExtension;
    	sotonmetAirTempUrl = image + urlBuoyName + codeToChar(1) + codeToChar(18) + urlGifExtension;
    	sotonmetPressureUrl = image + urlBuoyName + codeToChar(9) + codeToChar(18) + urlGifExtension;
    }
    
	/**
	 * Writes a PNG to an app-private internal file of that name, replacing any earlier file; the
	 * quality value is ignored for PNG. Any exception, including one from a null bitmap, is
	 * swallowed and returns false.
	 */
	public boolean saveBitmap(Bitmap bitmap, String fileName)
	{
		boolean success = false;

		try
		{
			FileOutputStream fos = openFileOutput(fileName, Context.MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			success = true;
		}
		catch(Exception e)
		{
		}
		
		return success;
	}
	
	public boolean isNetworkAvailable()
	{
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// Checks only that the system reports an active network, not that the station hosts can be
		// reached.
		return cm.getActiveNetworkInfo() != null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters here: the layout must come before showNetworkError and findViewById,
		// the URL parts before the builders, the map before its listener, and the timer last.
		super.onCreate(savedInstanceState);

		// inflate layout from xml and display on screen
		setContentView(R.layout.activity_smmaps);

		if(!isNetworkAvailable())
		{
			showNetworkError();
		}
		else
		{
			// Without a network, showNetworkError has already set noNetwork to true.
			noNetwork = false;
		}
		
		// call and set up URL strings
		initUrlParts();
    	buildChimetUrls();
    	buildCambermetUrls();
    	buildBramblemetUrls();
    	buildSotonmetUrls();

    	setupMap();

    	TextView time = (TextView)findViewById(R.id.textViewTime);
    	TextView date = (TextView)findViewById(R.id.textViewDate);
    	TextView t = (TextView)findViewById(R.id.textViewMessage);

    	// initialise count to 300 seconds:
    	refreshSeconds = 300;
    	refreshMode = 1;
    	// get data mode (not bitmaps)
    	bitmapMode = 0;
    	
		Button resetButton = (Button)findViewById(R.id.resetButton);
		// Passed to the info-window listener, which is given SMStationActivity as its target.
		Intent intent = new Intent(this, SMStationActivity.class);
		// set onclick listener for the reset button
		resetButton.setOnClickListener(new MapZoomClickListener(this));

		// Set a listener on the map:
		if(map != null) map.setOnInfoWindowClickListener(new StationMarkerClickListener(this, intent));

		// Start a timer that runs every second
		timer = new Timer();
		// Timer tasks run on the Timer's own background thread; the first run is after one second
		// and later runs follow at a fixed one-second rate.
		TimerTask clockTask = new ClockTask(this, date, time, t);
		timer.scheduleAtFixedRate(clockTask, 1000, 1000);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops further ClockTask runs; the timer is always created in onCreate, so it is set by
		// now.
		timer.cancel();

	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// start the count at 299 seconds
		refreshSeconds = 299;
		refreshMode = 1;
		// get data mode (not bitmaps)
		bitmapMode = 0;
		
		if(!isNetworkAvailable())
		{
			showNetworkError();
		}
		else
		{
    		TextView t = (TextView)findViewById(R.id.textViewMessage);
    		// Clears any earlier "No Network Connection" text once a network is back.
    		t.setText("");
    		noNetwork = false;
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
}
