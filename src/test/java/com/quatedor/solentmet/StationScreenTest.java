/*
 * Checks the station screen that a map-marker tap starts: the text it builds from the station's
 * data string, what it shows or hides per station, and the intents its buttons start. Most tests
 * set the four pages through Stations.received, with a fixed Chimet page and one shared page for
 * the rest. They then replay the tap's intent into a new activity and read its TextViews. A few
 * build the screen straight from a hand-made datastr extra.
 */
package com.quatedor.solentmet;

import android.content.Intent;
import android.widget.TextView;

import com.twg.solentmet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StationScreenTest {

	/**
	 * Chimet's page carries a sea temperature of 10.2. OTHER leaves it empty and reports 999 mb,
	 * so the output tells the stations apart.
	 */
	static final String CHIMET = Stations.page(5, "12.5", "17.6", "225", "10.2", "1012");
	static final String OTHER = Stations.page(5, "3", "4", "90", "", "999");

	/** The station screen as the map screen's tap starts it, after a refresh. */
	static SMStationActivity tapped(String station) throws Exception {
		return tapped(Stations.launch(), station);
	}

	/**
	 * The map activity must already be launched. The four pages are set and the markers rebuilt
	 * before the tap's intent is replayed.
	 */
	static SMStationActivity tapped(SMMapsActivity a, String station) {
		Stations.received(a, CHIMET, OTHER, OTHER, OTHER);
		return Robolectric.buildActivity(SMStationActivity.class, Stations.tap(a, station)).setup().get();
	}

	static String text(SMStationActivity s, int id) {
		return ((TextView)s.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheLatestReadings() throws Exception {
		SMStationActivity s = tapped("Chimet");
		// The date and time are the first two comma fields of the page.
		String[] fields = CHIMET.split(",");
		assertEquals("Chimet", text(s, R.id.textViewName));
		assertEquals("Updated: " + fields[0] + " " + fields[1], text(s, R.id.textViewDateTime));
		// 12.5 kn is F4, 17.6 kn is F5 and 225° is SW. The gust line is padded with spaces to sit
		// under the mean.
		assertEquals("speed: mean 12.5 kn(F4)\n              gust 17.6 kn(F5)\ndirection: 225\u02da(SW)", text(s, R.id.textViewWind));
		// 3.2 is the fixed tide field that page writes for every station.
		assertEquals("height: 3.2 m", text(s, R.id.textViewTide));
		// For Chimet, the sea temperature follows seven newlines; 8.1 is page's fixed air
		// temperature.
		assertEquals("air temp: 8.1 \u02daC\npressure: 1012 mb\n\n\n\n\n\n\nsea temp: 10.2 \u02daC", text(s, R.id.textViewAtmospherics));
		// 0.6, 1.1 and 4.5 are page's fixed wave mean, maximum and period.
		assertEquals("mean 0.6 m     max 1.1 m\nperiod 4.5 s", text(s, R.id.textViewWave));
	}

	@Test
	public void otherStationsShowNoWaveAndNoEmptySeaTemperature() throws Exception {
		SMStationActivity s = tapped("Cambermet");
		// Without a sea temperature, the text ends in two newlines and shows no sea line.
		assertEquals("air temp: 8.1 \u02daC\npressure: 999 mb\n\n", text(s, R.id.textViewAtmospherics));
		assertEquals("", text(s, R.id.textViewWave));
		// The wave button is hidden at alpha 0, and clicking it starts nothing.
		assertEquals(0f, s.findViewById(R.id.waveButton).getAlpha(), 0f);
		s.findViewById(R.id.waveButton).performClick();
		assertNull(shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void tooFewFieldsLeaveTheViewsAsTheyAre() throws Exception {
		SMMapsActivity a = Stations.launch();
		// Tapped before any page was received, so the datastr has too few fields and the views
		// keep their empty text.
		SMStationActivity s = Robolectric.buildActivity(SMStationActivity.class, Stations.tap(a, "Sotonmet")).setup().get();
		assertEquals("", text(s, R.id.textViewName));
		assertEquals("", text(s, R.id.textViewWind));
		// a tap while a refresh has stored an empty page for the station
		SMStationActivity empty = Robolectric.buildActivity(SMStationActivity.class, new Intent().putExtra("datastr", "Chimet,,")).setup().get();
		empty.findViewById(R.id.windButton).performClick();
		// Even with empty fields, the first field names the station, and the wind button still
		// starts charts for Chimet,wind.
		assertEquals("Chimet,wind", shadowOf(empty).getNextStartedActivity().getStringExtra("station"));
	}

	@Test
	public void chartButtonsStartTheChartsScreen() throws Exception {
		SMStationActivity s = tapped("Chimet");
		int[] buttons = { R.id.windButton, R.id.tideButton, R.id.atmosphericsButton, R.id.waveButton };
		// Each kind pairs index for index with the button above it.
		String[] kinds = { "wind", "tide", "atmo", "wave" };
		for(int i = 0; i < buttons.length; i++) {
			s.findViewById(buttons[i]).performClick();
			Intent intent = shadowOf(s).getNextStartedActivity();
			assertEquals(SMXchartsActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals("Chimet," + kinds[i], intent.getStringExtra("station"));
		}
	}

	@Test
	public void backClosesEachScreen() throws Exception {
		SMStationActivity s = tapped("Chimet");
		s.findViewById(R.id.stationBackButton).performClick();
		assertTrue(s.isFinishing());
		SMXchartsActivity c = Robolectric.buildActivity(SMXchartsActivity.class, new Intent().putExtra("station", "Chimet,wind")).setup().get();
		c.findViewById(R.id.chartsBackButton).performClick();
		assertTrue(c.isFinishing());
	}

	@Test
	public void windGivesBeaufortBandsAndCompassPoints() throws Exception {
		// Each row holds the mean, gust and direction, then the expected mean force, gust force
		// and compass point.
		String[][] cases = { { "3.4", "3.5", "11.24", "F1", "F2", "N" }, { "55.4", "55.5", "11.25", "F10", "F11", "NNE" },
				{ "-1", "0", "348.74", "F-1", "F0", "NNW" }, { "1.5", "1.4", "348.75", "F1", "F0", "N" }, { "", "", "", "F-1", "F-1", "?" } };
		for(String[] c : cases) {
			// Built the way the map screen's tap builds it: the station, the page and a trailing
			// comma.
			Intent intent = new Intent().putExtra("datastr", "Sotonmet," + Stations.page(5, c[0], c[1], c[2], "", "1") + ",");
			SMStationActivity s = Robolectric.buildActivity(SMStationActivity.class, intent).setup().get();
			assertEquals("speed: mean " + c[0] + " kn(" + c[3] + ")\n              gust " + c[1] + " kn(" + c[4] + ")\ndirection: " + c[2] + "\u02da(" + c[5] + ")",
					text(s, R.id.textViewWind));
		}
	}
}
