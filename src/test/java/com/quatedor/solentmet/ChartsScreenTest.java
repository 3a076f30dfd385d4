/*
 * Checks the charts screen: which saved chart files it shows for a station and kind, the heading
 * text it shows, and how its sponsor logo fades, swaps and stops. Charts are written through the
 * map activity's saveBitmap. They are then read by a charts screen built either from the intent
 * the station screen started or from a hand-made "name,kind" station extra. The logo tests either
 * step the main looper one task at a time or call nextSponsorLogo directly.
 */
package com.quatedor.solentmet;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.twg.solentmet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChartsScreenTest {

	/**
	 * Builds the charts screen straight from a station extra such as Chimet,wind, skipping the map
	 * and station screens. setup takes it through create, start and resume.
	 */
	static SMXchartsActivity charts(String station) {
		return Robolectric.buildActivity(SMXchartsActivity.class, new Intent().putExtra("station", station)).setup().get();
	}

	/**
	 * Gives the width of the bitmap an ImageView holds. Each saved chart gets its own width, so
	 * the width tells which file the screen loaded. It fails with a cast or null error if the view
	 * holds no BitmapDrawable.
	 */
	static int width(SMXchartsActivity c, int id) {
		return ((BitmapDrawable)((ImageView)c.findViewById(id)).getDrawable()).getBitmap().getWidth();
	}

	/**
	 * Gives the resource id the logo drawable was made from, read through Robolectric's shadow, or
	 * 0 when the view holds none. An empty view therefore also counts as a change of logo.
	 */
	static int logo(ImageView view) {
		return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsTheChartsTheRefreshSaved() throws Exception {
		SMMapsActivity a = Stations.launch();
		// The file is 7 pixels wide, so a width of 7 below proves that the wind screen loaded this
		// exact file.
		a.saveBitmap(Bitmap.createBitmap(7, 3, Bitmap.Config.ARGB_8888), "chimet_windspd.gif");
		SMStationActivity s = StationScreenTest.tapped(a, "Chimet");
		s.findViewById(R.id.windButton).performClick();
		// Replays the intent the wind button started, so the charts screen gets exactly the extras
		// the station screen sent.
		SMXchartsActivity c = Robolectric.buildActivity(SMXchartsActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
		assertEquals("Chimet", ((TextView)c.findViewById(R.id.textViewName)).getText().toString());
		assertEquals("wind details", ((TextView)c.findViewById(R.id.textViewDetails)).getText().toString());
		assertEquals(7, width(c, R.id.imageViewGraph1));
		// No second wind chart was saved, so the view is expected to hold a BitmapDrawable with no
		// bitmap, not an absent drawable.
		assertNull(((BitmapDrawable)((ImageView)c.findViewById(R.id.imageViewGraph2)).getDrawable()).getBitmap());
	}

	@Test
	public void eachKindShowsItsOwnCharts() throws Exception {
		SMMapsActivity a = Stations.launch();
		String[] files = { "cammet_tideht", "chimet_waveht", "sotmet_temp", "sotmet_pressure" };
		// Widths 1 to 4 tag the four files: for example, sotmet_temp is 3 pixels wide and
		// sotmet_pressure is 4.
		for(int i = 0; i < files.length; i++) a.saveBitmap(Bitmap.createBitmap(i + 1, 1, Bitmap.Config.ARGB_8888), files[i] + ".gif");
		assertEquals(1, width(charts("Cambermet,tide"), R.id.imageViewGraph1));
		assertEquals(2, width(charts("Chimet,wave"), R.id.imageViewGraph1));
		SMXchartsActivity atmo = charts("Sotonmet,atmo");
		assertEquals("temperatures\nand pressure", ((TextView)atmo.findViewById(R.id.textViewDetails)).getText().toString());
		assertEquals(3, width(atmo, R.id.imageViewGraph1));
		assertEquals(4, width(atmo, R.id.imageViewGraph2));
	}

	@Test
	public void sponsorLogoFadesInAndOutAndSwapsWhileHidden() throws Exception {
		ImageView sponsor = (ImageView)charts("Bramblemet,wind").findViewById(R.id.imageViewSponsor);
		// Stepping the main looper by hand lets the test read the logo's alpha after every single
		// task.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// one tick at a time, so a burst of late timer ticks can't pass a swap unseen
		int shown = logo(sponsor), swaps = 0;
		// previous is the alpha just before the task that swapped the logo. highest is the peak
		// alpha seen since the last swap.
		float previous = 0, highest = 0;
		// Ten seconds of wall time bound the loop, because the logo timer posts its ticks in real
		// time.
		long end = System.currentTimeMillis() + 10000;
		while(swaps < 2 && System.currentTimeMillis() < end) {
			// When nothing is queued yet, the loop sleeps briefly so the timer can post its next
			// tick.
			if(looper.isIdle()) { Thread.sleep(5); continue; }
			looper.runOneTask();
			if(logo(sponsor) != shown) {
				// A swap may only happen while the logo is hidden: alpha under 0.1 just before the
				// task and exactly 0 just after it.
				assertTrue(previous < 0.1f && sponsor.getAlpha() == 0f);
				// From the second swap on, the logo must have faded in to at least 0.9 in between.
				// The first swap is exempt because watching may begin mid-cycle.
				if(swaps++ > 0) assertTrue(highest >= 0.9f);
				shown = logo(sponsor);
				highest = 0;
			}
			previous = sponsor.getAlpha();
			highest = Math.max(highest, previous);
		}
		assertEquals(2, swaps);
	}

	@Test
	public void closingTheScreenStopsTheLogoCycle() throws Exception {
		ActivityController<SMXchartsActivity> controller = Robolectric.buildActivity(SMXchartsActivity.class, new Intent().putExtra("station", "Chimet,wind")).setup();
		// Pause, stop and destroy are expected to end the timer that advances frameCount.
		controller.pause().stop().destroy();
		// One second of looping drains whatever ticks were already queued before the destroy.
		Stations.waitFor(() -> false, 1);
		int frame = controller.get().frameCount;
		// frameCount must then stay unchanged through a further second of looping.
		assertFalse(Stations.waitFor(() -> controller.get().frameCount != frame, 1));
	}

	@Test
	public void logosFollowEachStationsOrderAndWrap() throws Exception {
		SMXchartsActivity c = charts("Chimet,wind");
		int[][] orders = {
				{ R.drawable.lifeboats, R.drawable.harbour_con, R.drawable.havant_bc, R.drawable.hisc, R.drawable.foch_logo, R.drawable.harbour_fed },
				{ R.drawable.lifeboats, R.drawable.harbour_con, R.drawable.havant_bc, R.drawable.hisc, R.drawable.harbour_fed },
				{ R.drawable.lifeboats, R.drawable.abp_logo, R.drawable.wood_doug, R.drawable.scra_logo },
				{ R.drawable.lifeboats, R.drawable.abp_logo, R.drawable.wood_doug } };
		// All four stations share one activity, so earlier calls may have left each cycle
		// anywhere; hence the search below.
		String[] stations = { "Chimet", "Cambermet", "Bramblemet", "Sotonmet" };
		for(int s = 0; s < stations.length; s++) {
			// from wherever the cycle stands, step on to its first logo, then round it once more
			for(int i = 0; i < 7 && c.nextSponsorLogo(stations[s]) != R.drawable.lifeboats; i++) { }
			// i runs from 1 to the length, and i % length wraps the last check back to index 0.
			// For example, Sotonmet's third call expects lifeboats again.
			for(int i = 1; i <= orders[s].length; i++)
				assertEquals(stations[s] + " " + i, orders[s][i % orders[s].length], c.nextSponsorLogo(stations[s]));
		}
	}
}
