/*
 * Shows a compass screen. onSensorChanged normalises accelerometer and magnetometer readings,
 * turns them into a device azimuth corrected for screen rotation, and stores it as a bearing in
 * degrees through GlobalData. RefreshHandler re-posts itself every 100 ms, reads that bearing back
 * and calls animate_bitmap. animate_bitmap redraws a compass bitmap with its pointer turned to the
 * angle from KiraSudutKeMekah, then rotates the image view toward the heading. Sensors are
 * registered in onResume and released in onPause, which also cancels the pending redraw, so the
 * loop runs only while the activity is in the foreground.
 */
package bravivex.waktusolat.com;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Surface;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.bravivex.lib.GlobalData;
import com.ixremex.lib.baseActivity;

public class QiblaDirection extends baseActivity implements SensorEventListener {
	/**
	 * Marker that Register writes into an accuracy field when the matching sensor is not present
	 * on the device.
	 */
	public static final int SENSOR_UNAVAILABLE = -1;
	/**
	 * Latest accelerometer reading scaled to unit length. It is null in onCreate and after
	 * Unregister, allocated as zeros by Register, and overwritten on every accelerometer event.
	 */
	float[] m_NormGravityVector;
	/**
	 * Latest magnetometer reading scaled to unit length, with the same null, allocate and
	 * overwrite cycle as the gravity vector.
	 */
	float[] m_NormMagFieldValues;
	float[] m_NormNorthVector;
	float[] m_NormEastVector;
	int  m_GravityAccuracy;
	int  m_MagneticFieldAccuracy;
	float m_Norm_Gravity;
	float m_Norm_MagField;
	boolean m_OrientationOK;
	float m_azimuth_radians;
	float m_pitch_radians;			// forward & backward rotation
	float m_pitch_axis_radians;
	SensorManager m_sm;
	  
	/**
	 * Drives the redraw loop; each handled message arms the next one 100 ms later.
	 */
	private RefreshHandler mRedrawHandler = new RefreshHandler();
	Drawable drbackgnd=null;
	Drawable brface=null;
	Drawable brmatch=null;
	Drawable br =null ;
	Drawable compasbr =null ;
	Drawable compasbrpointer = null;
	private ImageView image;
	TextView tvHeading;
	/**
	 * Angle at which the last RotateAnimation ended, used as the start of the next one so the
	 * image turns on from its previous position instead of jumping back to 0.
	 */
	private float currentDegree=0f;
    private GeomagneticField gmf = null;

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qibla);
		Window w = getWindow();
		    WindowInsetsControllerCompat wic = WindowCompat.getInsetsController(w, w.getDecorView());
		    wic.hide(WindowInsetsCompat.Type.systemBars());
		image = (ImageView) this.findViewById(R.id.imageViewCompass);
        tvHeading=(TextView)this.findViewById(R.id.tvHeading);
		m_sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		m_NormMagFieldValues = null;
        m_NormGravityVector = null;
		m_NormEastVector = new float[3];
		m_NormNorthVector = new float[3];
        m_OrientationOK = false;
        // Starts the redraw loop. onResume arms it again, but sleep drops any pending message
        // first, so the two calls never queue two redraws.
        mRedrawHandler.sleep(100);
	}

	/**
	 * Registers this activity for accelerometer and magnetometer events at the given rate and
	 * returns how many of the two sensors exist (0, 1 or 2). The vectors are reallocated so events
	 * can fill them, and each present sensor starts at high accuracy.
	 */
	public int Register(int interval_ms) {
		m_NormGravityVector = new float[3];
		m_NormMagFieldValues = new float[3];
		int num_avail_sensors = 0 ;
		m_OrientationOK = false;
		
		Sensor accelerometerSensor = m_sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER );
    	if( accelerometerSensor != null ) {
    		m_sm.registerListener( this, accelerometerSensor, interval_ms);
    		num_avail_sensors++;
    		m_GravityAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH ;
    	} else {
    		m_GravityAccuracy = SENSOR_UNAVAILABLE ;
    	}

    	Sensor magneticSensor = m_sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD );
        if( magneticSensor != null ) {
            m_sm.registerListener( this, magneticSensor, interval_ms);
    		num_avail_sensors++;
    		m_MagneticFieldAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH ;
    	} else {
    		m_MagneticFieldAccuracy = SENSOR_UNAVAILABLE ;
    	}
  		return num_avail_sensors;
	}
	
	/**
	 * Clearing both vectors means no azimuth is computed until both sensors report again after the
	 * next Register; the listener is then removed from every sensor it was registered for.
	 */
	public void Unregister() {
		m_NormMagFieldValues = null;
		m_NormGravityVector = null;
		m_OrientationOK = false;
	    m_sm.unregisterListener(this);		 
	}

	 /**
	  * Builds a new bitmap the size of the compass face drawable. It draws the background, the
	  * face and then the pointer, each centred on the bitmap's middle, with only the pointer
	  * turned aDegree degrees clockwise about that centre. All drawables are reloaded from
	  * resources on each call, and this happens on every redraw.
	  */
	 Bitmap CreateImag(double aDegree)
	    {
		 		Resources res = this.getResources();
		 		brface=res.getDrawable(R.drawable.compassface);
		 		brmatch=res.getDrawable(R.drawable.compasssidearrowmatch);
		 		br=res.getDrawable(R.drawable.compasssidearrow);
		 		compasbr=res.getDrawable(R.drawable.compasbackgnd);
		 		compasbrpointer = res.getDrawable(R.drawable.compaspointer);
		       Bitmap bm = Bitmap.createBitmap(brface.getIntrinsicWidth(), brface.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		       int vwidth =bm.getWidth();
		       int vheight =bm.getHeight();
		       int x = (vwidth / 2), y = (vheight / 2);
			    Canvas mCanvas= new Canvas(bm);
				mCanvas.save();
				int w=compasbr.getIntrinsicWidth(), h=compasbr.getIntrinsicHeight();
			    // Bounds use integer halves, so an odd-sized drawable loses a pixel but stays
			    // centred: w = 101 gives x-50 to x+50.
			    compasbr.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);	  		 		 	 		    
			    compasbr.draw(mCanvas);
	   		    mCanvas.restore();

			 	//draw the main compass face
	   		  	mCanvas.save();
			 	w=brface.getIntrinsicWidth(); h=brface.getIntrinsicHeight();
			    brface.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);	  		 		 	 		    
	   		    brface.draw(mCanvas);
	   		    mCanvas.restore();
	   		    
	   		 	mCanvas.save();
				// save/restore around the rotation keeps it from leaking into any later drawing on
				// this canvas.
				mCanvas.rotate((float) aDegree, x , y);
				w=compasbrpointer.getIntrinsicWidth(); h=compasbrpointer.getIntrinsicHeight();
			    compasbrpointer.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);	  		 		 	 		    
				compasbrpointer.draw(mCanvas);
	   		    mCanvas.restore();
   		    
			    return bm;
	    	}
	
	
	@Override
	public void onLocationChanged(Location location) {
	 	mCurrentLocation = location;
	 	// stopLocationUpdates is called as soon as a non-null location arrives, so later bearing
	 	// calculations use this fix.
	 	if (mCurrentLocation != null) stopLocationUpdates(); 

	}
	
	/**
	 * Returns the initial great-circle bearing in degrees from the current location, using
	 * atan2(sin Δlon, cos lat·tan φ − sin lat·cos Δlon), with both fixed constants giving the
	 * target point. It returns 0 when no location is known. Example: if the device's longitude
	 * equals the constant, lDelta is 0 and the result is 0 when the denominator is positive, 180
	 * when it is negative.
	 */
	public double KiraSudutKeMekah()
	{
	    double lDelta=0;
		if (mCurrentLocation != null)
		{
			// Longitude difference to the target, converted from degrees to radians; the constant
			// inside tan below is used directly as radians.
			lDelta=(39.82474899291992 - mCurrentLocation.getLongitude()) * Math.PI / 180;
			double lAlpha=mCurrentLocation.getLatitude() * Math.PI / 180;
			// atan2 resolves the quadrant from the signs of both terms, so the result spans
			// -180 to +180 degrees, and when lDenum is 0 it returns exactly ±90.
			double lDenum = (Math.cos(lAlpha) * Math.tan(0.37386697081390596)) - (Math.sin(lAlpha) * Math.cos(lDelta));
			double lTeta = Math.atan2(Math.sin(lDelta), lDenum) * 180 / Math.PI;

			return lTeta;
		}
		else
			return 0;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// SENSOR_DELAY_NORMAL is a platform rate constant passed straight through to
		// registerListener.
		Register(SensorManager.SENSOR_DELAY_NORMAL);
		mRedrawHandler.sleep(100);
	}
	
	@Override
	public void showMsg(String str)
	{
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER,  toast.getXOffset() / 2, toast.getYOffset() / 2);
		toast.show();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Unregister();
		// sleep always posts what = 0, so removing what = 0 messages stops the redraw loop until
		// onResume restarts it.
		mRedrawHandler.removeMessages(0);
	}
	
	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		Sensor sensor;

		sensor = sensorEvent.sensor;
		switch (sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			if( m_NormGravityVector == null )
				m_NormGravityVector = new float[3];
			System.arraycopy( sensorEvent.values, 0, m_NormGravityVector, 0, m_NormGravityVector.length );
			m_Norm_Gravity = (float)Math.sqrt((m_NormGravityVector[0]*m_NormGravityVector[0]) + (m_NormGravityVector[1]*m_NormGravityVector[1]) + (m_NormGravityVector[2]*m_NormGravityVector[2]));
			for (int i=0; i < m_NormGravityVector.length; i++) {
				m_NormGravityVector[i] = m_NormGravityVector[i] / m_Norm_Gravity;
			}
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			{
				if( m_NormMagFieldValues == null )
					m_NormMagFieldValues = new float[3];
				System.arraycopy( sensorEvent.values, 0, m_NormMagFieldValues, 0, m_NormMagFieldValues.length);
				m_Norm_MagField = (float)Math.sqrt(m_NormMagFieldValues[0]*m_NormMagFieldValues[0] + m_NormMagFieldValues[1]*m_NormMagFieldValues[1] + m_NormMagFieldValues[2]*m_NormMagFieldValues[2]);
				for (int i=0;  i < m_NormMagFieldValues.length;  i++) {
					m_NormMagFieldValues[i] = m_NormMagFieldValues[i] / m_Norm_MagField;
				}
			}
			break;
		}

		
		if (m_NormGravityVector != null && m_NormMagFieldValues != null ) {

    		float[] tempR = new float[ 9 ];
    		float[] tempRI = new float[ 9 ];
    		// When getRotationMatrix returns false, for example when the gravity reading is close
    		// to zero, the stored bearing is left unchanged.
    		if( SensorManager.getRotationMatrix(tempR, tempRI, m_NormGravityVector, m_NormMagFieldValues ) == true )
    		{
    			float [] values = new float[ 3 ];
    			SensorManager.getOrientation( tempR, values );
    			// getOrientation puts the azimuth in radians, in the range −π to π, in the first
    			// element.
    			float azimuth = values[ 0 ];
    			int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
    			float ro_radians = 0.0f;
    			final float PI_OVER_2 = (float)(Math.PI / 2.0);
    			switch( rotation ) {
    			case Surface.ROTATION_0:
    				ro_radians = 0.0f;
    				break;
    			case Surface.ROTATION_90:
    				ro_radians = PI_OVER_2;
    				break;
    			case Surface.ROTATION_180:
    				ro_radians = (float)Math.PI;
    				break;
    			case Surface.ROTATION_270:
    				ro_radians = 3.0f * PI_OVER_2;
    				break;
    			}
    			// Adds the display rotation so the heading follows the screen. With ROTATION_90,
    			// π/2 is added.
    			azimuth += ro_radians;
				// Converts radians to degrees, flipping the sign and using 3.14159 for π: an
				// azimuth of π/2 stores about −90.
				GlobalData.setBearing(-360*(azimuth )/(float)(2*3.14159));
    		}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

		switch (sensor.getType()) {
		case Sensor.TYPE_MAGNETIC_FIELD:
			m_MagneticFieldAccuracy = accuracy;
			break;
		case Sensor.TYPE_GRAVITY:
			m_GravityAccuracy = accuracy;
			break;
		}

	}
 
	/**
	 * Created in a field initialiser, so it is bound to the looper of the thread that builds the
	 * activity, and handleMessage runs there.
	 */
	class RefreshHandler extends Handler {
	      @Override 
	      public void handleMessage(Message msg) {
				float degree=GlobalData.getBearing();
				animate_bitmap(degree);
				mRedrawHandler.sleep(100);
	      }
	 
	      public void sleep(long delayMillis) {
	          // Cancelling first keeps at most one redraw queued no matter how often sleep is
	          // called.
	          this.removeMessages(0);
	          sendMessageDelayed(obtainMessage(0), delayMillis);
	      }
	  };

	
	/**
	 * Writes the target angle and the current heading as degrees and minutes into tvHeading,
	 * redraws the compass bitmap with its pointer at the target angle, then animates the image
	 * from currentDegree to degree over 210 ms.
	 */
	void animate_bitmap(float degree)
	{


		// Adding 360 makes a negative atan2 result positive before splitting it. For −45.5, af is
		// 314.5, the floor is 314, and the minutes are 0.5·60 = 30, giving "314° 30'".
		double af=this.KiraSudutKeMekah() + 360.0f;
		double af_floor = Math.floor(af);
		double financial_degree = (af - af_floor)*60.0;
		double financial_degree_floor=Math.floor(financial_degree);
		double financial_liptik = (financial_degree - financial_degree_floor)*60.0;
		String original_qibla="Qibla: " + String.valueOf((int)af_floor) + "\u00b0 " + String.valueOf((int)financial_degree_floor) + "'";
		double qibla_af = af;


		 // Double modulo maps the negated bearing into [0, 360). For degree = 30: −30 % 360 = −30,
		 // +360 = 330, % 360 = 330.
		 af=((-degree % 360.0) + 360.0) % 360.0;
	     af_floor = Math.floor(af);
		 financial_degree = (af - af_floor)*60.0;
		 financial_degree_floor=Math.floor(financial_degree);
		 financial_liptik = (financial_degree - financial_degree_floor)*60.0;
		String current_degree="Heading: " + String.valueOf((int)af_floor) + "\u00b0 " + String.valueOf((int)financial_degree_floor) + "'";

		tvHeading.setText(original_qibla+", "+current_degree);

		// The pointer uses the value before the modulo; an extra 360 degrees of canvas rotation
		// draws the same angle.
		Bitmap cpas = CreateImag(qibla_af);
		image.setImageBitmap(cpas);		

		 	// create a rotation animation (reverse turn degree degrees)
		 	RotateAnimation ra = new RotateAnimation(
		 			currentDegree, 
		 			degree,
		            Animation.RELATIVE_TO_SELF, 0.5f, 
		            Animation.RELATIVE_TO_SELF,
		            0.5f);

		 	// how long the animation will take place
		 	ra.setDuration(210);

		 	// keep the final state after the animation ends
		 	ra.setFillAfter(true);

		 	// Start the animation
		 	image.startAnimation(ra);
		    // Remembering the end angle lets the next animation start here, since fill-after keeps
		    // the image at this angle.
		    currentDegree = degree;
		
	}
	
}
