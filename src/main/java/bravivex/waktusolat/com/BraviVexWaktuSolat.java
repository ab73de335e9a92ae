/*
 * Shows a prayer-time clock screen as an Android fragment. onCreateView loads location, timezone,
 * alert and display preferences into fields, configures a WaktuSolatClock, sizes the views and
 * starts a RefreshHandler loop. That loop's updateUI pass recomputes prayer times and redraws the
 * clock images and text every 1000 ms, or 300 ms for style 17. onPause stops the loop and onResume
 * restarts it after re-reading settings. Background images pass through a chain of AsyncTasks:
 * SetBackGndTask saves a picked image, LoadImg decodes and crops the chosen file, and
 * SetBackGndImgTask installs it. onActivityResult applies results from other screens by request
 * code, and setting a clock's LastMinute to -1 is the shared way to force the next tick to redraw.
 */
package bravivex.waktusolat.com;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;
import com.bravivex.lib.JSONfunctions;
import com.bravivex.lib.BravivexApplication;
import com.ixremex.lib.WaktuSolatClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

public class BraviVexWaktuSolat extends Fragment {

	/**
	 * Request codes compared in onActivityResult; the other codes handled there (205, 206, 210,
	 * 211, 212) are written as literals in the switch.
	 */
	private static final int STATIC_INTEGER_VALUE = 105;
	private static final int STATIC_INTEGER_VALUE_SET = 106;
	/**
	 * Fling thresholds used by GestureListener: a horizontal swipe must travel more than this many
	 * pixels and move faster than the velocity limit, in pixels per second as GestureDetector
	 * reports it.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * Static, so every instance of this fragment shares one preferences handle and one editor;
	 * each batch of writes reassigns editor from settings.edit() before putting values and
	 * committing.
	 */
	static SharedPreferences.Editor editor;
	static SharedPreferences settings;
	public int Orientation;
	private String  UniqueID;
	public File directory;
	private float latitude;
	private float longitude;
	int screen_height;
	int screen_width;
	GestureDetector gdt=null;
	private int[] viewCoords = new int[2];
	/**
	 * Defaults for the values onCreateView reads from the LAT, LONG, GMT2 and HEIGHT2 preferences;
	 * GMT is an offset in hours and may be fractional, such as 5.5.
	 */
	public float GLT = 3.1597f;
	public float GBT = 101.7f;
	public float GMT = 8.0f;
	public float HGT = 0.0f;
	/**
	 * Alert lead value parsed from ALERTPRIOR2 and copied to each calculator; onCreateView and the
	 * STATIC_INTEGER_VALUE result cap it at 30.
	 */
	public float alert_prior = 5.0f;
	private int OpenTimes = 0;
	private String CurrCity = "";
	/**
	 * True while SetBackGndTask or SetBackGndImgTask is pending, from construction until
	 * onPostExecute; meanwhile LoadImg decodes nothing and onResume and onConfigurationChanged
	 * skip AdjustOrientation.
	 */
	private boolean disabled_orientation_change = false;
	private boolean brated = false;
	private boolean use_stored_data = true;
	/**
	 * Index derived in onCreateView from the UPDATEINTERVAL2 string: 30 gives 3, 15 gives 2, 10
	 * gives 1 and 5 gives 0.
	 */
	private int update_interval = 3;
	private boolean azan_notify = false;
	private boolean prefAutoBoot = false;
	public boolean prefMutiaraKata = true;
	public boolean prefAlwaysLandScape = false;
	public boolean prefPreventScreenDim = false;
	public boolean prefInnerClockBackGnd = false;
	private boolean backgnd_animate = false;
	public boolean pref24hrFormat = true;
	public boolean prefBackgndfollowtheme = true;
	public boolean prefEarthTheme = false;
	public int theme_type = 6;
	/**
	 * Read from FIRST_TIME; while it is 0 and autoloc is on, updateUI shows the location-wait
	 * texts instead of prayer data. onResume forces it to 0 when no city is stored.
	 */
	public int first_time = 1;
	boolean autoloc = false;
	Dialog mysilentdialog = null;
	private boolean wide_image = false;
	private float xSkew = 0.0f;
	private float myVelocityX = 0.0f;
	private boolean display_big_clock = true;
	private String kariah_msg = "";
	private String kariah_name = "";
	private String kariah_place = "";
	private String kariah_city = "";
	private String kariah_code = "";
	private String kariah_admin = "";
	private String userid = "";
	private String community_reg = "0";
	private boolean async_begin = false;
	private int start_delay_time = 500000;
	private boolean on_exited = false;
	private boolean first_load = true;
	/**
	 * Millisecond timestamp that updateUI counts down to while a location fix is awaited; once it
	 * lies in the past the retry message is shown instead.
	 */
	public double start_detect_location = 0.0;
	public boolean prefFollowPhoneSettingGmt = true;
	/**
	 * AdjustOrientation sets this to 0 in every case, and updateUI passes it to the list clock.
	 */
	private int bot_offset = 100;
	private UpdateHandler mUpdateHandler = new UpdateHandler();
	/**
	 * Drives the redraw loop; RefreshHandler.sleep keeps at most one tick queued.
	 */
	private RefreshHandler mRedrawHandler = new RefreshHandler();
	public boolean isNotActivate = true;
	/**
	 * The big clock built in onCreateView; it stays null if construction or the first calculation
	 * throws. updateUI does nothing further unless both this and mWaktuSolatList are non-null.
	 */
	public WaktuSolatClock mWaktuSolatClock = null;
	public WaktuSolatClock mWaktuSolatList = null;
	private ImageView view_instance = null;
	private ImageView small_clock = null;
	private TextView tv_hijri_date = null;
	private TextView tv_to_waktu_solat = null;
	private TextView tv_date = null;
	private TextView tv_location = null;
	private ImageView curr_touch = null;
	/**
	 * True between onPause and onResume; updateUI then neither reschedules itself nor draws, so
	 * the loop ends until onResume calls sleep again.
	 */
	private boolean pause_async = false;
	private String click_link = "";
	private boolean last_next_img_link = false;
	public String Locality = "";
	public boolean prefEnglish = false;
	public boolean notification_only = false;
	private boolean noAds = false;
	private AdView mAdView = null;
	public boolean prevent_dim = false;
	public boolean auto_ringer_silent_enable = false;
	public double RingerSilentDuration = 0.0;
	public boolean bDisplaySilentModeTimeLapse = true;
	public boolean prefAntiClockWise = false;
	private boolean frontAds = false;
	public View rootView = null;
	/**
	 * Chooses which clock draws into which ImageView in updateUI and, through adjust_weight, the
	 * layout weights; style 17 also shortens the tick to 300 ms.
	 */
	public int display_style = 3;

	/**
	 * Reads every stored setting into fields, writes missing defaults back, builds the big clock
	 * and starts the redraw loop. The inflated newmain view is returned whether or not the clock
	 * could be built.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView    = inflater.inflate(R.layout.newmain,container,false);
		
		// Orientation has to be set before ReassignViews runs, because AdjustOrientation chooses
		// the portrait or landscape layout branch from it.
		Orientation = getScreenOrientation();
		try {
			gdt=null;
			this.gdt = new GestureDetector(this.getActivity(),new GestureListener());
		} catch (Exception e) {
			gdt=null;
		}
		UniqueID = getUniqueID(getActivity());
		settings = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());     
		prefAlwaysLandScape = settings.getBoolean("prefAlwaysLandScape", false);
		prefBackgndfollowtheme = settings.getBoolean("prefBackgndfollowtheme", true);
		prefEarthTheme = settings.getBoolean("prefEarthTheme",  false);
		// The helper's isActivate result is stored in isNotActivate unchanged; ReassignViews and
		// onActivityResult read it for ad and screen-dim handling.
		isNotActivate	=	SolatApplication.getHelper(getActivity()).isActivate();
		prefFollowPhoneSettingGmt=settings.getBoolean("prefFollowPhoneSettingGmt", true);    
		brated=settings.getBoolean("RATED",false);
		prefEnglish=settings.getBoolean("prefEnglish", false);   
		auto_ringer_silent_enable = settings.getBoolean("ringer_silent", false);
		bDisplaySilentModeTimeLapse = settings.getBoolean("bDisplaySilentModeTimeLapse", true);
		prefAntiClockWise =settings.getBoolean("prefAntiClockWise", true);
		// RingerSilentDurationLimit holds the epoch-millisecond deadline written by
		// manualSilentMode; updateUI compares it with the current time to show the silent
		// countdown.
		RingerSilentDuration=Double.valueOf(settings.getString("RingerSilentDurationLimit","0"));
		this.noAds=settings.getBoolean("NOADS",false);
		this.prevent_dim=settings.getBoolean("prevent_dim", false);
		settings.getInt("TIMES_RUN", 0);
		this.azan_notify=settings.getBoolean("AZANNOTIFY",true);
		frontAds=false;
  
		// A stored string that does not parse throws NumberFormatException. The catch then
		// rewrites all four keys, while fields already parsed before the failing one keep their
		// parsed values.
		try {
			GLT=Float.valueOf(settings.getString("LAT", "3.1597"));	
			GBT=Float.valueOf(settings.getString("LONG", "101.7"));
			HGT=Float.valueOf(settings.getString("HEIGHT2", "0")); 
			GMT=Float.valueOf(settings.getString("GMT2", "8"));		
		} catch(Exception ex){
			editor = settings.edit();
			editor.putString("LAT", "3.25");
			editor.putString("LONG", "101.42");
			editor.putString("HEIGHT2", "0");
			editor.putString("GMT2", "8");
			editor.commit(); 
		}

		float tt	 =	Float.valueOf(settings.getString("TAHAJUDTIME2", "60"));
		// The flag key defaults to 0, so this block writes default timings on the first run and
		// again whenever TAHAJUDTIME2 parses to zero.
		int version  =  settings.getInt("VER_1.3.62", 0);
		// first run of this version: write default timings
		if ((tt==0) || (version==0))
		{
			editor = settings.edit();
			editor.putInt("VER_1.3.62", 1);
			editor.putString("TAHAJUDTIME2",  "60");
			editor.putString("ALERTPRIOR2",  "10");
			editor.putString("TAHAJUDTIME3",  "30");
			editor.putString("prefAutoRingerSilentMinuteSubuh",  "25");
			editor.putString("prefAutoRingerSilentMinuteZohor",  "25");
			editor.putString("prefAutoRingerSilentMinuteAsar",  "25");
			editor.putString("prefAutoRingerSilentMinuteMaghrib",  "25");
			editor.putString("prefAutoRingerSilentMinuteIsyak",  "25");
			editor.putString("prefAutoRingerSilentMinuteJumaat",  "60");
			editor.commit();
		} 
		// A second one-time flag; once set, this code never resets ALERTPRIOR2 to 10 again.
		version  =  settings.getInt("VER_1.3.67", 0);
		if (version==0)
		{
			editor = settings.edit();
			editor.putInt("VER_1.3.67", 1);
			editor.putString("ALERTPRIOR2",  "10");
			editor.commit();
		} 
		
		if (prefFollowPhoneSettingGmt){
			// getOffset includes daylight saving at the current instant; dividing milliseconds by
			// 3,600,000 gives hours, so +8:00 gives 8.0 and +5:30 gives 5.5. The value is written
			// back to GMT2 so later reads agree.
			float gmt=TimeZone.getDefault().getOffset((new java.util.Date()).getTime())/3600000.0f; 
			editor = settings.edit();
			editor.putString("GMT2", String.valueOf(gmt));
			editor.commit();
			GMT=gmt;
		}
		kariah_code = "";
		kariah_name = settings.getString("kariah_name", "");
		kariah_place    = settings.getString("kariah_place", "");
		kariah_city    = settings.getString("kariah_city", "");
		kariah_admin    = settings.getString("kariah_admin", "NONE");
		userid    = settings.getString("userid", "");
		pref24hrFormat  = settings.getBoolean("pref24hrFormat", true);
		// alert_prior falls back to 10 when ALERTPRIOR2 does not parse; the cap of 30 is applied
		// further down.
		String alert_prior_str  = settings.getString("ALERTPRIOR2","10");
		try {
			alert_prior = Float.valueOf(alert_prior_str);
		}
		catch (Exception ex){
			alert_prior = 10;
		}
		autoloc = settings.getBoolean("AUTOLOCATION",true);
		

		prefAutoBoot =settings.getBoolean("prefAutoBoot", false);
		prefPreventScreenDim = settings.getBoolean("prefPreventScreenDim", false);
		prefInnerClockBackGnd = settings.getBoolean("prefInnerClockBackGnd", false);
		prefMutiaraKata = settings.getBoolean("prefMutiaraKata", true);
		settings.getBoolean("bAlertNearByMosque", true);
		backgnd_animate = settings.getBoolean("BACKGNDANIMATE",false);

		Log.d("WS","UPDATEINTERVAL2="+settings.getString("UPDATEINTERVAL2", "3"));
		// Any string other than the four listed leaves update_interval at its field default of 3.
		String update_interval_str = settings.getString("UPDATEINTERVAL2", "30");  
		if (update_interval_str.equals("30")) {
			update_interval = 3;
		}
		if (update_interval_str.equals("15")) {
			update_interval = 2;
		}
		if (update_interval_str.equals("10")) {
			update_interval = 1;
		}
		if (update_interval_str.equals("5")) {
			update_interval = 0;
		}          
		// THEME2 is stored as a string and parsed here; onResume parses it again, so a theme
		// changed on another screen is picked up on return.
		theme_type = Integer.valueOf(settings.getString("THEME2","2"));
		first_time = settings.getInt("FIRST_TIME", 0);

		if (this.alert_prior > 30) {
			this.alert_prior  = 30;
		}
		 
		// latitude and longitude copy the stored coordinates; updateUI feeds them to the
		// calculators only when use_stored_data is false.
		longitude = GBT;
		latitude = GLT;
		CurrCity = settings.getString("CITY","");
      
		if ("".equals(CurrCity)) {
			// no city name: show the coordinates as degrees and minutes
			double g1,g2,g3;
			// Whole degrees first, then the fraction times 60 floored to minutes. With GLT at
			// 3.1597 this gives 3 and 9, shown as 3° 9'.
			g1=Math.floor(GLT);
			g2=Math.floor((GLT-g1)*60);
			g3=Math.floor((((GLT-g1)*60)-g2)*60);
			String lat=String.valueOf((int)g1)+"\u00B0 "+String.valueOf((int)g2)+"'";
			g1=Math.floor(GBT);
			g2=Math.floor((GBT-g1)*60);
			g3=Math.floor((((GBT-g1)*60)-g2)*60);
			String longe=String.valueOf((int)g1)+"\u00B0 "+String.valueOf((int)g2)+"'";
			this.Locality= lat+", "+longe;
		}
		else {
			this.Locality= CurrCity;
		}      
            
		Resources r = getResources(); 
		try {
			// Settings are copied onto the clock and its solatcalc before the first CalcSolatTime
			// call; afterwards CurrCity is replaced by Locality, which may be the degree text
			// built above.
			mWaktuSolatClock = new WaktuSolatClock(this.getActivity(),r);       //big clock              
			mWaktuSolatClock.display_type = settings.getInt("display_type",0);
			mWaktuSolatClock.solatcalc.calc_GLT = GLT;
			mWaktuSolatClock.solatcalc.calc_GBT = GBT;
			mWaktuSolatClock.solatcalc.GMT=GMT;
			mWaktuSolatClock.solatcalc.alert_prior = alert_prior;
			mWaktuSolatClock.solatcalc.Format24hr = pref24hrFormat;
			mWaktuSolatClock.isNotActivate = isNotActivate;
			mWaktuSolatClock.prefInnerClockBackGnd = prefInnerClockBackGnd;  
			mWaktuSolatClock.CurrCity = CurrCity;
			mWaktuSolatClock.theme_type = theme_type;                   
			mWaktuSolatClock.prefAntiClockWise = prefAntiClockWise;
			mWaktuSolatClock.solatcalc.CalcSolatTime(true,getActivity(),0,0,0,"old",false);                        
			mWaktuSolatClock.CurrCity = this.Locality;
			// ReassignViews needs rootView already inflated; it goes on to AdjustOrientation,
			// which also starts the first background load.
			ReassignViews();
			// First tick after 100 ms; from then on updateUI reschedules itself.
			mRedrawHandler.sleep(100);   
		} catch (Exception e) {
			mWaktuSolatClock = null;
			showMsg(e.getMessage());
		}           
		return rootView;
	}
    
   
	/**
	 * Deleting the saved copy makes LoadImg fall back to a bundled image, unless the backgnd_img
	 * preference names a file that still exists.
	 */
	public void resetBackground() {  
		File img_file    = new File(directory,"def_back_wide.PNG");
		if (img_file.exists()) {
			img_file.delete();
		}
                
		LoadImg loadimg = new LoadImg();
		loadimg.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,getActivity());  
	}
        
	/**
	 * Starts the picked-image chain: SetBackGndTask saves the image, then LoadImg and
	 * SetBackGndImgTask show it.
	 */
	public void setBackground(Uri p_uri){
		SetBackGndTask setbackgndtask = new SetBackGndTask(p_uri);
		setbackgndtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,getActivity());
	}
	
	
	/**
	 * Looks up a string resource by name in this package; getIdentifier returns 0 for an unknown
	 * name, and getString(0) then throws Resources.NotFoundException.
	 */
	private String getStringResourceByName(Context ctx,String name) {
		String packName = ctx.getPackageName();
		int resId = ctx.getResources().getIdentifier(name, "string", packName);
		return ctx.getString(resId);
	}
        
	/**
	 * Binds the clock ImageViews and the four text views, scales the text to the screen and hands
	 * over to AdjustOrientation.
	 */
	public void ReassignViews() {        
		// When isNotActivate is false, ads are turned off for this fragment.
		if (this.isNotActivate==false) {
			this.noAds= true;            
		}
		small_clock     = (ImageView)rootView.findViewById(R.id.solat_clock_small);
		view_instance   = (ImageView)rootView.findViewById(R.id.solat_clock_id);    
		view_instance.getLocationOnScreen(viewCoords); 
		//get font size
		DisplayMetrics metrics =new  DisplayMetrics();
		Display d = this.getActivity().getWindowManager().getDefaultDisplay(); 
		d.getMetrics(metrics);
		float fontSize = 0;      
		// Font size comes from the shorter screen side in dp: 6.5/120 of it minus 2. A 360 dp wide
		// portrait phone gets 17.5, applied as 17 sp. A result of zero or less leaves the text
		// sizes unchanged.
		final float scale = getResources().getDisplayMetrics().density;
		float dpHeight = metrics.heightPixels / scale;
		float dpWidth = metrics.widthPixels / scale;
		Log.d("WS", "H="+String.valueOf(dpHeight)+", W="+String.valueOf(dpWidth));
		if (dpWidth<dpHeight) {
			fontSize=dpWidth*(6.5f/120)-2;	  
		}
		else {
			fontSize=dpHeight*(6.5f/120)-2;	    
		}
		tv_hijri_date = (TextView)rootView.findViewById(R.id.ws_hijri_date);        
		// Each lookup is null-checked, so a layout that lacks one of these views is simply
		// skipped.
		if (tv_hijri_date!=null) {
			if  (fontSize>0) {
				tv_hijri_date.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)fontSize);
			}
			tv_hijri_date.setGravity(Gravity.RIGHT);
		}
		tv_location = (TextView)rootView.findViewById(R.id.ws_location);
		if (tv_location!=null) {  
			if  (fontSize>0) {
				tv_location.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)fontSize);
			}
		}    
		tv_date = (TextView)rootView.findViewById(R.id.ws_date);
		if (tv_date!=null) {   
			if  (fontSize>0) {
				tv_date.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)fontSize);
			}      
		}
		tv_to_waktu_solat = (TextView)rootView.findViewById(R.id.ws_to_waktu_solat);
		if (tv_to_waktu_solat!=null) {      
			if  (fontSize>0) {
				tv_to_waktu_solat.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)fontSize);
			}      
		}  
		AdjustOrientation();  

	}
    
	
	/**
	 * Decodes a file near screen size. A bounds-only pass reads the dimensions, a sample factor is
	 * chosen against the shorter screen side in dp, and the result is copied to RGB_565. On a 360
	 * by 640 dp screen, a 4000 by 3000 image has height ratio round(3000/360)=8 and width ratio
	 * round(4000/360)=11, so it is sampled by 8.
	 */
	private Bitmap decodeFile(String path) {
		//decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		// With inJustDecodeBounds set, the first decodeFile call returns no bitmap and only fills
		// outWidth and outHeight.
		o.inJustDecodeBounds = true;
		o.inDither = false;
		o.inPurgeable = true;
		o.inInputShareable = true;
		BitmapFactory.decodeFile(path, o);

		//The new size we want to scale to
		final float scale = getResources().getDisplayMetrics().density;
		DisplayMetrics metrics =new  DisplayMetrics(); 
		Display d = this.getActivity().getWindowManager().getDefaultDisplay(); 
		d.getMetrics(metrics);
		float dpHeight = metrics.heightPixels / scale;
		float dpWidth = metrics.widthPixels / scale;
		int REQUIRED_SIZE = (dpWidth>dpHeight)?(int)dpHeight:(int)dpWidth;
		//Find the sample size from the smaller of the two ratios
		int scale1 = 1;
		// The smaller of the two rounded ratios becomes the sample factor; images with both sides
		// within REQUIRED_SIZE keep a factor of 1.
		if (o.outHeight > REQUIRED_SIZE || o.outWidth > REQUIRED_SIZE) {
			int heightScale =  Math.round((float) o.outHeight / (float) REQUIRED_SIZE);
			int widthScale = Math.round((float) o.outWidth / (float) REQUIRED_SIZE);        
			scale1 = heightScale<widthScale?heightScale:widthScale;
		}

		//Decode with inSampleSize
		o.inJustDecodeBounds = false;       
		o.inSampleSize = scale1;

		Bitmap b;
		try {
			// When decoding fails, decodeFile returns null and copy throws NullPointerException,
			// which the catch below handles; on success the RGB_565 copy is what callers receive.
			b = BitmapFactory.decodeFile(path,o).copy(Bitmap.Config.RGB_565, false);   
		} catch (Exception e) {
			// unreadable image file: remove it
			File fp = new File(path);
			fp.delete();
			b = null;
		}
    
    
		return b;
	}
    
	/**
	 * Maps the touch x into bitmap pixels and y into a percentage for logging only, and returns
	 * false without changing state. With a view 540 px wide and a drawable 1080 px wide, a touch
	 * at x=100 maps to 200.
	 */
	private boolean clickOnBitmap(MotionEvent motionEvent) {
		DisplayMetrics metrics =new  DisplayMetrics();
		Display d = this.getActivity().getWindowManager().getDefaultDisplay(); 
		d.getMetrics(metrics);

		float height = metrics.heightPixels;
		float width = metrics.widthPixels;

		float xx =motionEvent.getX();    
		float imgH =  view_instance.getWidth();

		float imgW = view_instance.getHeight(); 

		width=(width>height)?width/2:width;

		float bmwidth=view_instance.getDrawable().getMinimumWidth();
		int pd=0;
		int x=(int) (xx*((double)bmwidth/(double)view_instance.getWidth()));
		float ratio=bmwidth/imgW;
		float y=(motionEvent.getY()/imgW)*100/ratio;
		Log.d("WS","screenWidth="+String.valueOf(width)+"ratio="+String.valueOf(100*ratio));
		Log.d("WS", "pd="+String.valueOf(pd)+" x="+String.valueOf(x)+" bmwidth="+String.valueOf(bmwidth)+"X="+String.valueOf(motionEvent.getX())+" %="+String.valueOf(x/bmwidth*100));        
		Log.d("WS", "bmheight="+String.valueOf(view_instance.getWidth())+" Y="+String.valueOf(motionEvent.getY())+" %="+String.valueOf(y));        
       
		return false;
	}

	/**
	 * Sizes both clock ImageViews as squares whose side is the display width in portrait and the
	 * display height otherwise. It also turns the main LinearLayout vertical or horizontal,
	 * applies layout weights and starts LoadImg, so every call reloads the background as well.
	 */
	public void AdjustOrientation() {  
		Display display = getActivity().getWindowManager().getDefaultDisplay(); 
		// Display.getWidth and getHeight report pixels for the current rotation, so in portrait
		// the width is the shorter side.
		screen_width = display.getWidth();
		screen_height = display.getHeight();
		if (this.isNotActivate==false) {
			bot_offset=0;
		}
		if (noAds) {
			bot_offset=0;
		}
		// Whatever the two checks above decide, bot_offset ends at 0.
		bot_offset=0;
		ViewGroup.LayoutParams layout_params = view_instance.getLayoutParams();       
  

		// Any value other than portrait, including ORIENTATION_UNDEFINED, takes the landscape
		// branch.
		if (Orientation==Configuration.ORIENTATION_PORTRAIT)	{
			LinearLayout mainv= (LinearLayout)rootView.findViewById(R.id.layout_arrange);
			mainv.setOrientation(LinearLayout.VERTICAL);
			RelativeLayout topv= (RelativeLayout)rootView.findViewById(R.id.clock_arrange_main);
			RelativeLayout.LayoutParams param_top = new RelativeLayout.LayoutParams
					(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// In portrait the clock area sits between the Hijri date and the time-to-prayer text;
			// in landscape it sits below the location text instead.
			param_top.addRule(RelativeLayout.BELOW, R.id.ws_hijri_date);
			param_top.addRule(RelativeLayout.ABOVE, R.id.ws_to_waktu_solat);
			topv.setLayoutParams(param_top);         			

			layout_params.height= screen_width;
			layout_params.width = layout_params.height;
			view_instance.setLayoutParams(layout_params);
		
			layout_params = small_clock.getLayoutParams();
			layout_params.height= screen_width;
			layout_params.width = layout_params.height;
			small_clock.setLayoutParams(layout_params);
		}	
		else {	          
			LinearLayout mainv= (LinearLayout)rootView.findViewById(R.id.layout_arrange);
			mainv.setOrientation(LinearLayout.HORIZONTAL);
		    
			RelativeLayout topv= (RelativeLayout)rootView.findViewById(R.id.clock_arrange_main);
			RelativeLayout.LayoutParams param_top = new RelativeLayout.LayoutParams    
					(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			param_top.addRule(RelativeLayout.BELOW,R.id.ws_location);
			param_top.addRule(RelativeLayout.ABOVE,R.id.ws_to_waktu_solat);
			topv.setLayoutParams(param_top);
		    
			layout_params.width= screen_height;
			layout_params.height = layout_params.width;
			view_instance.setLayoutParams(layout_params);
					
			layout_params = small_clock.getLayoutParams();
			layout_params.height= screen_height;
			layout_params.width = layout_params.height;
			small_clock.setLayoutParams(layout_params);
		}
		
		// adjust_weight dereferences mWaktuSolatClock and forces a redraw; a NullPointerException
		// from it is ignored here.
		try {
			adjust_weight();            
		} catch (NullPointerException e) {
		}

		first_load = false;  
		
		mWaktuSolatClock.Orientation =  Orientation;
		// The clock gets a fixed 400 by 400 drawing size, not the measured screen size set on the
		// views above.
		mWaktuSolatClock.screen_width = 400;
		mWaktuSolatClock.screen_height = 400;
		LoadImg loadimg = new LoadImg();
		loadimg.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,getActivity());  
		view_instance.getLocationOnScreen(viewCoords);
	}
	
	
	/**
	 * Cuts a screen-shaped slice from a wide image for portrait use. The crop keeps the full
	 * height and takes width = screenWidth * imageHeight / screenHeight, starting at the
	 * backgnd_offset preference. A 1080 by 1920 screen and a 3000 by 1500 image give a crop 843 px
	 * wide, and an offset of 2500 is stepped back one pixel at a time to 2157 so the crop ends at
	 * the right edge.
	 */
	private Bitmap cropBitmap1(Bitmap bmp) {
		DisplayMetrics metrics =new  DisplayMetrics();
		try { 
			Display d = this.getActivity().getWindowManager().getDefaultDisplay();    
			d.getMetrics(metrics);
			int dpHeight =(int)(metrics.heightPixels);
			int dpWidth = (int)(metrics.widthPixels);
			int imgHeight=bmp.getHeight();
			// crop width that keeps the screen aspect ratio
			int imgWidth = dpWidth*imgHeight/dpHeight;
			int from_left=0;

			from_left= PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getInt("backgnd_offset", 0);    
			Log.d("WS", "backgnd_offset="+String.valueOf(from_left));
			int bmpWidth = bmp.getWidth();
			// move the offset left until the crop fits, else use the whole width
			while ((from_left+imgWidth)>bmpWidth) {
				from_left--;
				// This branch is reached only when the computed crop is wider than the image
				// itself; the whole width is then used from the left edge.
				if (from_left<0) {
					imgWidth=bmpWidth;
					from_left=0;
					break;
				}
			}

			try {
				Bitmap nb= Bitmap.createBitmap(bmp, from_left, 0, imgWidth, imgHeight);
				return nb;
			} catch (IllegalArgumentException en) {
				return bmp;
			}
		} catch (NullPointerException e) {
			return null;
		}
	}  
	
	/**
	 * Treats the device as an emulator only when Build.PRODUCT is exactly sdk or contains _sdk or
	 * sdk_, so a product named sdk_phone_x86 matches; MODEL is only logged.
	 */
	public static boolean isAndroidEmulator() {
		Log.d("WS", "model="+ Build.MODEL);
		String product = Build.PRODUCT;
		Log.d("WS", "product="+ product);
		boolean isEmulator = false;
		if (product != null) {
			isEmulator = product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_");
		}
	    	
		Log.d("WS", "isEmulator="+ isEmulator);
		return isEmulator;
	}
  	  
	/**
	 * Maps the resource configuration to portrait or landscape and returns ORIENTATION_UNDEFINED
	 * for anything else.
	 */
	public int getScreenOrientation()
	{
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			return Configuration.ORIENTATION_PORTRAIT;
		else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			return Configuration.ORIENTATION_LANDSCAPE;
		return Configuration.ORIENTATION_UNDEFINED;
	}
	
         
	/**
	 * Marks the fragment as exited and releases the ad view if one was created.
	 */
	@Override
	public void onDestroy() {
		on_exited=true; 
		if (mAdView!=null) mAdView.destroy();
		Log.d("WS","OnDestroy");
		super.onDestroy();
	}


	/**
	 * Re-reads the settings other screens may have changed and rebuilds Locality. It re-runs
	 * AdjustOrientation unless a background task holds the flag, then restarts the redraw loop
	 * that onPause stopped.
	 */
	@Override
	public void onResume() {
		super.onResume(); 

        
		// Cleared before the sleep call below, so the next updateUI tick reschedules itself again.
		pause_async = false;
		settings = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());     

		theme_type   =  Integer.valueOf(settings.getString("THEME2","6"));
            
		first_time = settings.getInt("FIRST_TIME", 0);
		auto_ringer_silent_enable =  settings.getBoolean("ringer_silent", false);
		notification_only = settings.getBoolean("notification_only", false);
		RingerSilentDuration = Double.valueOf(settings.getString("RingerSilentDurationLimit","0"));
		prefEnglish=settings.getBoolean("prefEnglish", false);
		CurrCity = settings.getString("CITY","");
		
		if ("".equals(CurrCity)) {
			// With no city saved, first_time is forced to 0, so when autoloc is on updateUI shows
			// the waiting-for-location texts.
			first_time = 0;

			// no city name: show the coordinates as degrees and minutes
			double g1,g2,g3;
			g1=Math.floor(GLT);
			g2=Math.floor((GLT-g1)*60);
			g3=Math.floor((((GLT-g1)*60)-g2)*60);
			String lat=String.valueOf((int)g1)+"\u00B0 "+String.valueOf((int)g2)+"'";
			g1=Math.floor(GBT);
			g2=Math.floor((GBT-g1)*60);
			g3=Math.floor((((GBT-g1)*60)-g2)*60);
			String longe=String.valueOf((int)g1)+"\u00B0 "+String.valueOf((int)g2)+"'";
			this.Locality= lat+", "+longe;
		}
		else {            
			this.Locality= CurrCity;
		}       
		
		  
		try         {   
	  
			Orientation = this.getScreenOrientation();           
			if (!this.disabled_orientation_change) {
				AdjustOrientation();    
			}
			// JakimIsyak is emptied and LastMinute set to -1 on both clocks so the next tick
			// recalculates and redraws; the catch covers a clock that was never built.
			mWaktuSolatClock.solatcalc.JakimIsyak="";
			mWaktuSolatClock.LastMinute = -1;
			if (this.mWaktuSolatList!=null) {                
				this.mWaktuSolatList.solatcalc.JakimIsyak="";
				this.mWaktuSolatList.LastMinute = -1;
			}
                         
		}
		catch (NullPointerException e) {
		}
	
	    
		// sleep replaces any tick already queued, so repeated resumes never run two loops at once.
		mRedrawHandler.sleep(100);

		Log.d("WS","OnResume");
	}
	
	/**
	 * Records whether the new orientation is landscape in wide_image, forces both clocks to redraw
	 * and re-lays out the views unless a background-setting task is running; a missing clock is
	 * ignored through the catch.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		//handle orientation
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {           
			wide_image=true;
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			wide_image=false;
		}
		
		try 
		{ 
			if (mWaktuSolatList!=null){                        
				mWaktuSolatList.LastMinute = -1;
			}
			mWaktuSolatClock.LastMinute = -1;
			Orientation = this.getScreenOrientation();           
			if (!this.disabled_orientation_change) {
				AdjustOrientation();    
			}
		}
		catch (NullPointerException e)
		{
		}  
	    
	}
    
	/**
	 * Stops the redraw loop at its next tick; the message already queued still fires once, but
	 * updateUI then does nothing.
	 */
	@Override
	public void onPause(){ 
		super.onPause();
		pause_async = true;
	}

	/**
	 * Reads the id value the application helper stores under device; the same value is sent as
	 * deviceid by SetEmailTask.
	 */
	public static String getUniqueID(Context context) {
		return SolatApplication.getHelper(context).get_meta_data("device", "id");
	}
        
    
	class UpdateHandler extends Handler
	{

		@Override
		public void handleMessage(Message msg) {
			try {
				int msgid = msg.what;     

			} 
			catch (Exception e)
			{
				Log.e("CBACT", "Message Handler="+String.valueOf(msg.what)+" err="+e.getMessage());
			}
		}
	}

    
	/**
	 * Follows the system 12 or 24 hour setting for the given context.
	 */
	private static boolean is24HourMode(final Context context) {
		return android.text.format.DateFormat.is24HourFormat(context);
	}
    
         
	/**     
	 * Redraws the clocks when its delayed message arrives
	 */
	class RefreshHandler extends Handler
	{
		/**
		 * Each delivered message runs one updateUI pass on the looper thread the handler was
		 * created on, and updateUI queues the following one.
		 */
		@Override
		public void handleMessage(Message msg)
		{   
			updateUI();
		}
		public void sleep(long delayMillis)
		{
			// Removing pending what=0 messages first means at most one tick is ever queued,
			// however often sleep is called.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}
    
	@Override
	public void onStart() {
		super.onStart();
	} 
    
	@Override
	public void onStop() {
		super.onStop();
	} 
    
    
	/**
	 * Long toast centred on screen, with the default offsets halved.
	 */
	private void showMsg(String msg) {
		Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, toast.getXOffset()/2, toast.getYOffset()/2);
		toast.show();   
	}
    
	/**
	 * Returns the MD5 of the string's bytes, in the platform default charset, as 32 lowercase hex
	 * digits, or null when MD5 is unavailable.
	 */
	public static String getMd5Hash(String input) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] messageDigest = md.digest(input.getBytes());
			BigInteger number = new BigInteger(1,messageDigest);
			String md5 = number.toString(16);
            
			// BigInteger drops leading zeros, so a digest starting with byte 0x0a prints 31 digits
			// and gets one 0 added back here.
			while (md5.length() < 32)
				md5 = "0" + md5;
			return md5;
		} catch (NoSuchAlgorithmException e) {
			Log.e("MD5", e.getMessage());
			return null;
		}
	}

	// great-circle distance in miles
	public static double distance(double lat1, double lon1, double lat2, double lon2) {
		// Spherical law of cosines: acos of the sum is the central angle, converted to degrees,
		// times 60 nautical miles per degree, times 1.1515 for statute miles. Two points one
		// degree apart on the equator give 60 * 1.1515 = 69.09.
		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
				+ Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
		dist = Math.acos(dist);
		dist = rad2deg(dist);
		dist = dist * 60 * 1.1515;
		return dist;
	}

	/**
	 * Skews equally on both axes by (xSkew - 100) / 100: xSkew 100 gives no skew, 0 gives -1 and
	 * 150 gives 0.5. xSkew grows by one on each portrait left swipe.
	 */
	private Bitmap drawMatrix(Bitmap bmp) {
		Matrix m = new Matrix();
		float skew = (xSkew - 100.0f) / 100.0f;
		m.postSkew(skew, skew);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
	}
  
	
	/**
	 * Shows the silent-mode dialog. Apply silences the ringer for the chosen duration, stores the
	 * deadline for updateUI's countdown and schedules an AlarmReceiver broadcast that carries
	 * ringer_normal.
	 */
	public void manualSilentMode() {
		// Only one dialog is kept; an open one is dismissed before a new one replaces it.
		if (mysilentdialog!=null) {
			mysilentdialog.dismiss();                
		}  
		mysilentdialog = new Dialog(getActivity());
		mysilentdialog.setContentView(R.layout.silent_mode);   
	  
		Button silent_apply = (Button)mysilentdialog.findViewById(R.id.silent_mode_id_apply);
		
		silent_apply.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// bVibrateWhenOnSilent picks vibrate instead of silent; when Notification only is
				// checked, the ringer mode is left unchanged.
				boolean bVibrateOnSilent =settings.getBoolean("bVibrateWhenOnSilent",false);
				
				Spinner spinner = (Spinner)mysilentdialog.findViewById(R.id.silent_duration);
				CheckBox chk = (CheckBox)mysilentdialog.findViewById(R.id.notification_only);
				
				String val = spinner.getSelectedItem().toString();
				int minutes = 0;
				StringTokenizer st = new StringTokenizer(val);
				int num_tokens = 1;
				// first token of the selected item is the duration in minutes
				if (st.hasMoreElements()) {
					String temp = (String) st.nextElement();
					Log.d("CB","Token="+String.valueOf(num_tokens)+" "+temp);
					// Integer.valueOf requires the first word of the selected item to be a number,
					// such as 30 in an item that starts with 30.
					minutes = Integer.valueOf(temp);
					showMsg(temp);
				}
				
				AudioManager audio = (AudioManager)getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);                        
				
				if (chk.isChecked()==false) {
					if (bVibrateOnSilent==false) {
						audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					}
					else {
						audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
					}
				}
				
				notification_only =  chk.isChecked();  
				long t = System.currentTimeMillis();
				int j = minutes*60;
	    
				// Deadline in epoch milliseconds, so 30 minutes adds 1,800,000. The product is int
				// arithmetic, which stays in range for up to 35,791 minutes.
				t+=minutes*1000*60; // x minutes from current time
				editor = settings.edit();
				editor.putString("RingerSilentDurationLimit", String.valueOf(t));
				editor.putBoolean("ringer_silent", true);
				editor.putBoolean("notification_only", chk.isChecked());                
				editor.commit(); 
				auto_ringer_silent_enable=true;            
				RingerSilentDuration = t;              
		
				AlarmManager alarmMgr = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);     
	            
				Intent intent = new Intent(getActivity().getApplicationContext(), AlarmReceiver.class);
				intent.putExtra("ringer_normal", true);//unsilent mode  
				// Same target class, request code 0 and FLAG_UPDATE_CURRENT: cancelling this
				// PendingIntent removes any earlier restore alarm, because intents that differ
				// only in extras match, and the rebuilt one adds the notification_only extra.
				PendingIntent pendingintent = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 0, intent, 
						PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);   
				
				if (pendingintent!=null) {
					alarmMgr.cancel(pendingintent);
					intent = new Intent(getActivity().getApplicationContext(), AlarmReceiver.class);
					intent.putExtra("ringer_normal", true);//unsilent mode   
					intent.putExtra("notification_only", chk.isChecked());
					pendingintent = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 0, intent, 
							PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
				}                         
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(System.currentTimeMillis());
				// A 30 minute choice (1,800 s) schedules the broadcast 120 s from now, while 1
				// minute schedules it after 60 s; the full deadline is the value stored in
				// RingerSilentDurationLimit.
				j=(j>120)?120:j;//at most 120 seconds
				c.add(Calendar.SECOND,j);                        
				alarmMgr.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingintent);	            
				
				mysilentdialog.dismiss();
				mysilentdialog=null;
			}
		
		});
		
		// Returning true consumes every key; Back dismisses the dialog and clears the reference,
		// and other keys do nothing.
		mysilentdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override 
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					mysilentdialog.dismiss();              
					mysilentdialog=null;
				}    
				return true;
			 
			}
		});  
		
		mysilentdialog.setTitle("Silent Mode");
		mysilentdialog.setCancelable(true);
		mysilentdialog.show();
	}
	

	/**
	 * Same rule as decodeFile with separate targets, the smaller rounded ratio wins. For a 4000 by
	 * 3000 image against 1080 by 1920, heightRatio is round(1.56)=2 and widthRatio round(3.70)=4,
	 * so 2 is returned; an image within both targets gets 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// Choose the smallest ratio as inSampleSize value
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}
	
	/**
	 * Needs two streams over the same image because the bounds pass consumes the first; the second
	 * is decoded with the computed sample size. Neither stream is closed here. An OutOfMemoryError
	 * leaves the result null, and a positive rotate passes the bitmap through rotate().
	 */
	public static Bitmap decodeSampledBitmapFromInputStream(InputStream in1,InputStream in2, int reqWidth, int reqHeight,float rotate) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		
		BitmapFactory.decodeStream(in1, null, options);
	
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	    
		Bitmap bitmap = null;
	    
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		try {
			bitmap = BitmapFactory.decodeStream(in2, null, options);    
		} catch (OutOfMemoryError e) {

		}		    
		if (rotate>0) {
			if (bitmap!=null) {
				return rotate(rotate,bitmap,reqWidth,reqHeight);
			}
			else {
				return null;
			}
		}
		else {
			return bitmap;        
		}
	}
	

	
	/**
	 * Alias of getImageOrientation.
	 */
	public static int getOrientation(Context context, Uri photoUri) {
		return  getImageOrientation(context, photoUri);
	}


	
	/**
	 * EXIF is tried first, using the URI's path as a file path. A result of 0 or -1 falls back to
	 * the MediaStore orientation column, so an image whose EXIF says normal is still checked
	 * there.
	 */
	public static int getImageOrientation(final Context context, final Uri imageUri) {

		int orientation = getOrientationFromExif(new File(imageUri.getPath()).getAbsolutePath());

		if (orientation <= 0) {
			orientation = getOrientationFromMediaStore(context, imageUri);
		}

		return orientation;
	}


	
	/**
	 * Maps the EXIF tag to 0, 90, 180 or 270 degrees. Other tag values, such as flips, give -1,
	 * and so does a file that ExifInterface cannot open.
	 */
	private static int getOrientationFromExif(String imagePath) {
		int orientation = -1;
		try {
			ExifInterface exif = new ExifInterface(imagePath);
			int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			switch (exifOrientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					orientation = 90;
					break;

				case ExifInterface.ORIENTATION_ROTATE_180:
					orientation = 180;
					break;

				case ExifInterface.ORIENTATION_ROTATE_270:
					orientation = 270;
					break;

				case ExifInterface.ORIENTATION_NORMAL:
					orientation = 0;
					break;

				default:
					orientation = -1;
			}
		}
		catch (IOException e) {
			Log.e("WS","Unable to get image exif orientation", e);
		}

		return orientation;
	}

	
	/**
	 * Returns the first row's orientation value, or -1 when there is no cursor or no row.
	 */
	private static int getOrientationFromMediaStore(final Context context, final Uri imageUri) {
		final String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION };
		Cursor cursor = context.getContentResolver().query(imageUri, projection, null, null, null);

		if (cursor != null && cursor.moveToFirst()) {
			final int orientation = cursor.getInt(0);
			cursor.close();
			return orientation;
		}

		return -1;
	}
	

	/**
	 * Scales the image to exactly reqWidth by reqHeight, then rotates it with filtering. After a
	 * 90 or 270 degree turn the result is reqHeight wide and reqWidth high. Returns null on
	 * OutOfMemoryError.
	 */
	static Bitmap rotate(float degrees,Bitmap image,int reqWidth,int reqHeight) {
		Matrix m=new Matrix();
		int dH= image.getHeight();
		int dW= image.getWidth();
		m.postScale((float)reqWidth/dW, (float)reqHeight/dH);
		m.postRotate(degrees);
		Bitmap rimg=null;
		try {
			rimg = Bitmap.createBitmap(image, 0,0,
					image.getWidth(), image.getHeight(), m, true); 	
		}
		catch (OutOfMemoryError ooe) {
			
		}

		return rimg;		
	}	

	/**
	 * Finds the MediaStore row for a file path and returns its content URI; when no row matches, a
	 * row is inserted for the path and the new URI is returned.
	 */
	public static Uri getImageContentUri(Context context, String imagePath) {
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=? ",
				new String[] { imagePath }, null);

		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor
					.getColumnIndex(MediaStore.MediaColumns._ID));
			Uri baseUri = Uri.parse("content://media/external/images/media");
			return Uri.withAppendedPath(baseUri, "" + id);
		} else {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, imagePath);
			return context.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
	}

	// decodes the image, scaled down to about 1.2 megapixels
	private Bitmap getBitmap(Uri uri) {
		final int IMAGE_MAX_SIZE = 1200000;
		try {
			InputStream in = getActivity().getContentResolver().openInputStream(uri);
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, o);
			in.close();

			// scale grows until pixels / scale² fits in 1,200,000. A 4000 by 3000 image (12 MP)
			// stops at 4, because 3 still leaves 1.33 MP.
			int scale = 1;
			while ((o.outWidth * o.outHeight) * (1 / Math.pow(scale, 2)) > IMAGE_MAX_SIZE) {
				scale++;
			}

			InputStream in2 = getActivity().getContentResolver().openInputStream(uri);
			Bitmap b;
			if (scale > 1) {
				// Stepping back one decodes somewhat above the limit, a sample of 3 in that
				// example, and the exact size is reached by scaling below.
				scale--;
				o = new BitmapFactory.Options();
				o.inSampleSize = scale;
				b = BitmapFactory.decodeStream(in2, null, o);

				int height = b.getHeight();
				double width = b.getWidth();
				// x and y keep the aspect ratio with x * y = 1,200,000. For 4:3, y =
				// sqrt(1,200,000 * 3/4) = 948.7 and x = 1264.9, giving 1264 by 948 whatever sample
				// the decoder actually used.
				double y = Math.sqrt(IMAGE_MAX_SIZE / (width / height));
				double x = (y / height) * width;

				Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, (int) x, (int) y, true);
				b.recycle();
				b = scaledBitmap;
				System.gc();
			} else {
				// Images already within the limit decode at full size.
				b = BitmapFactory.decodeStream(in2);
			}
			in2.close();
			return b;
		} catch (IOException | OutOfMemoryError e) {
			return null;
		}
	}

	private static double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	private static double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}

	public void onClick(View view) {
	}

	/**
	 * URL-encodes a query parameter as UTF-8, which every Java platform supports. A null value
	 * passes through String.valueOf and is sent as the text null.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
	
    
	/**
	 * Background loader for the screen background: it picks an image, decodes it at screen scale,
	 * crops it in portrait and hands the bitmap to SetBackGndImgTask.
	 */
	class LoadImg extends AsyncTask<Context,ProgressBar,Bitmap> {

		LoadImg() {
			// directory is assigned here; resetBackground and SetBackGndTask read it after an
			// earlier LoadImg, such as the one AdjustOrientation starts, has set it.
			directory    = BravivexApplication.get_external_path();          
		}

		/**
		 * True when solatcalc.h_m is 10, or when h_m is 12 and h_d is 10, 11, 12 or 13; a true
		 * result selects the eid_mubarak resource over the default background.
		 */
		boolean get_eid_day() {
			if (mWaktuSolatClock.solatcalc.h_m==10) 	return (true);
			if ((mWaktuSolatClock.solatcalc.h_d==10) || (mWaktuSolatClock.solatcalc.h_d==11) || (mWaktuSolatClock.solatcalc.h_d==12) || (mWaktuSolatClock.solatcalc.h_d==13)) {
				if (mWaktuSolatClock.solatcalc.h_m==12) return (true);
			}
			return (false);
		}
		

		@Override
		protected Bitmap doInBackground(Context... context) {       
			// Returns null without doing any work while a background-setting task holds
			// disabled_orientation_change.
			if (!BraviVexWaktuSolat.this.disabled_orientation_change) {   
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());                                 
				// Order of choice: the file named by the backgnd_img preference, then
				// def_back_wide.PNG in directory, then a bundled raw image.
				File img_file    = new File(settings.getString("backgnd_img", "")); 
				
				if (img_file.exists() == false) {  
					img_file = new File(directory,"def_back_wide.PNG");
				}
                                
				try {
                                    
					if (img_file.exists() == true) {
						Log.d("WS",img_file.getAbsolutePath() );
						// If decodeFile returns null, cropBitmap1 also returns null and null is
						// returned here, so no new background is shown.
						Bitmap bm = decodeFile(img_file.getAbsolutePath());
						//crop the image        
						if (Orientation==Configuration.ORIENTATION_PORTRAIT) { 
							Bitmap cropped = cropBitmap1(bm);
							if (cropped !=null) {
								// createBitmap can hand back the source itself, so the original is
								// recycled only when a separate bitmap was made.
								if (cropped != bm) bm.recycle();
								return cropped;
							}                 
						}
						return bm;                 
					}
					else {
						Bitmap bm;
						if (get_eid_day()) {
							bm = BitmapFactory.decodeResource(getResources(), R.raw.eid_mubarak);
						}
						else {                                    
							bm = BitmapFactory.decodeResource(getResources(), R.raw.def_back_wide);
						}           
						if (Orientation==Configuration.ORIENTATION_PORTRAIT) { 
							Bitmap cropped = cropBitmap1(bm);
							if (cropped !=null) {
								if (cropped != bm) bm.recycle();
								return cropped;
							}                 
						}                                                                               
						return bm;                        
					}
                                        
				} catch (OutOfMemoryError e) {
					// A decode that runs out of memory leaves the current background in place.
					return null;
				}                          
			} 
			return null;
		}

		/**
		 * Runs on the main thread; only a non-null bitmap is passed on, and ownership of it moves
		 * to SetBackGndImgTask.
		 */
		@Override
		protected void  onPostExecute(Bitmap bmp) {

			if (bmp!=null) {          
				SetBackGndImgTask setbackgndimgtask = new SetBackGndImgTask(bmp);
				setbackgndimgtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,getActivity()); 
			}   
		}
      
           
		protected void stopIt(){
		}
	}   
    

	/**
	 * Update UI    
	 */
	private void updateUI() {
		// One tick of the redraw loop. The next tick is queued first, so an exception later in the
		// pass does not stop the loop. It then recalculates both clocks, fills the four text views
		// and places the clock bitmaps according to display_style.
		if (!pause_async) {
			if (display_style!=17) {
				mRedrawHandler.sleep(1000);
			}           
			else {
				mRedrawHandler.sleep(300);
			}
		
			// Work happens only when both clocks exist; otherwise the tick is just rescheduled.
			if (mWaktuSolatClock!=null) {	
			
				if (mWaktuSolatList!=null) {

					
					if (use_stored_data) {  

						mWaktuSolatClock.solatcalc.calc_GLT = GLT;
						mWaktuSolatClock.solatcalc.calc_GBT = GBT;
					}
					else {
						mWaktuSolatClock.solatcalc.calc_GLT = latitude;
						mWaktuSolatClock.solatcalc.calc_GBT = longitude;
					}                    
                        
					mWaktuSolatClock.solatcalc.GMT=GMT;
					mWaktuSolatClock.solatcalc.alert_prior = alert_prior;
					mWaktuSolatClock.solatcalc.Format24hr = pref24hrFormat;
					mWaktuSolatClock.isNotActivate = isNotActivate;
					mWaktuSolatClock.prefInnerClockBackGnd = prefInnerClockBackGnd;
					mWaktuSolatClock.CurrCity = CurrCity;                       
					mWaktuSolatClock.theme_type = theme_type;
					mWaktuSolatClock.prefAntiClockWise = prefAntiClockWise;
                                                     
					boolean bPrayerEnglish=this.prefEnglish;
					double last_minute = mWaktuSolatClock.solatcalc.Minute;              
					double lapse_time=0;                    
					boolean bSilentMode = false;
					// The calculator fields read below (hijri_date, to_waktu_solat, ALapseTime,
					// lapse_time, next_waktu, date_str and Minute) are taken after this call.
					mWaktuSolatClock.solatcalc.CalcSolatTime(bPrayerEnglish,this.getActivity(),0,0,0,"old",false); 
					mWaktuSolatClock.CurrCity = this.Locality; 

					        
					//update text views
					if (tv_hijri_date!=null) {
						// While the first location fix is pending (first_time 0 with autoloc on),
						// the text views show waiting messages instead of prayer data.
						if (first_time==0 && autoloc==true) {
							tv_hijri_date.setText("Sit back and relax.");
						}
						else {
							tv_hijri_date.setText(mWaktuSolatClock.solatcalc.hijri_date);
						}
					}
					if (tv_to_waktu_solat!=null) {
						// minutes after a prayer time during which the elapsed time is shown
						float lapse_time_threshold=0;
						// The window is 30 minutes except when next_waktu is 2, 8 or 10, where it
						// is 0; solatcalc.lapse_time divided by 60 is compared against it.
						lapse_time_threshold = (mWaktuSolatClock.solatcalc.next_waktu== 2)?0:30;
						lapse_time_threshold = (mWaktuSolatClock.solatcalc.next_waktu== 8)?0:lapse_time_threshold;
						lapse_time_threshold = (mWaktuSolatClock.solatcalc.next_waktu== 10)?0:lapse_time_threshold;
						if (first_time==0 && autoloc==true) {
							
							long curr = System.currentTimeMillis(); 
							// Seconds until start_detect_location, split as hh:mm:ss. 3725 s gives
							// hours 1, minutes 2 and seconds 5, printed as 01:02:05; hours of two
							// or more digits are printed unpadded.
							double lapse = (start_detect_location-curr)/1000.0;                       
							lapse_time = lapse;
							int min; 
							int hours;
							hours = (int)Math.floor(lapse/3600.0);
							String shours=String.valueOf(hours);        
							if (shours.length()==1){
								shours="0"+String.valueOf(hours);
							}

							min=(int)Math.floor((lapse/60.0)-(hours*60.0));
							String smin=String.valueOf(min);
                        
							min=(int)Math.floor((lapse-((hours*60.0*60.0)+(min*60.0))));       
							String ssec=String.valueOf(min);                           
							if (ssec.length()==1){
								ssec="0"+String.valueOf(min);
							}

							if (smin.length()==1){
								smin="0"+String.valueOf(smin);
							}
							if (lapse>=0) {
								tv_to_waktu_solat.setText("Wait time:"+shours+":"+smin+":"+ssec);
							}
							else {
								tv_to_waktu_solat.setText("Your location can't be located. Try again!");    
							}
							bSilentMode = false;
						}
						else if ((auto_ringer_silent_enable)
								&& (bDisplaySilentModeTimeLapse) ) {

							// The same hh:mm:ss split is applied to the deadline minus now. Once
							// the deadline passes, auto_ringer_silent_enable is cleared, so later
							// ticks show the normal prayer text again.
							long  curr = System.currentTimeMillis();
							bSilentMode = true;
							if (RingerSilentDuration<=curr) {
								// silent period is over
								auto_ringer_silent_enable= false;
								bSilentMode = false;
								lapse_time = 0;
							}
							else {
								//countdown
								lapse_time = (RingerSilentDuration-curr)/1000.0;
                                
								int min; 
								int hours;
								hours = (int)Math.floor(lapse_time/3600.0);
								String shours=String.valueOf(hours);        
								if (shours.length()==1){
									shours="0"+String.valueOf(hours);
								}

								min=(int)Math.floor((lapse_time/60.0)-(hours*60.0));
								String smin=String.valueOf(min);
                            
								min=(int)Math.floor((lapse_time-((hours*60.0*60.0)+(min*60.0))));       
								String ssec=String.valueOf(min);                           
								if (ssec.length()==1){
									ssec="0"+String.valueOf(min);
								}

								if (smin.length()==1){
									smin="0"+String.valueOf(smin);
								}
            						
								tv_to_waktu_solat.setText("Silent Mode:"+shours+":"+smin+":"+ssec);
							}                   
						}
						else {
							bSilentMode = false;
							lapse_time = 0;
							if (mWaktuSolatClock.solatcalc.lapse_time/60.0<=lapse_time_threshold) {
								tv_to_waktu_solat.setText(mWaktuSolatClock.solatcalc.ALapseTime);
							}
							else {
								tv_to_waktu_solat.setText(mWaktuSolatClock.solatcalc.to_waktu_solat);    
							}      
						}                            
					}

					if (tv_date!=null) { 

						if (first_time==0 && autoloc==true) {
							tv_date.setText("Make sure your phone location services are enabled!");
							tv_location.setText("Getting location ... wait");
						}
						else {
							tv_date.setText(mWaktuSolatClock.solatcalc.date_str);  
							tv_location.setText(this.Locality.toUpperCase());     	
						}
					}                
                
					//draw clock       
					mWaktuSolatClock.bwithshade = (prefEarthTheme)?false:true;
					// The earth theme turns off shading and the second hand on the big clock.
					if (prefEarthTheme) {                            
						mWaktuSolatClock.draw_second_hand = false;
					}
					else {
						mWaktuSolatClock.draw_second_hand = true; 
					}                                
					boolean draw_big = true;
					Bitmap curbmp = null;
					try {
						try {
							// redraw only when the minute changed, or always without the earth theme
							draw_big = (mWaktuSolatClock.solatcalc.Minute==mWaktuSolatClock.LastMinute)?false:true;
							draw_big = (prefEarthTheme)?draw_big:true;
							// Style 3 flips the hand direction for this draw only;
							// prefAntiClockWise is copied back before the list clock is drawn.
							if (display_style==3) {
								mWaktuSolatClock.prefAntiClockWise = !prefAntiClockWise;     
							}                        
							// Only styles 0 to 3 draw the big clock: styles 0, 2 and 3 put it in
							// the main view and style 1 in the small view.
							if (display_style<4) {
								curbmp = mWaktuSolatClock.DisplayWaktuSolat(false,bPrayerEnglish);
							}
						} catch (OutOfMemoryError err) {
							curbmp = null;
						} 
                                        				
						if (curbmp !=null) {
							// Views are not updated once the activity is finishing.
							if (!getActivity().isFinishing()) {
								if (draw_big)  {
							
									switch (display_style) {                           
										case 0: {
											view_instance.setImageBitmap(curbmp);
											break;
										}
										case 1: {
											small_clock.setImageBitmap(curbmp);                                     
											break;
										}
										case 2: {
											view_instance.setImageBitmap(curbmp);
											break;
										}
										case 3: {
											view_instance.setImageBitmap(curbmp);
											break;
										}
									}                                                
								}                
							}
						}
                
			
						//small clock, no hadith
						if (use_stored_data) {  
							this.mWaktuSolatList.solatcalc.calc_GLT = GLT;
							this.mWaktuSolatList.solatcalc.calc_GBT = GBT;
						}
						else {
							this.mWaktuSolatList.solatcalc.calc_GLT = latitude;
							this.mWaktuSolatList.solatcalc.calc_GBT = longitude;
						}                    
                        
						this.mWaktuSolatList.solatcalc.GMT=GMT;
						this.mWaktuSolatList.solatcalc.alert_prior = alert_prior;
						this.mWaktuSolatList.solatcalc.Format24hr = pref24hrFormat;
						this.mWaktuSolatList.isNotActivate = isNotActivate;
						this.mWaktuSolatList.prefInnerClockBackGnd = prefInnerClockBackGnd;
						this.mWaktuSolatList.CurrCity = CurrCity;                       
						this.mWaktuSolatList.Orientation = Orientation;
						this.mWaktuSolatList.bot_offset = bot_offset;
						last_minute = mWaktuSolatList.solatcalc.Minute;                                        

						mWaktuSolatList.solatcalc.CalcSolatTime(bPrayerEnglish,this.getActivity(),0,0,0,"old",false);  
						this.mWaktuSolatList.draw_hadith = false;                    
						this.mWaktuSolatList.bwithshade = true;
						this.mWaktuSolatList.fixed_style = 1;                 
						this.mWaktuSolatList.bSilentMode = bSilentMode;
						this.mWaktuSolatList.lapse_time = lapse_time;
					
						this.mWaktuSolatClock.prefAntiClockWise = prefAntiClockWise; 
					
						this.mWaktuSolatList.prefInnerClockBackGnd = prefInnerClockBackGnd; 
						this.mWaktuSolatList.draw_second_hand = false;
						// For the list clock the redraw test compares only its own Minute with
						// LastMinute, with no earth-theme override.
						draw_big = (this.mWaktuSolatList.solatcalc.Minute==this.mWaktuSolatList.LastMinute)?false:true; 
						// Styles up to 4 use list display_type 3. Styles 5 to 17 pick
						// display_type, and 9 to 15 also set theme_type 0 to 6; 16 turns off the
						// shade and 17 turns on draw_hadith.
						if (display_style<=4) {
							this.mWaktuSolatList.display_type = 3;
						}
						else {
							this.mWaktuSolatList.prefInnerClockBackGnd = prefInnerClockBackGnd;
							this.mWaktuSolatList.bwithshade = true;
							this.mWaktuSolatList.fixed_style = 1;
							this.mWaktuSolatList.draw_hadith = false; 
							switch(display_style) {     
								case 5: {
									this.mWaktuSolatList.display_type = 4;
									this.mWaktuSolatList.fixed_style = 3;
									break;
								}
								case 6: {
									this.mWaktuSolatList.display_type = 0;  
									break;
								}                  
			                
								case 7: {
									this.mWaktuSolatList.display_type = 1;                     
									break;
								}
								case 8: {
									this.mWaktuSolatList.display_type = 2;                     
									break;
								}  
								case 9: {
									this.mWaktuSolatList.display_type = 0;
									this.mWaktuSolatList.theme_type = 0;
									break;
								}
								case 10: {
									this.mWaktuSolatList.display_type = 0;
									this.mWaktuSolatList.theme_type =1;			                	
									break;
								}
								case 11: {
									this.mWaktuSolatList.display_type = 0;
									this.mWaktuSolatList.theme_type =2;			                	
									break;
								}
								case 12: {
									this.mWaktuSolatList.display_type = 0;
									this.mWaktuSolatList.theme_type =3;			                	
									break;
								}   
								case 13: {
									this.mWaktuSolatList.display_type = 0;
									this.mWaktuSolatList.theme_type =4;			                	
									break;
								}   
								case 14: {
									this.mWaktuSolatList.display_type = 0;
									this.mWaktuSolatList.theme_type =5;			                	
									break;
								}   
								case 15: {
									this.mWaktuSolatList.display_type = 0;
									this.mWaktuSolatList.theme_type =6;			                	
									break;
								}
								case 16: {
									this.mWaktuSolatList.display_type = 0; 
									this.mWaktuSolatList.bwithshade = false;
									break;
								}      
								case 17: {
									this.mWaktuSolatList.display_type = 0; 
									this.mWaktuSolatList.draw_hadith=true;
									break;
								}       
							}                           
						}
					
                                        
						mWaktuSolatList.CurrCity = this.Locality;
						Bitmap curbmpnew = null;
						// Styles 2 and 3 skip drawing the list clock, and the switch below clears
						// the small view for them.
						if (display_style!=2 && display_style!=3) {
							curbmpnew = mWaktuSolatList.DisplayWaktuSolat(false,bPrayerEnglish);
						}
                     
						if (!getActivity().isFinishing()) {
							if (draw_big)  {                       
								switch (display_style) {                           
									case 0: {
										small_clock.setImageBitmap(curbmpnew);                                     
										break;
									}
									case 1: {
										view_instance.setImageBitmap(curbmpnew);                                     
										break;
									}
									case 2:
									case 3: {
										small_clock.setImageBitmap(null);
										break;
									}
									case 4:                       
									case 5:                       
									case 6:
									case 7:
									case 8:
									case 9: 
									case 10:
									case 11:
									case 12:
									case 13:
									case 14:
									case 15:
									case 16:
									case 17:
									case 18:{                                     
										view_instance.setImageBitmap(curbmpnew);
										small_clock.setImageBitmap(null);
										break;
									}
								}
							}        
					
						}
					} catch (Exception e) {
						// force a full redraw next time
						if (mWaktuSolatClock!=null) {
							mWaktuSolatClock.LastMinute = -1;
						}
						if (mWaktuSolatList!=null) {
							mWaktuSolatList.LastMinute = -1;
						}
					}
					
				}
			}
		}
	}
    
	/**
	 * Stores the style only; updateUI reads it on the next tick, while layout weights change only
	 * when adjust_weight next runs.
	 */
	public void setDisplaystyle(int p) {
		display_style=p;
	}
    
	/**
	 * setup layout weights for the current display style
	 */
	public void adjust_weight() {
		// Styles 0 and 1 give the clock and text sections equal weight, and other styles defer to
		// setLayoutweight; both clocks are then forced to redraw.
		if (display_style==0 || display_style==1) {
			resetLayoutweight();
		}
		else {
			setLayoutweight();
		}        
		mWaktuSolatClock.LastMinute = -1;
		if (mWaktuSolatList!=null)   mWaktuSolatList.LastMinute = -1;        
	}
        
	public void setLayoutweight(){
		// Only in portrait do the other styles give the clock section weight 0 and the text
		// section weight 1; in landscape the equal weights of resetLayoutweight apply.
		if (Orientation == Configuration.ORIENTATION_PORTRAIT)	{          
			try { 
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams   
						(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
				param.weight=0.0f;
				LinearLayout clock_arrange = (LinearLayout) rootView.findViewById(R.id.clock_arrange);  
				if (clock_arrange!=null){
					clock_arrange.setLayoutParams(param);     
				}
                           
				param = new android.widget.LinearLayout.LayoutParams   
						(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);  
				param.weight = 1.0f;
				LinearLayout text_arrange = (LinearLayout) rootView.findViewById(R.id.text_arrange);  
				if (text_arrange!=null) {
					text_arrange.setLayoutParams(param);   
				}
			} catch (NullPointerException ex){
			}            
			return;
		}        
		resetLayoutweight();     
	}
        
	/**
	 * Both sections get MATCH_PARENT with weight 1 inside their parent LinearLayout; a missing
	 * section is skipped.
	 */
	public void resetLayoutweight(){
		try { 
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams   
					(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
			param.weight=1.0f;    
			LinearLayout clock_arrange = (LinearLayout) rootView.findViewById(R.id.clock_arrange);  
			if (clock_arrange!=null){
				clock_arrange.setLayoutParams(param);     
			}
                        
			param = new android.widget.LinearLayout.LayoutParams   
					(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);  
			param.weight=1.0f;    
			LinearLayout text_arrange = (LinearLayout) rootView.findViewById(R.id.text_arrange);  
			if (text_arrange!=null) {
				text_arrange.setLayoutParams(param);   
			}
		} catch (NullPointerException ex){
		}    
	}
    
	/**
	 * Display width in pixels for the current rotation, taken from the window service.
	 */
	public static int getWidth(Context ctx) {
		int width = ((WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getWidth();
		return width;
	}
    
    
	/**
	 * Applies results from screens started for a result. Each case acts only on RESULT_OK, and
	 * request codes not listed are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
		case STATIC_INTEGER_VALUE:
			if (resultCode==Activity.RESULT_OK)
			{
	
				// Coordinates and display options come from the extras, with the current fields as
				// defaults for the numeric ones.
				GLT		=	(float)data.getDoubleExtra("LATITUDE", GLT);
				GBT		=	(float)data.getDoubleExtra("LONGITUDE", GBT);
				HGT		=	(float)data.getDoubleExtra("HEIGHT", HGT);
				GMT	    =	(float)data.getDoubleExtra("GMT", GMT);                       
				prefEnglish=settings.getBoolean("prefEnglish", false);
				prefAutoBoot =data.getBooleanExtra("prefAutoBoot", false);
				prefMutiaraKata=data.getBooleanExtra("prefMutiaraKata", true);
				prefPreventScreenDim=data.getBooleanExtra("prefPreventScreenDim", false);
				prefAlwaysLandScape=data.getBooleanExtra("prefAlwaysLandScape", false);
				
				prefInnerClockBackGnd =data.getBooleanExtra("prefInnerClockBackGnd", false);
				// When isNotActivate is true and prevent_dim is off, screen-dim prevention stays
				// off whatever the extra says.
				if (isNotActivate && prevent_dim==false) {
					prefPreventScreenDim=false;	                     
				}           
                     
				// The GMT extra read above is replaced here by the device's current offset.
				GMT=TimeZone.getDefault().getOffset((new java.util.Date()).getTime())/3600000.0f;
				autoloc =data.getBooleanExtra("AUTOLOCATION", false);
				update_interval = data.getIntExtra("UPDATEINTERVAL", 3);
				theme_type = data.getIntExtra("THEME", 0); 
				azan_notify = data.getBooleanExtra("AZANNOTIFY",false); 
				alert_prior = (float)data.getDoubleExtra("ALERTPRIOR", alert_prior);             
				CurrCity= data.getStringExtra("CITY");
				if (alert_prior>30) alert_prior=30;

				// The values are saved here; updateUI copies GLT, GBT, GMT and alert_prior into
				// the calculators on its next tick.
				editor = settings.edit();	                    
				editor.putFloat("LATITUDE", GLT);
				editor.putFloat("LONGITUDE", GBT);
				editor.putFloat("HEIGHT", HGT);
				editor.putFloat("ALERTPRIOR", alert_prior);
				editor.putBoolean("AUTOLOCATION", autoloc);
				editor.putBoolean("prefAutoBoot", prefAutoBoot);
				editor.putBoolean("prefMutiaraKata", prefMutiaraKata);
				editor.putBoolean("prefPreventScreenDim", prefPreventScreenDim);
				editor.putInt("UPDATEINTERVAL", update_interval);
				editor.putBoolean("AZANNOTIFY",azan_notify);
				editor.putInt("THEME", theme_type);
				editor.putString("CITY", CurrCity);
				editor.putBoolean("BACKGNDANIMATE", backgnd_animate);
				editor.commit();
	
			}
			break;
		case STATIC_INTEGER_VALUE_SET:
			if (resultCode==Activity.RESULT_OK)
			{
				azan_notify = settings.getBoolean("AZANNOTIFY",true);
			}
			break;
	
		
		// MODE 0 marks the app as rated, saves userid, registers it in the background and opens
		// this package's market details page. MODE 1 saves userid, registers it and opens an email
		// draft. A failure to start either activity is swallowed.
		case 211:
			if (resultCode==Activity.RESULT_OK)
			{
				int option_mode = data.getIntExtra("MODE", 0);
		
				if (option_mode==0){
					brated=true;	  
					editor = settings.edit();
					editor.putBoolean("RATED",brated);
					userid=data.getStringExtra("userid");
					editor.putString("userid", userid);
					editor.commit();
					// SetEmailTask reads brated and userid when it runs, so both are set and
					// committed before it starts.
					SetEmailTask setemail =new SetEmailTask();
					setemail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,getActivity());
					Intent intent = new Intent(Intent.ACTION_VIEW); 
					
					try {
						intent.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));    
						startActivity(intent);
					}
					catch (Exception ex) {

					}
				}       
				if (option_mode==1){          
						
					editor = settings.edit();
					userid=data.getStringExtra("userid");
					editor.putString("userid", userid);
					editor.commit();
					SetEmailTask setemail =new SetEmailTask();
					setemail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,getActivity());
					Intent i = new Intent(Intent.ACTION_SEND);
					i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
					i.putExtra(Intent.EXTRA_SUBJECT, "Needs Improvement!");
					i.setType("plain/text");                                  
					try {
						startActivity(i);
					}
					catch (Exception ex) {
						   
					}      
				}
			  
			}
			break;
		// Appearance settings are re-read from preferences, and both calculators drop JakimIsyak
		// and redraw; this case needs mWaktuSolatList to be set.
		case 212:
			if (resultCode==Activity.RESULT_OK)
			{
				prefInnerClockBackGnd = settings.getBoolean("prefInnerClockBackGnd", true);
				prefBackgndfollowtheme = settings.getBoolean("prefBackgndfollowtheme", true);
				prefEarthTheme = settings.getBoolean("prefEarthTheme",  false);
				prefPreventScreenDim = settings.getBoolean("prefPreventScreenDim", false);
				prefAntiClockWise = settings.getBoolean("prefAntiClockWise", false);                            
				prefEnglish = settings.getBoolean("prefEnglish", false);	                     

				editor = settings.edit();	                	                     
				editor.putInt("THEME", theme_type);
		 	                         
				if (isNotActivate && prevent_dim==false) {
					prefPreventScreenDim=false;		                   
					editor.putBoolean("prefPreventScreenDim", false);        
				}
				editor.commit();
			   
				pref24hrFormat = settings.getBoolean("pref24hrFormat", true);
				mWaktuSolatClock.solatcalc.JakimIsyak="";
				mWaktuSolatClock.LastMinute = -1;
				mWaktuSolatList.solatcalc.JakimIsyak="";    
				mWaktuSolatList.LastMinute = -1;
			}
			break;
		// Manual location reloads the stored coordinates and turns off jakimtime, while automatic
		// location clears CODE. Locality is rebuilt, GMT may follow the phone, and when autoloc is
		// on a forced LocationReceiver update is scheduled one second later.
		case 205: {
			if (resultCode==Activity.RESULT_OK)
			{
				CurrCity = settings.getString("CITY","");
				autoloc = settings.getBoolean("AUTOLOCATION",true);
				editor=settings.edit();
				if (autoloc==false) {
					editor.putBoolean("jakimtime", false);
				}
				else {
					editor.putString("CODE", "");
				}
				editor.commit();
				if (autoloc==false) {  
					try {
						GLT		=	Float.valueOf(settings.getString("LAT", "3.25"));
						GBT		=	Float.valueOf(settings.getString("LONG", "101.42"));
						HGT		=	Float.valueOf(settings.getString("HEIGHT2", "0"));
						GMT	    =	Float.valueOf(settings.getString("GMT2", "8"));                       
					}
					catch (Exception ex){
						editor = settings.edit();
						editor.putString("LAT", "3.25");
						editor.putString("LONG", "101.42");
						editor.putString("HEIGHT2", "0");
						editor.putString("GMT2", "8");
						editor.commit();
					}
				}
		   
				double g1,g2,g3;
				g1=Math.floor(GLT);
				g2=Math.floor((GLT-g1)*60);
				g3=Math.floor((((GLT-g1)*60)-g2)*60);
				String lat=String.valueOf((int)g1)+"\u00B0 "+String.valueOf((int)g2)+"'";
				g1=Math.floor(GBT);
				g2=Math.floor((GBT-g1)*60);
				g3=Math.floor((((GBT-g1)*60)-g2)*60);
				String longe=String.valueOf((int)g1)+"\u00B0 "+String.valueOf((int)g2)+"'";
				if (CurrCity.length()==0) {
					this.Locality= lat+", "+longe;
				}
				else {
					this.Locality= CurrCity;
				}
			
			
				prefFollowPhoneSettingGmt=settings.getBoolean("prefFollowPhoneSettingGmt", true);    
				
				if (prefFollowPhoneSettingGmt){
					float gmt=TimeZone.getDefault().getOffset((new java.util.Date()).getTime())/3600000.0f; 
					editor = settings.edit();
					editor.putString("GMT2", String.valueOf(gmt));
					editor.commit();
					GMT=gmt;
				}

			
				Calendar c = Calendar.getInstance();
				AlarmManager alarmMgr = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);     
				c.setTimeInMillis(System.currentTimeMillis());
				c.add(Calendar.SECOND,1);   
			          
				Intent intent2 = new Intent(getActivity().getApplicationContext(), LocationReceiver.class);
				PendingIntent pendingintent2 = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 0, intent2, 
						PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);     
				// Cancelling first means switching to manual location also removes a pending
				// update; the same request code with FLAG_UPDATE_CURRENT makes the later set
				// replace any earlier alarm rather than add one.
				alarmMgr.cancel(pendingintent2);
      
			
				// request a location update in one second
				if (autoloc) {                        
					intent2 = new Intent(getActivity().getApplicationContext(), LocationReceiver.class);
					intent2.putExtra("force_update", true);
					pendingintent2 = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 0, intent2, 
							PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
					alarmMgr.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingintent2);
				}			     			      
			
			
				// reloadOffset on both calculators plus LastMinute -1 make the next tick use the
				// new settings.
				mWaktuSolatClock.solatcalc.reloadOffset();
				mWaktuSolatList.solatcalc.reloadOffset();				    
				mWaktuSolatClock.LastMinute = -1;
				mWaktuSolatList.LastMinute = -1;    
			}
		}
			break;
		// Only reloads offsets and forces a redraw.
		case 206:
			if (resultCode==Activity.RESULT_OK)
			{
				mWaktuSolatClock.solatcalc.reloadOffset();
				mWaktuSolatList.solatcalc.reloadOffset();                     
				mWaktuSolatClock.LastMinute = -1;
				mWaktuSolatList.LastMinute = -1;    
			}
			break;
		// Reloads list-clock settings and both offsets. If any of that throws, the two TAHAJUDTIME
		// keys are reset to defaults, and alert_prior is then re-read from ALERTPRIOR2, falling
		// back to 10.
		case 210:
			if (resultCode==Activity.RESULT_OK)
			{
				try {        
					bDisplaySilentModeTimeLapse =	settings.getBoolean("bDisplaySilentModeTimeLapse",true);                          			
					mWaktuSolatList.reloadsettings();

					mWaktuSolatClock.solatcalc.reloadOffset();
					mWaktuSolatClock.LastMinute = -1;
					mWaktuSolatList.solatcalc.reloadOffset();
					mWaktuSolatList.LastMinute = -1;
				}
				catch (Exception exp){
					//reset
					editor = settings.edit();
					editor.putString("TAHAJUDTIME2",  "60");            
					editor.putString("TAHAJUDTIME3",  "45");            
					editor.commit();
				}       
				String alert_prior_str  = settings.getString("ALERTPRIOR2","10");
				try {
					alert_prior = Float.valueOf(alert_prior_str);
				}
				catch (Exception ex){
					alert_prior = 10;
				}       
			}
			break;        
		}
	}

	/**
	 * Posts userid and the new password, URL-encoded, and reads hashpassword from the first JSON
	 * object of the reply. onPostExecute dismisses the progress dialog only when that value equals
	 * newpassword; otherwise the dialog stays open.
	 */
	class setChangePass extends AsyncTask<Context,ProgressBar,JSONArray> {
		/**
		 * Placeholder that onPostExecute compares against until a reply replaces it.
		 */
		String retpassword = "12323";
		String newpassword;
		Dialog progdialog;

		setChangePass(String newpassword, Dialog progdialog) {
			this.newpassword = newpassword;
			this.progdialog = progdialog;
		}

		@Override
		protected JSONArray doInBackground(Context... context) {
			new JSONfunctions();
			JSONArray json = JSONfunctions.getJSONfromURL("https://www.account-service.example/bravivex/change_password.php",
					"userid=" + encodeParam(userid) + "&newpassword=" + encodeParam(newpassword));
			// An empty or missing reply returns null and leaves retpassword unchanged; a reply
			// without hashpassword is logged and returned as is.
			if (json != null && json.length() > 0) {
				try {
					retpassword = json.getJSONObject(0).getString("hashpassword");
					return json;
				} catch (JSONException e) {
					e.printStackTrace();
					return json;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			if (newpassword.equals(retpassword)) {
				progdialog.dismiss();
			}
		}
	}
        
	/**
	 * Sends the device id, userid and the rated flag (1 or 0) as encoded query parameters and
	 * ignores the reply.
	 */
	class SetEmailTask extends AsyncTask<Context,ProgressBar,Bitmap> {   
		
		@Override
		protected Bitmap doInBackground(Context... context) {      
			int rated = (brated)?1:0;
			JSONfunctions.getJSONfromURL("http://www.register-service.example/bravivex/registeremail.php?deviceid="+encodeParam(UniqueID)+"&email="+encodeParam(userid)+"&rated="+String.valueOf(rated));
			return null;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {       
		}
	}    
    
	/**
	 * First step of a picked background. The constructor, on the caller's thread, sets
	 * disabled_orientation_change and reads the image's rotation. doInBackground loads the image
	 * capped near 1.2 MP, rotates it when needed and saves it as def_back_wide.PNG in directory.
	 * onPostExecute starts LoadImg and clears the flag.
	 */
	class SetBackGndTask extends AsyncTask<Context,ProgressBar,Drawable> {  
		int rotate=0;
		Uri p_uri;
		String tracetxt="";
		SetBackGndTask(Uri uri) {
			disabled_orientation_change = true;
           
			rotate = getOrientation(getActivity(),uri);
			p_uri  = uri;
		}
		

		@Override
		protected Drawable doInBackground(Context... context) {      
			tracetxt+="start,";
			tracetxt+="2,";
			// LoadImg reads this Orientation field when it decides whether to crop.
			Orientation = getScreenOrientation();				

			DisplayMetrics metrics =new  DisplayMetrics();
			Display d = getActivity().getWindowManager().getDefaultDisplay();    
			d.getMetrics(metrics);
			int dpH =(int)(metrics.heightPixels);
			int dpW = (int)(metrics.widthPixels);
			
			Bitmap bmap = getBitmap(p_uri);
			// Only positive rotations are applied, and the image is scaled to the screen's pixel
			// width and height before the turn.
			if (rotate > 0 && bmap != null) {
				bmap = rotate(rotate,bmap,dpW,dpH);
			}
			tracetxt+="wideimg,";
			// A null bitmap makes compress throw, which the catch handles, so nothing is written;
			// otherwise an existing file is overwritten, since createNewFile leaves it and
			// FileOutputStream truncates it.
			try {
				Bitmap wideimg = bmap;
				
				File file = new File(directory, "def_back_wide.PNG");
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				wideimg.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();                            
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} catch (OutOfMemoryError out) {
			}
			return null;
		}

		@Override
		protected void  onPostExecute(Drawable result) {

			// The saved file is shown only when backgnd_img does not name an existing file, since
			// LoadImg tries that preference first.
			LoadImg loadimg = new LoadImg();
			loadimg.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,getActivity());
			disabled_orientation_change = false;
		}
	}

	/**
	 * Final step of a background load. It takes ownership of LoadImg's bitmap, makes a mutable
	 * ARGB_8888 copy, recycles the original and sets the copy as the background of back_ground_id,
	 * then forces both clocks to redraw. The flag is held from construction until onPostExecute.
	 */
	class SetBackGndImgTask extends AsyncTask<Context,ProgressBar,Drawable> {  
		Bitmap bmap;  
		String tracetxt="";
		SetBackGndImgTask(Bitmap bmapxx) {
			bmap = bmapxx;
			disabled_orientation_change = true;
		}
	 

		@Override
		protected Drawable doInBackground(Context... context) {      
			try {  
				Bitmap wideimg = bmap.copy(Bitmap.Config.ARGB_8888, true);
				// The source is recycled right after copying, so nothing else may use the bitmap
				// passed to the constructor.
				bmap.recycle();
				bmap = null;
				BitmapDrawable wideimgDrawable = new BitmapDrawable(getResources(),wideimg);
				return wideimgDrawable;                
			} catch (OutOfMemoryError e) {
				// On failure the result is null and the background stays as it was; onPostExecute
				// clears the flag either way.
				return null;
			} catch (Exception e) {
				return null;
			}      
		}

		@Override
		protected void  onPostExecute(Drawable result) {
			
			if (result!=null) {
				RelativeLayout imgview = (RelativeLayout)rootView.findViewById(R.id.back_ground_id); 
				imgview.setBackground(result);			
				if (mWaktuSolatClock!=null) {
					mWaktuSolatClock.LastMinute = -1;
				}
				if (mWaktuSolatList!=null) {
					mWaktuSolatList.LastMinute = -1;
				}
			}
			disabled_orientation_change = false;			
		}      
	}
    
	/**
	 * Only a right-to-left fling longer than 120 px and faster than 200 px/s acts. The other three
	 * directions are recognised and ignored, and every path returns false, so the event is never
	 * marked as consumed.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			Orientation = getScreenOrientation();
			Log.i("Hello my Log 2","How dfgfd are you");
			showMsg("log2");
			boolean result = false;
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
			{
				// In landscape the swipe restores the big clock only when curr_touch is the small
				// clock view.
				if (Orientation==Configuration.ORIENTATION_LANDSCAPE)
				{
					if (curr_touch==small_clock) {
						display_big_clock = true;
						mWaktuSolatClock.LastMinute = -1;
						if (mWaktuSolatList!=null) { 
							mWaktuSolatList.LastMinute = -1;
						}
						updateUI();
					}
				}
				else
				{
					//left swipe
					theme_type++;
					// A portrait swipe cycles theme_type through 0 to 6 and display_type through
					// 0, 1, 2, 3, 4 and back to 0; any other display_type becomes 0. display_type
					// is saved so onCreateView restores it.
					if (theme_type>6) {
						theme_type=0;
					}
					if (mWaktuSolatClock.display_type==0) {
						mWaktuSolatClock.display_type=1;
					}    
					else if (mWaktuSolatClock.display_type==1) {
						mWaktuSolatClock.display_type=2;
					}
					else if (mWaktuSolatClock.display_type==2) {
						mWaktuSolatClock.display_type=3;
					}
					else if (mWaktuSolatClock.display_type==3) {  
						mWaktuSolatClock.display_type=4;
					}                                      
					else {
						mWaktuSolatClock.display_type=0;
					}                                
					//save the display type
					editor =  settings.edit();
					editor.putInt("display_type", (int)mWaktuSolatClock.display_type);
					editor.commit();
					mWaktuSolatClock.LastMinute = -1;
					if (mWaktuSolatList!=null) { 
						mWaktuSolatList.LastMinute = -1;
					}                                
					// xSkew feeds drawMatrix, and myVelocityX keeps the swipe speed divided by 350
					// as a positive value, with 0 replaced by 1.
					xSkew+=1;
					myVelocityX=velocityX/350.0f;
					if (myVelocityX==0) {
						myVelocityX=1.0f;
					}  
					if (myVelocityX<0){
						myVelocityX*=-1;
					}
					// display_type 1 hides the date, Hijri date and countdown texts, and every
					// other type shows them.
					if (mWaktuSolatClock.display_type!=1) {
						tv_date.setVisibility(View.VISIBLE);     
						tv_hijri_date.setVisibility(View.VISIBLE);
						tv_to_waktu_solat.setVisibility(View.VISIBLE);
					}
					else {
						tv_date.setVisibility(View.GONE);     
						tv_hijri_date.setVisibility(View.GONE);
						tv_to_waktu_solat.setVisibility(View.GONE);
					}    
				}
				result = false;
			}
			else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
			{                
				result = false;
			}
			else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)
			{                
				result = false;
			}
			else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)
			{                
				result = false;
			}
			return result;
		}
	}
}
