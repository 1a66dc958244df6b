// Stand-in for the Google Maps add-on (com.google.android.maps), a map renderer that is not
// rebuilt here: a plain background (one colour for the map, another for satellite) with the
// overlays drawn over it in order, and touch events handed to them from the top one down.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	GeoPoint center = new GeoPoint(0, 0);
	int latSpanE6 = 1000000;
	int lonSpanE6 = 1000000;
	private boolean satellite = false;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	/**
	 * Empty here, where the add-on's MapView shows zoom buttons.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? 0xff2f4f2f : 0xffe8e4d8);
		long when = System.currentTimeMillis();
		for (Overlay overlay : new ArrayList<Overlay>(overlays))
			overlay.draw(canvas, this, false, when);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// No drag ever pans the map here, unlike the add-on's MapView.
		for (int i = overlays.size() - 1; i >= 0; i--)
			if (overlays.get(i).onTouchEvent(event, this))
				return true;
		return true;
	}
}
