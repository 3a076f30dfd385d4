/*
 * Runs one real refresh cycle end to end and prints the map screen's final state for a person to
 * read. It asserts only that the refresh began and then ended in time.
 */
package com.quatedor.solentmet;

import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.twg.solentmet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

import static org.junit.Assert.assertTrue;

/**
 * Starts the app under Robolectric, its host here: the launcher activity, with the station stand-in
 * serving the pages and chart in -Dstations (stubs/stations by default). It runs until one refresh
 * has finished, then prints what the map screen shows. Not a test: run it by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		SMMapsActivity a = Stations.launch(Paths.get(System.getProperty("stations", "stubs/stations")));
		TextView message = (TextView)a.findViewById(R.id.textViewMessage);
		// Waiting for the fetching text first proves that a refresh has begun, so the next wait
		// cannot pass on the idle state before it.
		assertTrue(Stations.waitFor(() -> message.getText().toString().equals("fetching data...."), 5));
		// Sixty seconds covers four pages and 21 charts. bitmapMode 0 with the fetching text gone
		// is taken as the end of the refresh.
		assertTrue(Stations.waitFor(() -> a.bitmapMode == 0 && !message.getText().toString().startsWith("fetching"), 60));
		System.out.println("date:    " + ((TextView)a.findViewById(R.id.textViewDate)).getText());
		System.out.println("time:    " + ((TextView)a.findViewById(R.id.textViewTime)).getText());
		System.out.println("message: " + message.getText());
		for(Marker m : a.map.markers)
			if(m.getTitle() != null) System.out.println("marker:  " + m.getTitle() + ": " + m.options.snippet);
	}
}
