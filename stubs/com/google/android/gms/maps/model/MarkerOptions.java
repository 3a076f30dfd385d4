// Stand-in for Google Maps' MarkerOptions: keeps each option the app sets, where a test can read it.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	public LatLng position;
	public String title;
	public String snippet;
	public BitmapDescriptor icon;
	/**
	 * These start at 0, unlike Google Maps' defaults: anchor (0.5, 1) and info window anchor (0.5,
	 * 0).
	 */
	public float anchorU, anchorV, infoWindowAnchorU, infoWindowAnchorV, rotation;

	public MarkerOptions position(LatLng latLng) {
		position = latLng;
		return this;
	}

	public MarkerOptions title(String text) {
		title = text;
		return this;
	}

	public MarkerOptions snippet(String text) {
		snippet = text;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor descriptor) {
		icon = descriptor;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	public MarkerOptions infoWindowAnchor(float u, float v) {
		infoWindowAnchorU = u;
		infoWindowAnchorV = v;
		return this;
	}

	public MarkerOptions rotation(float degrees) {
		rotation = degrees;
		return this;
	}
}
