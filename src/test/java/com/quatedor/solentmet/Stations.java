/*
 * Shared helpers for the Robolectric tests. One station server is started once per JVM. The app's
 * launcher activity is launched with its page and chart URLs registered on that server. Dated
 * station pages can be built, received pages set and markers rebuilt, markers found and tapped,
 * and the looper stepped until a condition holds. A launch must come first for every helper that
 * reads the activity's fields or map, and controller always refers to the latest launch.
 */
package com.quatedor.solentmet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.maps.model.Marker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stations.StationServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part: starts the app as its launcher does, serves the stations' pages and charts
 * from the station stand-in under the map screen's own URL fields, and runs the app's main looper
 * while its timers and background fetches go on.
 */
final class Stations {

	/** One stand-in for the whole run, so that no fetch of any screen leaves this machine. */
	static final StationServer SERVER = new StationServer();

	/** The controller of the activity the last launch started, to take it through its lifecycle. */
	static ActivityController<? extends Activity> controller;

	static {
		// The server starts when the class first loads. A static initialiser cannot throw a
		// checked IOException, so it is rethrown unchecked, and then the class fails to load for
		// every test.
		try {
			SERVER.start();
		}
		catch(IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Starts the launcher activity, its stations serving the sample files in stubs/stations. */
	static SMMapsActivity launch() throws IOException, ClassNotFoundException {
		return launch(Paths.get("stubs", "stations"));
	}

	/**
	 * Starts the launcher activity, its stations serving chimet.txt, cambermet.txt, bramblemet.txt,
	 * sotonmet.txt and, for every chart, chart.gif from the folder.
	 */
	static SMMapsActivity launch(Path folder) throws IOException, ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		// The package manager gives the manifest's launch intent. If there is none it returns
		// null, and the next line throws.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException if the launcher class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		controller = Robolectric.buildActivity(launcher, intent).setup();
		// The cast assumes the launcher is SMMapsActivity.
		SMMapsActivity a = (SMMapsActivity)controller.get();
		// URLs are read after setup, so the activity's own field values get registered. The first
		// refresh comes from a later timer tick, which the looper runs after these registrations.
		String[] pages = pageUrls(a);
		String[] names = { "chimet.txt", "cambermet.txt", "bramblemet.txt", "sotonmet.txt" };
		// Page i pairs with names[i] through the shared station order Chimet, Cambermet,
		// Bramblemet, Sotonmet.
		for(int i = 0; i < pages.length; i++) SERVER.register(pages[i], Files.readAllBytes(folder.resolve(names[i])));
		// Every chart URL serves the same chart.gif bytes.
		for(String chart : chartUrls(a)) SERVER.register(chart, Files.readAllBytes(folder.resolve("chart.gif")));
		return a;
	}

	static String[] pageUrls(SMMapsActivity a) {
		// Follows the same station order as received and the file names in launch.
		return new String[] { a.chimetUrl, a.cambermetUrl, a.bramblemetUrl, a.sotonmetUrl };
	}

	/** The 21 charts, in the order a refresh fetches them. */
	static String[] chartUrls(SMMapsActivity a) {
		// Four stations for each of five chart kinds, plus Chimet's wave height alone: 4 + 4 + 4 +
		// 1 + 4 + 4 = 21.
		return new String[] { a.chimetWindSpeedUrl, a.cambermetWindSpeedUrl, a.bramblemetWindSpeedUrl, a.sotonmetWindSpeedUrl,
				a.chimetWindDirUrl, a.cambermetWindDirUrl, a.bramblemetWindDirUrl, a.sotonmetWindDirUrl,
				a.chimetWaterTempUrl, a.cambermetWaterTempUrl, a.bramblemetWaterTempUrl, a.sotonmetWaterTempUrl,
				a.chimetWaveHeightUrl,
				a.chimetAirTempUrl, a.cambermetAirTempUrl, a.bramblemetAirTempUrl, a.sotonmetAirTempUrl,
				a.chimetPressureUrl, a.cambermetPressureUrl, a.bramblemetPressureUrl, a.sotonmetPressureUrl };
	}

	/** A station page as the stations send it, dated minutesOld before now. */
	static String page(int minutesOld, String mean, String gust, String dir, String sea, String pressure) {
		Calendar c = Calendar.getInstance();
		// Moving back minutesOld minutes can cross midnight, and then the date is the day before.
		c.add(Calendar.MINUTE, -minutesOld);
		// The day has no leading zero, and the month is the full UK English name.
		String date = c.get(Calendar.DAY_OF_MONTH) + " " + c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.UK);
		// h:mm gives a 12-hour time with no leading zero on the hour. am or pm is added by hand in
		// lower case after a space, so 12:35 in the afternoon gives 12:35 pm.
		String time = new SimpleDateFormat("h:mm", Locale.UK).format(c.getTime()) + (c.get(Calendar.AM_PM) == Calendar.AM ? " am" : " pm");
		// After the direction come fixed fields: tide 3.2, wave mean 0.6, maximum 1.1, period 4.5
		// and air temperature 8.1. Then follow the sea temperature, the pressure and ok.
		return date + "," + time + "," + mean + "," + gust + "," + dir + ",3.2,0.6,1.1,4.5,8.1," + sea + "," + pressure + ",ok\n";
	}

	/** The four pages as the last fetch of a refresh leaves them: the markers are rebuilt. */
	static void received(SMMapsActivity a, String chimet, String cambermet, String bramblemet, String sotonmet) {
		a.chimetData = chimet;
		a.cambermetData = cambermet;
		a.bramblemetData = bramblemet;
		a.sotonmetData = sotonmet;
		// The fields are set directly, bypassing the network; refreshMarkers then rebuilds the
		// map's markers from them.
		a.refreshMarkers();
	}

	static Marker marker(SMMapsActivity a, String title) {
		// Gives the first marker whose title matches, or null. title.equals skips untitled markers
		// without error.
		for(Marker m : a.map.markers) if(title.equals(m.getTitle())) return m;
		return null;
	}

	/** Taps the station's info window and gives the intent of the screen it starts. */
	static Intent tap(SMMapsActivity a, String title) {
		// Calls the listener the app set on the map, as a tap on the info window would. A missing
		// marker is passed on as null.
		a.map.infoWindowClickListener.onInfoWindowClick(marker(a, title));
		// Robolectric records the started activity instead of launching it. The result is null if
		// the listener started nothing.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Runs the main looper until done holds, for at most the given seconds. */
	static boolean waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
		// Uses wall time, because timer ticks and background fetches arrive in real time rather
		// than in looper time.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while(System.currentTimeMillis() < end) {
			// Each pass runs the due main-looper tasks before checking, so waitFor(() -> false, n)
			// serves as a plain n-second pump.
			shadowOf(Looper.getMainLooper()).idle();
			if(done.getAsBoolean()) return true;
			// The short sleep lets background threads post their results before the next pass.
			Thread.sleep(10);
		}
		return false;
	}
}
