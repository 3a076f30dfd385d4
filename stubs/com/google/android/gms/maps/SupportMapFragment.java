// Stand-in for the Google Maps fragment of play-services-maps, which is not served and needs Google
// Play services on a device. It draws nothing: it gives a blank view and a GoogleMap stand-in.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;
	/** Set by a test for a device without Google Play services, where getMap gives null. */
	public static boolean unavailable;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A blank view, where Google Maps' fragment returns its map view.
		return new View(inflater.getContext());
	}

	public GoogleMap getMap() {
		if(map == null && !unavailable) map = new GoogleMap();
		return map;
	}
}
