// Stand-in for Google Maps' GoogleMap. It draws nothing; it keeps the markers, the camera and the
// info window listener that the app hands it, where a test can read them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public final List<Marker> markers = new ArrayList<Marker>();
	public CameraUpdate camera;
	public OnInfoWindowClickListener infoWindowClickListener;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
	}

	public void moveCamera(CameraUpdate update) {
		// Only records the update for tests to read; Google Maps moves the visible map instead.
		camera = update;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}
}
