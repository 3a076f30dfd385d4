/*
 * Recenters the map on click by moving the camera straight to mapCenter at zoom 9.5. Nothing
 * happens while the map field is still null.
 */
package com.quatedor.solentmet;

import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;

class MapZoomClickListener implements android.view.View.OnClickListener {
	
	final SMMapsActivity activity;
	
	MapZoomClickListener(SMMapsActivity mapsActivity) {
		activity = mapsActivity;
	}
	
	@Override
	public void onClick(View v) {
		if(activity.map != null) activity.map.moveCamera(CameraUpdateFactory.newLatLngZoom(activity.mapCenter,9.5f));
	}

}
