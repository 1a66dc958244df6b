/*
 * Shows an arrow that points from the device's current fix toward the target held by
 * ActualPositionData. It also shows the distance text, two six-segment accuracy bars and a small
 * compass needle. Accelerometer and magnetometer events feed a raw azimuth through
 * onSensorChanged, while an AsyncTask started in onResume ticks every refreshInterval
 * milliseconds. On each tick the UI thread polls GpsReadClass, smooths the azimuth and redraws
 * everything into one off-screen bitmap used as the layout's foreground. onPause stops the GPS
 * reader, the sensors and the tick loop, and startUiUpdate waits for an earlier loop to end before
 * launching a new one.
 */
package selsatro.benamati.it;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import lorveBex.benamati.it.ActualPositionData;
import lorveBex.benamati.it.DrawGpsClass;
import lorveBex.benamati.it.GpsReadClass;

import nornelio.benamati.it.Preferences;

public class BearingArrowActivity extends Activity implements SensorEventListener
{
	SensorManager sensorManager;
	Sensor accelerometer;
	Sensor magnetometer;
	/**
	 * Latest accelerometer and magnetometer readings; both must be non-null before an azimuth can
	 * be computed.
	 */
	float[] gravityVector;
	float[] geomagneticVector;
	
	/**
	 * requestedToExit is set on the UI thread and ends the background loop. uiTaskTerminated is
	 * set by that loop as it returns, so a new loop is not started while an old one still runs.
	 */
	boolean requestedToExit=false;
	boolean uiTaskTerminated=true;
	int refreshInterval;
	int gpsUpdateTime;
	float gpsUpdateDistance=0;

	Bitmap originalArrowBitmap;
	Drawable originalArrowDrawable;
	GpsReadClass gps = null;
	
	FrameLayout arrowLayout=null;
	int layoutWidth=0;
	int layoutHeight=0;
	Bitmap layoutbitmap=null;
	Canvas layoutCanvas=null;
	DrawGpsClass drawGps=null;
	TextView textDistance=null;
	/**
	 * Fix used for drawing; it falls back to the GPS reader's last location when getBestFix2
	 * returns null, and failCount counts such fallbacks in a row.
	 */
	Location lastPosition=null;
	int maxFailCounts=3;
	int failCount=0;
	int bearingAzimut=0;
	/**
	 * Milliseconds since the last fix request, advanced by refreshInterval on each tick.
	 */
	int lastGpsRequest=0;
	int maxFixAge=4000;
	Paint enabledPaint=null;
	Paint coarsePaint=null;
	/**
	 * Raw sensor azimuth in degrees and the smoothed value that trails it; tolleranceAngle is the
	 * gap in degrees below which the smoothed value stays put.
	 */
	float currentGeomagneticAzimut=0;
	float runningGeomagneticAzimut=0;
	float tolleranceAngle=2;
	Criteria coarseCriteria;
	int barCnt=6;
	/**
	 * One frame per segment for this device's accuracy and for the remote accuracy; onCreate fills
	 * all six slots, matching barCnt.
	 */
	FrameLayout []meBarElements=new FrameLayout[barCnt];
	FrameLayout []otherBarElements=new FrameLayout[barCnt];

	//ritorna la risorsa corispondente allo stato della precisione
	int getBarColor(int elements)
	{
		// With barCnt 6 the thresholds are 2 and 4: 0 or 1 lit segments give led_verde, 2 or 3
		// give led_arancione, and 4 or more give led_rosso.
		if(elements<barCnt/3)
			return R.drawable.led_verde;
		else if(elements<barCnt/3*2)
			return R.drawable.led_arancione;
		else
			return R.drawable.led_rosso;
	}
	
	/**
	 * Each bar lights one segment per whole 10 units of accuracy, and at least one for any
	 * positive value. All lit segments share the colour picked from their count, so an accuracy of
	 * 35 lights 3 segments in led_arancione and turns off the other 3. Zero or negative values
	 * turn the bar off, and 60 or more lights all six.
	 */
	void drawPrecisionBar(double me,double other)
	{
		int me_elements=0;
		int other_elements=0;
		
		if(me>0)
			me_elements=Math.max(1,(int)(me/10));
		if(other>0)
			other_elements=Math.max(1,(int)(other/10));
	
			// Cambia il colore della barra
		for(int i=0;i<me_elements &&i<barCnt;i++)
		{
			meBarElements[i].setBackgroundResource(getBarColor(me_elements));
		}
		for(int i=0;i<other_elements &&i<barCnt;i++)
		{
			otherBarElements[i].setBackgroundResource(getBarColor(other_elements));
		}
		
			// spengo i led rimasti
		for(int i=me_elements;i<barCnt;i++)
		{
			meBarElements[i].setBackgroundResource(R.drawable.led_spento);
		}

		for(int i=other_elements;i<barCnt;i++)
		{
			otherBarElements[i].setBackgroundResource(R.drawable.led_spento);
		}
	}

	// funzione di utilita': ricalcola le dimensioni di un bitmap
	Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) 
	{
		// The parameters take height before width; the factors scale the source onto the requested
		// size, and the final true asks for filtered scaling.
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0,
		    width, height, matrix, true); 
		return resizedBitmap;
	}

	
	void startUiUpdate()
	{
		while(!uiTaskTerminated) SystemClock.sleep(10);

		// Both flags are set here, before the loop starts, so that a restarted loop clears an
		// earlier exit request and a pause that comes before the worker runs still stops it.
		uiTaskTerminated=false;
		requestedToExit=false;
		AsyncTask <Void,Double,Void>task=new AsyncTask<Void,Double,Void>()
		{
		// background thread
			@Override
			protected Void doInBackground(Void... thr)
			{
				// The published value only serves as a tick: each publishProgress makes
				// onProgressUpdate run once on the UI thread.
				while(!requestedToExit)
				{
					publishProgress(new Double(Math.random()));
					SystemClock.sleep(refreshInterval);
				}
				
				// Set only after the loop ends, letting startUiUpdate launch a new one.
				uiTaskTerminated=true;
				return null;
			}
			// thread interfaccia utente
			protected void onProgressUpdate(Double... values)
			{
		// Aggiorna la posizione
				if((lastGpsRequest>=gpsUpdateTime || lastGpsRequest==0 )
						&& gps != null &&  gps.lastLocation!=null )
				{
					// aggiorna la posizione
					lastPosition=gps.getBestFix2(gpsUpdateTime);
					// When no best fix comes back, the previous last location is reused and
					// counted as a failure; a good fix resets the count.
					if(lastPosition==null) 
					{
						lastPosition=gps.lastLocation;
						failCount++;
					}
					else failCount=0;
					
					lastGpsRequest=0;
				}
				// The counter is reset to 0 just before this add, so with 100 and 1000 a new fix
				// is requested every 10 ticks; the ==0 test holds only on the first tick.
				lastGpsRequest+=refreshInterval;		

				if(layoutWidth != 0 && layoutHeight != 0)
				{
					Location current_position=null;	
					boolean is_coarse = true;
					
					if(lastPosition!=null)
					{
						current_position=lastPosition;
						// Treated as coarse when there is no fix, when it came from the "network"
						// provider, or after maxFailCounts (3) fallbacks in a row; coarse arrows
						// use the greyed coarsePaint.
						is_coarse=lastPosition.getProvider().compareTo("network")==0;

						if(failCount>=maxFailCounts)
							is_coarse=true;
					}
					
						// inerzia esponenziale al rumore
					if(runningGeomagneticAzimut != currentGeomagneticAzimut)
					{
							// sistemo -180 -- + 180
						float run_pos=runningGeomagneticAzimut+180;
						float current_pos=currentGeomagneticAzimut+180;
						
						// Both angles are moved into 0..360 and their difference is wrapped into
						// -180..180, so smoothing turns the short way round. Each tick moves a
						// quarter of the gap, and only when the gap exceeds tolleranceAngle. For
						// example, running 170 and current -170 give 350 and 10, a difference of
						// -340 wrapped to 20, a step of 5 and a new running value of 175.
						float diff_pos=current_pos-run_pos;
						if(diff_pos>180) diff_pos-=360;
						else if(diff_pos<-180) diff_pos+=360;
						
						float diff=diff_pos/4;
					
					   if(Math.abs(diff_pos)> tolleranceAngle)
					   {
						 
						   run_pos+=diff;
						   if(run_pos>360) run_pos-=360;
						   else if(run_pos<0) run_pos+=360;
										
							runningGeomagneticAzimut=run_pos-180;
					   }
					}
					
					// Clears the whole bitmap to transparent before each redraw.
					layoutCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
				
					if(current_position != null)
					{				
						ActualPositionData remote=ActualPositionData.getInstance();
						double distance=remote.getDistanceFrom(current_position.getLatitude(),current_position.getLongitude());
						double bearing=remote.getBearingTo(current_position.getLatitude(),current_position.getLongitude());
						String distance_string=remote.getDistanceAsString(distance);
						// The arrow angle is the smoothed azimuth plus the bearing to the target;
						// it is a field, so with no fix the arrow keeps its last angle.
						bearingAzimut=(int)(runningGeomagneticAzimut+bearing);

						// aggiorna il testo relativo alla distanza
						textDistance.setText(distance_string);

						// Cambia il colore della barra
						drawPrecisionBar(current_position.getAccuracy(),remote.accuratezza);
					}
					else
					{	
						textDistance.setText(" ---");
						drawPrecisionBar(0,0);
					}

										// Disegna la freccia
					Matrix arrow_rotator = new Matrix();
					// Rotates about the arrow bitmap's centre, then moves it to the layout centre;
					// the arrow was scaled to a square of the shorter side.
					arrow_rotator.postRotate(bearingAzimut,originalArrowBitmap.getWidth()/2,originalArrowBitmap.getHeight()/2);
					arrow_rotator.postTranslate((layoutWidth-originalArrowBitmap.getWidth())/2, (layoutHeight-originalArrowBitmap.getHeight())/2);
					
					if(!is_coarse) layoutCanvas.drawBitmap(originalArrowBitmap,arrow_rotator,enabledPaint);
					else layoutCanvas.drawBitmap(originalArrowBitmap,arrow_rotator,coarsePaint);
					// This bitmap also backs the foreground drawable, and the compass below is
					// drawn into it after this call.
					arrowLayout.setForeground(new BitmapDrawable(layoutbitmap));

					// Disegna la bussola
					int canvas_width=layoutCanvas.getWidth();
					int canvas_height=layoutCanvas.getHeight();
					// The needle half-length is 40% of half the shorter side and its half-width
					// 20% of that; a 400 by 600 canvas gives 80 and 16 pixels.
					int radius=(int) (Math.min(canvas_width/2, canvas_height/2)*0.4);
					int larghezza_ago=(int) (radius*0.2);					
					Point center=new Point(canvas_width/2,canvas_height/2);
			
					// Each half of the needle is a triangle with its tip on the radius and its
					// base across the centre, north above and south below before rotation.
					Point nord_path[]=new Point[3];
					nord_path[0]=new Point(center.x,center.y-radius);
					nord_path[1]=new Point(center.x-larghezza_ago,center.y);
					nord_path[2]=new Point(center.x+larghezza_ago,center.y);

					Point sud_path[]=new Point[3];
					sud_path[0]=new Point(center.x,center.y+radius);
					sud_path[1]=new Point(center.x-larghezza_ago,center.y);
					sud_path[2]=new Point(center.x+larghezza_ago,center.y);

					// Degrees to radians; rotate turns points clockwise on screen for positive
					// angles.
					double rotate=runningGeomagneticAzimut/180*Math.PI;
					nord_path[0]=rotate(center,nord_path[0],rotate);
					nord_path[1]=rotate(center,nord_path[1],rotate);
					nord_path[2]=rotate(center,nord_path[2],rotate);
	
					sud_path[0]=rotate(center,sud_path[0],rotate);
					sud_path[1]=rotate(center,sud_path[1],rotate);
					sud_path[2]=rotate(center,sud_path[2],rotate);

					Path path=new Path();
					Paint paint_bussola=new Paint();
					paint_bussola.setStyle(Paint.Style.FILL);
					paint_bussola.setAntiAlias(true);
									
					path.reset();
					path.moveTo(nord_path[0].x, nord_path[0].y);
					path.lineTo(nord_path[1].x, nord_path[1].y);
					path.lineTo(nord_path[2].x, nord_path[2].y);
					path.moveTo(nord_path[0].x, nord_path[0].y);
					// Semi-transparent red for north, semi-transparent dark blue for south.
					paint_bussola.setColor(0xA0FF0000);
					layoutCanvas.drawPath(path, paint_bussola);					
					
					
					path.reset();
					path.moveTo(sud_path[0].x, sud_path[0].y);
					path.lineTo(sud_path[1].x, sud_path[1].y);
					path.lineTo(sud_path[2].x, sud_path[2].y);
					path.moveTo(sud_path[0].x, sud_path[0].y);
					paint_bussola.setColor(0xA0000080);
					layoutCanvas.drawPath(path, paint_bussola);

				}
				else
				{
					// Until the layout has been measured its size is 0 and nothing is drawn. The
					// first tick with a real size creates the off-screen bitmap and scales the
					// theme arrow to fit, and later ticks take the drawing branch.
					layoutWidth=arrowLayout.getWidth();
					layoutHeight=arrowLayout.getHeight();
					if( layoutWidth != 0 && layoutHeight != 0)
					{
						layoutbitmap=Bitmap.createBitmap(layoutWidth,layoutHeight, Bitmap.Config.ARGB_8888);
						layoutCanvas = new Canvas(layoutbitmap);
						
						int size=Math.min(layoutWidth, layoutHeight);
						originalArrowBitmap = getResizedBitmap(((BitmapDrawable) originalArrowDrawable).getBitmap(),size,size);				
					}
				}
			}
		};
		task.execute();
	}
	
	  /**
	   * Puts p in polar form around centro, adds angle to its direction and converts back,
	   * rounding to whole pixels. Because screen y grows downwards, a positive angle turns
	   * clockwise: a point straight above the centre turned by π/2 lands straight to its right.
	   */
	  Point rotate(Point centro,Point p,double angle)
	  {
		  double dx=centro.x-p.x;
		  double dy=centro.y-p.y;
		  
		  double ro=Math.sqrt(dx*dx+dy*dy);
		  double phi=Math.atan2(dy, dx);
		  
		  double rotate_by=phi+angle;
		  
		  int new_x=(int)Math.round(centro.x-Math.cos(rotate_by)*ro);
		  int new_y=(int)Math.round(centro.y-Math.sin(rotate_by)*ro);
		  return new Point(new_x,new_y);
	  }
	  
	void stopUiUpdate()
	{
		// The background loop sees this only after its current sleep, so it ends up to
		// refreshInterval milliseconds later.
		requestedToExit=true;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    // The theme is applied before super.onCreate so the layout and the arrow attribute below
	    // resolve against it.
	    Preferences.getInstance(this).setCurrentTheme(this);
	    super.onCreate(savedInstanceState);
	    
		setContentView(R.layout.bearing_arrow);

		if(!Preferences.getInstance(this).getBoolean("hideAds"))
		{
			// Look up the AdView as a resource and load a request.
			AdView adView = (AdView) this.findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
			adView.loadAd(adRequest);
		}
		else
		{
			// Hide the AdView
			((AdView) this.findViewById(R.id.adView)).setVisibility(View.GONE);
		}
	
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// set local variables for frame elements
		 meBarElements[0]=(FrameLayout) findViewById(R.id.frameMe1);
		 meBarElements[1]=(FrameLayout) findViewById(R.id.frameMe2);
		 meBarElements[2]=(FrameLayout) findViewById(R.id.frameMe3);
		 meBarElements[3]=(FrameLayout) findViewById(R.id.frameMe4);
		 meBarElements[4]=(FrameLayout) findViewById(R.id.frameMe5);
		 meBarElements[5]=(FrameLayout) findViewById(R.id.frameMe6);

		
		 otherBarElements[0]=(FrameLayout) findViewById(R.id.frameOther1);
		 otherBarElements[1]=(FrameLayout) findViewById(R.id.frameOther2);
		 otherBarElements[2]=(FrameLayout) findViewById(R.id.frameOther3);
		 otherBarElements[3]=(FrameLayout) findViewById(R.id.frameOther4);
		 otherBarElements[4]=(FrameLayout) findViewById(R.id.frameOther5);
		 otherBarElements[5]=(FrameLayout) findViewById(R.id.frameOther6);

		// Tick period 100 ms and fix refresh 1000 ms; the distance of 0 goes to GpsReadClass as
		// its update distance.
		refreshInterval=100;
		gpsUpdateTime=1000;
		gpsUpdateDistance=0;
		
		enabledPaint = new Paint();	
		coarsePaint = new Paint();	

		enabledPaint.setAntiAlias(true);
		enabledPaint.setFilterBitmap(true);
		coarsePaint.setAntiAlias(true);
		coarsePaint.setFilterBitmap(true);
		
		 // Saturation 0 turns the coarse arrow grey, and alpha 160 of 255 makes it partly
		 // transparent.
		 ColorMatrix cm = new ColorMatrix();
		 cm.setSaturation(0);
		 coarsePaint.setColorFilter(new ColorMatrixColorFilter(cm));
		 coarsePaint.setAlpha(160);

		// legge il drawable della freccia dal tema corrente
		TypedValue arrowValue = new TypedValue();
		getTheme().resolveAttribute(R.attr.arrow, arrowValue, true);

		// The theme's arrow attribute must reference a style whose background is the arrow
		// drawable; only then is originalArrowDrawable set.
		if (arrowValue.type == TypedValue.TYPE_REFERENCE)
		{
			int[] attrs = {android.R.attr.background};
			TypedArray a = obtainStyledAttributes(arrowValue.resourceId, attrs);
			a.getValue(0, arrowValue);
			originalArrowDrawable=a.getDrawable(0);
			a.recycle();
		}
		        
		arrowLayout = (FrameLayout) findViewById(R.id.arrowLayout);
		textDistance = (TextView) findViewById(R.id.textDistance);
		
		gps=new GpsReadClass(this, gpsUpdateTime, gpsUpdateDistance);		
		drawGps = new DrawGpsClass(this, null, null, null, null, null, null);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
	    // initialize your android device sensor capabilities
	    sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	    accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	    magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	    
	    coarseCriteria=new Criteria();
	    coarseCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		// GPS and both sensors start before the loop so its first ticks can find data; onPause
		// undoes all three.
		gps.resume();
	    sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
	    sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
		startUiUpdate();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		gps.pause();
	    sensorManager.unregisterListener(this);
	    stopUiUpdate();
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy){/*do nothing*/}
	
	@Override
	public void onSensorChanged(SensorEvent event)
	{	
		// These local arrays shadow the generated resource class R, so resource references through
		// R do not work in this method.
		float R[] = new float[9];
		float I[] = new float[9];
		  // capture the event from your accelerometer and magnetometer
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
				gravityVector=event.values;

		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
				geomagneticVector=event.values;
		
		 if (gravityVector != null && geomagneticVector != null)
		 {	 
			 // getRotationMatrix returns false when the readings cannot give a matrix, and the
			 // last azimuth is then kept.
			 if (SensorManager.getRotationMatrix(R, I, gravityVector, geomagneticVector))
			 {		  
				float orientation[] = new float[3];
				SensorManager.getOrientation(R, orientation);
				// orientation[0] is the azimuth in radians; it is negated and turned into degrees
				// with 6.28318 as 2π, so facing east (π/2) gives -90 and the needle turns against
				// the device.
				currentGeomagneticAzimut = -orientation[0]*360/6.28318f;
			 }
		 }
	}	
}
