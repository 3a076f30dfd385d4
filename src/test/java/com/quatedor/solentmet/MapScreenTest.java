/*
 * Exercises the map screen: its opening markers and camera, the clock, a full refresh against
 * locally served pages and charts, the no-network and unreachable-page cases, and how station
 * pages become marker snippets and force icons. Most tests launch through Stations. They then
 * either let the main looper run real timers and fetches through waitFor, or set the four page
 * strings and rebuild the markers with Stations.received. Markers come in pairs, a station marker
 * followed by its force icon, and tests index them by position. Tests that change global state
 * (the default time zone, the default exception handler, the map-unavailable flag) restore it in
 * finally.
 */
package com.quatedor.solentmet;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.twg.solentmet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

	static String text(SMMapsActivity a, int id) {
		return ((TextView)a.findViewById(id)).getText().toString();
	}

	@Test
	public void opensWithNoDataMarkersAtTheCentre() throws Exception {
		SMMapsActivity a = Stations.launch();
		// Eight markers: each station's marker sits at an even index and its force icon at the
		// next one.
		assertEquals(8, a.map.markers.size());
		for(int i = 0; i < 8; i += 2) {
			assertEquals("no data available", a.map.markers.get(i).options.snippet);
			assertEquals(R.drawable.windcircle, a.map.markers.get(i).options.icon.resourceId);
			assertEquals(R.drawable.forceq, a.map.markers.get(i + 1).options.icon.resourceId);
		}
		// Index 6 is the fourth pair, so the stations are added in the order Chimet, Cambermet,
		// Bramblemet, Sotonmet.
		assertEquals("Sotonmet", a.map.markers.get(6).getTitle());
		assertEquals(9.5f, a.map.camera.zoom, 0f);
		assertEquals(-1.2, a.map.camera.target.longitude, 0);
	}

	@Test
	public void clockShowsTheDateAndTimeEachSecond() throws Exception {
		SMMapsActivity a = Stations.launch();
		// The time view starts empty, so the test waits up to three seconds for the first clock
		// tick.
		assertTrue(Stations.waitFor(() -> text(a, R.id.textViewTime).length() > 0, 3));
		Calendar c = Calendar.getInstance();
		String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
		// The expected date is the day without a leading zero, an English three-letter month and
		// the year.
		assertEquals(c.get(Calendar.DAY_OF_MONTH) + " " + months[c.get(Calendar.MONTH)] + " " + c.get(Calendar.YEAR), text(a, R.id.textViewDate));
		String[] hms = text(a, R.id.textViewTime).trim().split(":");
		// Both times are turned into seconds of the day. The shown time may trail now by at most
		// one second, for example 10:00:59 shown against 10:01:00 now.
		int shown = Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
		int now = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
		assertTrue(now - shown <= 1 && now >= shown);
		String first = text(a, R.id.textViewTime);
		// A different string within two seconds shows that the clock updates every second.
		assertTrue(Stations.waitFor(() -> !text(a, R.id.textViewTime).equals(first), 2));
	}

	/**
	 * Encodes a blank GIF of the given width and height 3 with ImageIO, so a decoded width
	 * identifies the URL that served it.
	 */
	static byte[] gif(int width) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, 3, BufferedImage.TYPE_INT_RGB), "gif", out);
		return out.toByteArray();
	}

	@Test
	public void refreshFetchesTheStationsThenSavesTheirCharts() throws Exception {
		SMMapsActivity a = Stations.launch();
		String[] pages = Stations.pageUrls(a);
		// Chimet gets a page 5 minutes old. Bramblemet's page is 71 minutes old, past the hour,
		// and the other two keep the files served at launch.
		Stations.SERVER.register(pages[0], Stations.page(5, "12.5", "17.6", "225", "10.2", "1012").getBytes());
		Stations.SERVER.register(pages[2], Stations.page(71, "3", "4", "10", "", "1000").getBytes());
		String[] charts = Stations.chartUrls(a);
		// Chart i is served i + 1 pixels wide.
		for(int i = 0; i < charts.length; i++) Stations.SERVER.register(charts[i], gif(i + 1));
		assertTrue(Stations.waitFor(() -> text(a, R.id.textViewMessage).equals("fetching data...."), 4));
		// A refresh is taken as finished when bitmapMode is 0 and the message has been cleared.
		assertTrue(Stations.waitFor(() -> a.bitmapMode == 0 && text(a, R.id.textViewMessage).isEmpty(), 20));

		Marker chimet = Stations.marker(a, "Chimet");
		// A mean of 12.5 rounds to 13 kn (F4) and a gust of 17.6 to 18 kn (F5); 225° is SW.
		assertEquals("225\u02da(SW) 13kn(F4) gust: 18kn(F5)", chimet.options.snippet);
		assertEquals(R.drawable.windvector, chimet.options.icon.resourceId);
		// The wind vector icon is turned by the reported direction.
		assertEquals(225f, chimet.options.rotation, 0f);
		assertEquals(R.drawable.force4, a.map.markers.get(a.map.markers.indexOf(chimet) + 1).options.icon.resourceId);
		Marker bramblemet = Stations.marker(a, "Bramblemet");
		// The 71-minute-old report is over an hour old, so it gets this snippet and the forcex
		// icon.
		assertEquals("data > 1hr old", bramblemet.options.snippet);
		assertEquals(R.drawable.forcex, a.map.markers.get(a.map.markers.indexOf(bramblemet) + 1).options.icon.resourceId);

		String[] files = { "chimet_windspd", "cammet_windspd", "bramet_windspd", "sotmet_windspd",
				"chimet_winddir", "cammet_winddir", "bramet_winddir", "sotmet_winddir",
				"chimet_tideht", "cammet_tideht", "bramet_tideht", "sotmet_tideht", "chimet_waveht",
				"chimet_temp", "cammet_temp", "bramet_temp", "sotmet_temp",
				"chimet_pressure", "cammet_pressure", "bramet_pressure", "sotmet_pressure" };
		// The files follow the chartUrls order, so file i must decode to width i + 1. For example,
		// sotmet_pressure, the 21st, is 21 pixels wide, and the tideht files take widths 9 to 12
		// from the WaterTemp URL fields.
		for(int i = 0; i < files.length; i++)
			assertEquals(files[i], i + 1, BitmapFactory.decodeFile(new File(a.getFilesDir(), files[i] + ".gif").getPath()).getWidth());
	}

	@Test
	public void noNetworkShowsTheMessageAndFetchesNothing() throws Exception {
		ConnectivityManager cm = (ConnectivityManager)RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network from the start, so the launch itself already finds none.
		shadowOf(cm).setActiveNetworkInfo(null);
		SMMapsActivity a = Stations.launch();
		assertEquals("No Network Connection", text(a, R.id.textViewMessage));
		// the count passes 300 on the second tick, where a fetch would start
		assertTrue(Stations.waitFor(() -> a.refreshSeconds == 1, 4));
		// Still the same message and still no data: nothing was fetched.
		assertEquals("No Network Connection", text(a, R.id.textViewMessage));
		assertEquals("no data available", Stations.marker(a, "Chimet").options.snippet);
	}

	@Test
	public void unreachablePageStopsTheRefreshWithTheNetworkMessage() throws Exception {
		Throwable[] thrown = new Throwable[1];
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions thrown on other threads, such as a background fetch, are caught here instead
		// of vanishing, so the test can fail on them.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
		try {
			SMMapsActivity a = Stations.launch();
			// Points Cambermet's page at a URL that launch never registered on the server.
			a.cambermetUrl += "-gone";
			assertTrue(Stations.waitFor(() -> text(a, R.id.textViewMessage).equals("No Network Connection"), 8));
			// Any uncaught exception within the next second fails the test, with that exception as
			// the cause.
			if(Stations.waitFor(() -> thrown[0] != null, 1)) throw new AssertionError(thrown[0]);
			assertEquals(2, a.refreshMode);
		}
		finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	@Test
	public void shortPagesAddNoMarkersForTheirStation() throws Exception {
		SMMapsActivity a = Stations.launch();
		String fresh = Stations.page(5, "1", "2", "3", "", "4");
		// Chimet and Cambermet get empty pages; Bramblemet and Sotonmet get a fresh one.
		Stations.received(a, "", "", fresh, fresh);
		// With no fields, the station gets no titled marker at all, not even a no-data one.
		assertNull(Stations.marker(a, "Chimet"));
		assertNull(Stations.marker(a, "Cambermet"));
		// 3° is N; 1 kn is F0 and 2 kn is F1.
		assertEquals("3\u02da(N) 1kn(F0) gust: 2kn(F1)", Stations.marker(a, "Bramblemet").options.snippet);
	}

	@Test
	public void middayReportIsFresh() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// a zone where it is 12:40 now, so a report from five minutes ago is dated 12:35 pm
		TimeZone.setDefault(new SimpleTimeZone((int)Math.floorMod(45600000L - System.currentTimeMillis(), 86400000L), "midday"));
		try {
			SMMapsActivity a = Stations.launch();
			String midday = Stations.page(5, "1", "2", "3", "", "4");
			// Checks the premise: at 12:35 pm the report must read as five minutes old, not as
			// twelve hours.
			assertTrue(midday.contains(",12:35 pm,"));
			Stations.received(a, midday, midday, midday, midday);
			assertEquals("3\u02da(N) 1kn(F0) gust: 2kn(F1)", Stations.marker(a, "Chimet").options.snippet);
		}
		finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void closingTheScreenStopsTheClock() throws Exception {
		SMMapsActivity a = Stations.launch();
		// Stations.controller is the controller of the activity launched just above.
		Stations.controller.pause().stop().destroy();
		// One second of looping drains the ticks that were already queued.
		Stations.waitFor(() -> false, 1);
		int seconds = a.refreshSeconds;
		// refreshSeconds must then stay unchanged for two more seconds.
		assertFalse(Stations.waitFor(() -> a.refreshSeconds != seconds, 2));
	}

	@Test
	public void withoutMapServicesTheScreenStillRuns() throws Exception {
		// Reset, a marker rebuild and the clock must all keep working with a null map.
		SupportMapFragment.unavailable = true;
		try {
			SMMapsActivity a = Stations.launch();
			a.findViewById(R.id.resetButton).performClick();
			String fresh = Stations.page(5, "1", "2", "3", "", "4");
			Stations.received(a, fresh, fresh, fresh, fresh);
			assertTrue(Stations.waitFor(() -> text(a, R.id.textViewTime).length() > 0, 3));
		}
		finally {
			SupportMapFragment.unavailable = false;
		}
	}

	@Test
	public void resetMovesTheCameraBackToTheCentre() throws Exception {
		SMMapsActivity a = Stations.launch();
		// Moves the camera away to (51, 0) at zoom 14, so the reset has something to undo.
		a.map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(51, 0), 14f));
		a.findViewById(R.id.resetButton).performClick();
		// This LatLng defines no equals, so the check passes only if reset hands the camera the
		// same mapCenter object.
		assertEquals(a.mapCenter, a.map.camera.target);
		assertEquals(9.5f, a.map.camera.zoom, 0f);
	}

	@Test
	public void tapStartsTheStationScreenWithItsData() throws Exception {
		SMMapsActivity a = Stations.launch();
		Stations.received(a, Stations.page(5, "12.5", "17.6", "225", "10.2", "1012"),
				"15 December,3:05 pm,11.2,15.0,230,3.1,,,,8.3,,999,ok\n", Stations.page(5, "1", "2", "3", "", "4"), Stations.page(5, "1", "2", "3", "", "4"));
		Intent intent = Stations.tap(a, "Cambermet");
		assertEquals(SMStationActivity.class.getName(), intent.getComponent().getClassName());
		// The expected extra is the station name, then the page with its ok removed but its
		// newline kept, then a trailing comma.
		assertEquals("Cambermet,15 December,3:05 pm,11.2,15.0,230,3.1,,,,8.3,,999,\n,", intent.getStringExtra("datastr"));
	}

	@Test
	public void snippetsGiveBeaufortBandsAndCompassPoints() throws Exception {
		SMMapsActivity a = Stations.launch();
		Stations.received(a, Stations.page(5, "3.4", "3.5", "11.24", "", "1"), Stations.page(5, "55.4", "55.5", "11.25", "", "1"),
				Stations.page(5, "-1", "0", "348.74", "", "1"), Stations.page(5, "1.5", "1.4", "348.75", "", "1"));
		// N spans from 348.75° up to 11.25°, so each compass point is 22.5° wide and centred on
		// its bearing. Knots round half up, and the force follows the rounded value: 3 kn is F1, 4
		// kn F2, 55 kn F10 and 56 kn F11.
		assertEquals("11\u02da(N) 3kn(F1) gust: 4kn(F2)", Stations.marker(a, "Chimet").options.snippet);
		assertEquals("11\u02da(NNE) 55kn(F10) gust: 56kn(F11)", Stations.marker(a, "Cambermet").options.snippet);
		// A negative mean shows as 0kn but with F-1.
		assertEquals("348\u02da(NNW) 0kn(F-1) gust: 0kn(F0)", Stations.marker(a, "Bramblemet").options.snippet);
		assertEquals("348\u02da(N) 2kn(F1) gust: 1kn(F0)", Stations.marker(a, "Sotonmet").options.snippet);
		int[] icons = { R.drawable.force1, R.drawable.force10, R.drawable.forcex, R.drawable.force1 };
		// The force icons sit at odd indexes. F-1 takes the forcex icon, just as an old report
		// does.
		for(int i = 0; i < 4; i++) assertEquals(icons[i], a.map.markers.get(2 * i + 1).options.icon.resourceId);
		String missing = Stations.page(5, "", "", "", "", "1");
		Stations.received(a, missing, missing, missing, missing);
		// Empty mean, gust and direction give 0°, a ? point, 0 kn and F-1 for both speeds.
		assertEquals("0\u02da(?) 0kn(F-1) gust: 0kn(F-1)", Stations.marker(a, "Chimet").options.snippet);
		assertEquals(R.drawable.forcex, a.map.markers.get(1).options.icon.resourceId);
	}

	@Test
	public void malformedDateOrTimeIsReportedAndTakenAsOld() throws Exception {
		SMMapsActivity a = Stations.launch();
		String fresh = Stations.page(5, "1", "2", "3", "", "4");
		// 3:07pm lacks the space before pm, so parsing fails. The message joins the date and time
		// with a space, and the report counts as over an hour old.
		Stations.received(a, "15 December,3:07pm,1,2,3,3.2,0.6,1.1,4.5,8.1,,1012,ok\n", fresh, fresh, fresh);
		assertEquals("date-time string error: 15 December 3:07pm", text(a, R.id.textViewMessage));
		assertEquals("data > 1hr old", Stations.marker(a, "Chimet").options.snippet);
	}
}
