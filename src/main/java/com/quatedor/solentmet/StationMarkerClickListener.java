/*
 * Opens the station screen from a map marker's info window. The marker title selects which fetched
 * data string is sent as the "datastr" extra, prefixed with that station name and followed by a
 * comma. Titles other than the four station names start nothing.
 */
package com.quatedor.solentmet;

import android.content.Intent;

class StationMarkerClickListener implements com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener {

	final SMMapsActivity activity;
	final Intent intent;
	
	StationMarkerClickListener(SMMapsActivity mapsActivity,Intent stationIntent) {
		activity = mapsActivity;
		intent = stationIntent;
	}
	
	@Override
	public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
		if(marker.getTitle().equals("Chimet")) {
			// Example: chimetData "a,b" gives "Chimet,a,b,", so the station name becomes
			// readings[0] on the station screen.
			intent.putExtra("datastr","Chimet,"+activity.chimetData+',');
			activity.startActivity(intent);
		}
		else if(marker.getTitle().equals("Cambermet")) {
			intent.putExtra("datastr","Cambermet,"+activity.cambermetData+',');
			activity.startActivity(intent);
		}
		else if(marker.getTitle().equals("Bramblemet")) {
			intent.putExtra("datastr","Bramblemet,"+activity.bramblemetData+',');
			activity.startActivity(intent);
		}
		else if(marker.getTitle().equals("Sotonmet")) {
			intent.putExtra("datastr","Sotonmet,"+activity.sotonmetData+',');
			activity.startActivity(intent);
		}		
	}

}
