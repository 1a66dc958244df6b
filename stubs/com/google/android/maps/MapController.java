// Stand-in for the Google Maps add-on (com.google.android.maps): moves and zooms a MapView.
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Jumps at once, where the add-on's controller animates the move.
	 */
	public void animateTo(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		mapView.latSpanE6 = Math.max(1, latSpanE6);
		mapView.lonSpanE6 = Math.max(1, lonSpanE6);
		mapView.invalidate();
	}
}
