// Stand-in for Google Maps' Marker: a marker added with its options.
package com.google.android.gms.maps.model;

public final class Marker {

	/**
	 * Google Maps' Marker exposes no options; this stub keeps them for tests to read.
	 */
	public final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public String getTitle() {
		return options.title;
	}
}
