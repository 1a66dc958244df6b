// Stand-in for the Google Maps add-on (com.google.android.maps): converts between map points and
// the pixels of a MapView, from its centre, its span and its size (a flat projection).
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	/** Metres in one degree of longitude at the equator. */
	private static final double METERS_PER_DEGREE = 111319.49;
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private double pixelsPerLatE6() {
		return mapView.getHeight() / (double) mapView.latSpanE6;
	}

	private double pixelsPerLonE6() {
		return mapView.getWidth() / (double) mapView.lonSpanE6;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null)
			out = new Point();
		// Linear in latitude here, where the add-on's maps are Mercator, so positions away from
		// the centre land elsewhere.
		out.x = (int) Math.round(mapView.getWidth() / 2.0
				+ (in.getLongitudeE6() - mapView.center.getLongitudeE6()) * pixelsPerLonE6());
		out.y = (int) Math.round(mapView.getHeight() / 2.0
				- (in.getLatitudeE6() - mapView.center.getLatitudeE6()) * pixelsPerLatE6());
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		int lat = (int) Math.round(mapView.center.getLatitudeE6()
				+ (mapView.getHeight() / 2.0 - y) / pixelsPerLatE6());
		int lon = (int) Math.round(mapView.center.getLongitudeE6()
				+ (x - mapView.getWidth() / 2.0) / pixelsPerLonE6());
		return new GeoPoint(lat, lon);
	}

	public float metersToEquatorPixels(float meters) {
		return (float) (meters / METERS_PER_DEGREE * 1e6 * pixelsPerLonE6());
	}
}
