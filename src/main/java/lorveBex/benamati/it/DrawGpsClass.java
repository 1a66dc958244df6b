/*
 * Draws GPS state into two frames. The first is a histogram with one column per PRN slot, holding
 * almanac, ephemeris and used-in-fix marks under a colour-coded SNR bar. The second is a polar
 * scatter of the best recent fixes around their averaged position. Each draw call rebuilds both
 * bitmaps at the frames' current size, paints them and sets them as the frames' foregrounds, then
 * writes the averaged coordinates, spread and median accuracy into the text views.
 */
package lorveBex.benamati.it;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.GpsSatellite;
import android.location.Location;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DrawGpsClass {
	FrameLayout histoFrame=null;
	Canvas histoCanvas=null;
	Bitmap histoBitmap=null;
	float histoWidth=0, histoHeight=0;
	/**
	 * maxBars fixes the number of histogram columns, and satellites whose PRN falls outside
	 * 0..maxBars-1 are not drawn. markHeight sets the height of each of the three status marks.
	 */
	int maxBars=36, barWidth=0, markHeight=2, barOffsetX=0,barOffsetY=0;
	
	FrameLayout plotFrame=null;
	Canvas plotCanvas=null;
	Bitmap plotBitmap=null; 
	float plotWidth=0, plotHeight=0;
	
	TextView textLatitude=null, textLongitude=null, textAccuracy=null,textRadius=null;
	
	ProgressDialog progress=null;
	Activity activity=null;
	
	public DrawGpsClass(Activity act, FrameLayout histo, FrameLayout plot, TextView latitude, TextView longitude, TextView accuracy, TextView radius) {
		activity=act;
		histoFrame=histo;
		plotFrame=plot;
		progress=new ProgressDialog(activity);
		textLatitude=latitude;
		textLongitude=longitude;
		textAccuracy=accuracy;
		textRadius=radius;
		
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setTitle(activity.getString(R.string.activatingGpsString));
		progress.setCancelable(true);
	}
	
	
	/**
	 * Bitmaps and canvases are recreated only when a frame has non-zero size. Otherwise the old
	 * canvas stays, which is null on early calls, and draw skips that panel. Columns are centred:
	 * a 400 px width gives barWidth 11, 396 px in use and barOffsetX 2.
	 */
	private void init() 
	{
		if (histoFrame != null)
		{
			histoWidth = histoFrame.getWidth();
			histoHeight = histoFrame.getHeight();
			if (histoWidth != 0 && histoHeight != 0)
			{
				histoBitmap = Bitmap.createBitmap((int)histoWidth, (int)histoHeight, Bitmap.Config.ARGB_8888);
				histoCanvas = new Canvas(histoBitmap);

				barWidth = (int)(histoWidth / maxBars);
				barOffsetX = (int)((histoWidth - barWidth * (float) maxBars) / 2);
				barOffsetY = 0;
			}
		}
		if (plotFrame != null)
		{
			plotWidth = plotFrame.getWidth();
			plotHeight = plotFrame.getHeight();
			if (plotWidth != 0 && plotHeight != 0)
			{
				plotBitmap = Bitmap.createBitmap((int)plotWidth, (int)plotHeight, Bitmap.Config.ARGB_8888);
				plotCanvas = new Canvas(plotBitmap);
			}
		}

	}
	private Paint getSnrColor(float snr)
	{
		Paint ret = new Paint();

		// Negative SNR, which is passed for empty slots, gets translucent grey; rising SNR moves
		// from red through orange and yellow to green.
		if (snr < 0)
			ret.setColor(0xa0404040);
		else if (snr < 10)
			ret.setColor(0xffff0000);
		else if (snr < 20)
			ret.setColor(0xffff8200);
		else if (snr < 40)
			ret.setColor(0xffffff00);
		else
			ret.setColor(0xff00ff00);

		return ret;
	}

	private Paint getMarkColor(boolean isEnabled)
	{
		Paint ret = new Paint();
		if (isEnabled)
			ret.setColor(0xffffffff);
		else
			ret.setColor(0xff404040);
		return ret;
	}

	public void draw(GpsReadClass gps)
	{
		if (gps != null)
		{
			init(); // rebuild bitmaps if the area is resized

			if (histoCanvas != null)
				drawSatellitePanel(gps);

			if (plotCanvas != null)
				drawPositionsPanel(gps);
		}
	}

	private void drawSatellitePanel(GpsReadClass gps)
	{
		int i;

		// Every column is painted as empty first and then repainted for each reported satellite,
		// so slots with no satellite keep the grey placeholder.
		for (i = 0; i < maxBars; i++)
			drawSatellite(i, -1, false, false, false);

		if (gps.available_sats != null)
			for (GpsSatellite sat:gps.available_sats)
				if ((i = sat.getPrn()) >= 0 && i < maxBars)
					drawSatellite(i, sat.getSnr(), sat.hasAlmanac(), sat.hasEphemeris(), sat.usedInFix());

		histoFrame.setForeground(new BitmapDrawable(histoBitmap));
	}

	private void drawSatellite(int pos, float snr, boolean has_almanac, boolean has_ephemeris, boolean used_in_fix)
	{
		// Heights are counted up from the bottom row and flipped into canvas coordinates as val -
		// y. With markHeight 2 the marks cover heights 0-2, 3-5 and 6-8, and the SNR bar starts at
		// 10. A 200 px panel with SNR 30 gives a bar reaching min(10 + 60, 199) = 70.
		int val = (int)(histoHeight-1); // -1 to be able to draw marker lines
		int x0 = barOffsetX + barWidth * pos;
		int x1 = x0 + barWidth -1;
		int y0 = barOffsetY;
		int y1 = y0 + markHeight;

		histoCanvas.drawRect(new Rect(x0, val-y1, x1, val-y0), getMarkColor(has_almanac));
		y0 = y1 + 1;
		y1 = y0 + markHeight;
		histoCanvas.drawRect(new Rect(x0, val-y1, x1, val-y0), getMarkColor(has_ephemeris));
		y0 = y1 + 1;
		y1 = y0 + markHeight;
		histoCanvas.drawRect(new Rect(x0, val-y1, x1, val-y0), getMarkColor(used_in_fix));
		y0 = y1 + markHeight;
		if (snr >= 0)
		{
			y1 = (int)Math.min(y0 + histoHeight * snr/100, val); // do not draw outside the frame
			histoCanvas.drawRect(new Rect(x0, val-y1, x1, val-y0), getSnrColor(snr));
		}
		else
		{
			// With no SNR, the grey column runs from the top of the panel down to just above the
			// marks.
			histoCanvas.drawRect(new Rect(x0, 0, x1, val-y0), getSnrColor(snr));
		}
	}

	private void drawPositionsPanel(GpsReadClass gps)
	{
		// getBestAverageFix also refills gps.bestLocationList, so it must run before that list is
		// read below.
		GpsReadClass.BestPosition best = gps.getBestAverageFix();

		double max_ro = 0;
		List<PolarCoordinates> polars = new ArrayList<PolarCoordinates>();
		for(int i = 0; i < gps.bestLocationList.size(); i++)
		{
			PolarCoordinates c = new PolarCoordinates();
			float[] results = new float[3];
			Location item = gps.bestLocationList.get(i);
			// Each fix becomes a distance in metres and a bearing from the average, with the
			// bearing converted from degrees to radians.
			Location.distanceBetween(best.latitude, best.longitude, item.getLatitude(), item.getLongitude(), results);
			c.ro = results[0];
			c.phi = Math.PI * (results[1]/180);
			polars.add(c);
			if (c.ro > max_ro)
				max_ro = c.ro;
		}
		// Flooring and adding one keeps the scale positive and beyond every point: a farthest
		// point at 3.4 m gives a 4 m outer circle.
		max_ro = Math.floor(max_ro) + 1;

		int radius = (int)Math.min(plotWidth/2, plotHeight/2);
		int center_x = (int)(plotWidth/2);
		int center_y = (int)(plotHeight/2); 

		Paint paint;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x60ff0000);
		plotCanvas.drawCircle(center_x, center_y, radius, paint);
		plotCanvas.drawCircle(center_x, center_y, radius/2, paint);
		paint.setColor(0xa0ff0000);
		paint.setStrokeWidth(1);
		paint.setAntiAlias(false); 
		plotCanvas.drawLine(center_x - radius, center_y, center_x + radius, center_y, paint);
		plotCanvas.drawLine(center_x, center_y - radius, center_x, center_y + radius, paint);
		paint.setColor(0xffff8080);
		plotCanvas.drawPoint(center_x, center_y, paint);
		
		Paint spot = new Paint();

		spot.setAntiAlias(true);
		spot.setStrokeWidth(2);
		spot.setColor(0xffffff00);
		if(polars.size()>1){
			for(int i=0; i<polars.size(); i++){
				PolarCoordinates c = polars.get(i); 
				// Points are scaled so that max_ro reaches the outer circle, and the inner circle
				// marks half of it. Sine for x and negative cosine for y put bearing 0 at the top
				// and make bearings grow clockwise. Points are drawn only when there are at least
				// two fixes.
				double scaled_ro = radius * c.ro / max_ro;
				double x = center_x + scaled_ro * Math.sin(c.phi);
				double y = center_y - scaled_ro * Math.cos(c.phi);
				plotCanvas.drawCircle((int)(0.5+x), (int)(0.5+y), 2, spot);
			}

		}
	
			
		ActualPositionData ap=ActualPositionData.getInstance();
		
		this.textLatitude.setText(""+String.format("%.8f", best.latitude));
		this.textLongitude.setText(""+String.format("%.8f", best.longitude));

		// The radius label shows 2 * max_ro, the outer circle's diameter. It shows dashes when
		// there are fewer than two fixes, and the accuracy label does the same while bestAccuracy
		// still holds Float.MAX_VALUE.
		if (gps.bestLocationList.size() >= 2)
			this.textRadius.setText(ap.getDistanceAsString(2*max_ro));
		else
			this.textRadius.setText("---");
		
		if (best.bestAccuracy != Float.MAX_VALUE)
			this.textAccuracy.setText(ap.getDistanceAsString(best.bestAccuracy));
		else
			this.textAccuracy.setText("---");
		
		plotFrame.setForeground(new BitmapDrawable(plotBitmap));
	}

	private class PolarCoordinates {
		public double phi; // rad
		public double ro;  // meters
	}
		
}
