package lorveBex.benamati.it;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

//! Base class for map based pages

public class MapOverlayBase extends Overlay {

	//! draw a scale in meters for the current map view
	/*! Start from the width of the whole view displayed and find an approximation
	    which seems nice to use as ruler size
	    Then draw the graphic mark size (in pixels) and replace meters with
	    appropriate international system (SI) size. Also compute the imperial
	    size (in miles or yards) and write down pixels for the proper scale to display it.
	*/

	void drawRuler(Canvas canvas, float mSize) {
		// Skips spans under 2 m so the ruler stays at least 1 m long.
		if (mSize < 2)
			return;
		double meters=mSize/2.0f;
		// Pixels per meter. E.g. mSize 3700 m gives meters 1850, exponent 3 and integer 1, so the
		// ruler is 1000 m.
		double zoomLevel=canvas.getWidth()/mSize;
		int exponent=(int)Math.floor(Math.log10(meters));
		int integer=(int)Math.floor(meters/Math.pow(10, exponent));

		int siWidth=(int)(integer*Math.pow(10, exponent)*zoomLevel);
		int imperialWidth=0;
		String siLabel; // labels to be displayed
		String imperialLabel;

		// Strictly greater, so exactly 1000 m stays "1000 m". E.g. 5200 m gives "5 Km" and 5/2 = 2
		// miles by integer division.
		if ((integer*Math.pow(10, exponent)) > 1000)
		{
			int miles = (integer*(int)Math.pow(10, exponent - 3))/2;
			siLabel = ((integer*(int)Math.pow(10, exponent - 3))) + " Km";
			imperialLabel = miles + " Mi";
			imperialWidth = (int)(miles * 1609.34 * zoomLevel);
		}
		else
		{
			// The yard count equals the meter count, so the yard tick sits at 0.9144 of the SI
			// tick.
			int yards = (int)(integer*Math.pow(10, exponent));
			siLabel = (int)Math.pow(10, exponent) * integer + " m";
			imperialLabel = yards + " yd";
			imperialWidth = (int)(yards * 0.9144 * zoomLevel);
		}

		Paint paint=new Paint();
		paint.setARGB(100, 0, 0, 0); // transparent black so background not hidden

		Paint.FontMetrics fm = paint.getFontMetrics();
		float top =  -fm.ascent/2;
		float siTop = fm.descent-fm.ascent+top;
		int left=(canvas.getWidth()-Math.max(siWidth, imperialWidth))/2;

		// horizontal ruler 
		canvas.drawLine(left, siTop, left + Math.max(siWidth, imperialWidth) + 1, siTop, paint);
		// left tick
		canvas.drawLine(left, siTop-top,left,siTop+top+1, paint);
		// SI tick 
		canvas.drawLine(left + siWidth, siTop-top, left + siWidth, siTop, paint);
		// Imperial tick 
		canvas.drawLine(left + imperialWidth, siTop,left + imperialWidth, siTop+top+1, paint);

		// text
		paint.setAntiAlias(true);
		canvas.drawText(siLabel, left + fm.descent,
						fm.ascent+siTop+top/2+2*fm.descent, paint); 
		canvas.drawText(imperialLabel, left + fm.descent,
						siTop - fm.ascent - fm.descent + top/2, paint); 
	}


	//! Draw operation for the Overlay inheritance
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow,
			long when) {
		super.draw(canvas, mapView, shadow);

		// The ruler size is computed dividing screen width in meters by two ;)
		
		GeoPoint p0=mapView.getProjection().fromPixels(0, 0);
		// Measures from (0,0) to (0, width), a vertical run as long as the view is wide, to get
		// the meters spanned by one view width.
		GeoPoint p1=mapView.getProjection().fromPixels(0, canvas.getWidth());
		float distance[]=new float[3];

		Location.distanceBetween(p0.getLatitudeE6()/1e6, p0.getLongitudeE6()/1e6,
								 p1.getLatitudeE6()/1e6, p1.getLongitudeE6()/1e6, distance);
		
		float mSize = distance[0];
		
		drawRuler(canvas, mSize);
		
		// Returning true asks the map to draw again right away.
		return true;
	}

}
