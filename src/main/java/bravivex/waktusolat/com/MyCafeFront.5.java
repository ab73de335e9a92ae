package bravivex.waktusolat.com;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.location.LocationManager;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bravivex.lib.GLSurf;
import com.bravivex.lib.baseScroller;
import com.ixremex.lib.WaktuSolatClock;

import java.io.File;
import java.util.Random;

public class MyCafeFront extends baseScroller {
	
    public int viewWidth = 100;
        	
    private double GBT;
    private double GLT;
    private double GMT;

	public int first_time;

	private double start_detect_location;
    
    private boolean animate_mode = false;
    private int animate_count = 0;
    
    public WaktuSolatClock mWaktuSolatClock = null;
    
    public boolean prefEnglish = true;
    
	
	public View 		ClockView = null;
	public ImageView 	prayerTimeImgView = null;
    private boolean 	img_set = false;
	private RefreshHandler mRedrawHandler = new RefreshHandler();
	private TextView tv_to_waktu_solat = null;
	private TextView tv_location = null;
	private TextView tv_hijri_date = null;
	public int display_style =3;
	
	public String Locality="";
	
	public boolean enable_notification = false;
	private boolean isNotActivate = true;
   
  	public boolean proceed = false;

	private float xSkew = 0;
	private float xVelocity = 1;
    
	public boolean auto_ringer_silent_enable = false;
    public double RingerSilentDuration = 0;

    public boolean bDisplaySilentModeTimeLapse = true;

    private boolean pause_sync = false;
    public File directory;
    private AlertDialog.Builder builder;
    
    private boolean hasGLES20() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return info.reqGlEsVersion >= 0x20000;
    }
    
    public boolean opengl = true;
    public GLActifSolat mRenderer = null;
    public GLSurf mGLView = null;
    
    protected View InsertClockView() {
    	RelativeLayout.LayoutParams LayoutParams = null;
        
    	// GL mode requires OpenGL ES 2.0 (reqGlEsVersion 0x20000 or higher). Without it the flag
    	// is cleared and saved to preferences so later launches use the bitmap clock.
    	if (opengl) {
        	if (hasGLES20()) {
        		mGLView = new GLSurf(context);
        		mRenderer = new GLActifSolat(context, false);
        		
        		// The renderer shares the clock's solatcalc object, so settings written to either
        		// one affect both.
        		mRenderer.solatcalc = mWaktuSolatClock.solatcalc;
        		
        		mGLView.mRenderer = mRenderer;
        		
                mGLView.setRenderer(mRenderer);
                mGLView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                
                mRenderer.mMsgHandler = mHandler;
                
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        		View view = vi.inflate(R.layout.new_clock, null);
                		
        		LinearLayout lLayout = (LinearLayout) view.findViewById(R.id.opengl_clock_id);
        				
        		LayoutParams = new RelativeLayout.LayoutParams(
        				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        		lLayout.addView(mGLView, LayoutParams);
        		
        		// The GL container is three view widths wide and 13.5% taller per width, e.g.
        		// viewWidth 100 gives 300 by 340.
        		float additional = viewWidth * 0.135f;
        		
        		additional *= 3;
        		
        		lLayout.setLayoutParams(new RelativeLayout.LayoutParams(viewWidth * 3, viewWidth * 3 + (int)additional));
        		
        		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        		String city = settings.getString("CITY", "");
        		
        		if (mGLView != null) {
        			if (city.equals(""))
        				city = "Wait...";
        			
		    		// Until the first location fix, the label shows the waiting text even if a
		    		// city was saved.
		    		if (first_time == 0) 
		    			city = "Wait...";
		    		
		    		mRenderer.locality = city;
		    		mRenderer.gen_Location();
		    	}
                		
        		return view;
        	} else {
        		opengl = false;
        		
        		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    			Editor prefEditor = settings.edit();
    			
    			prefEditor.putBoolean("opengl", opengl);
    			prefEditor.apply();
        	}
        }

        if (!opengl) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	View view = vi.inflate(R.layout.clock_view, null);

    		view.findViewById(R.id.gpuimage).setVisibility(View.GONE);

    		com.androidquery.AQuery aq;
    		
        	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    		String backgnd_str = settings.getString("backgnd_img", "");

            // Without background adjustment a message is sent to the handler instead; with it, a
            // saved image is used, falling back to def_back_wide.PNG in directory.
            if (settings.getBoolean("backgnd_adjust", false) == false)
			    send_message(805, null, null);
            else {
        		File file = new File(backgnd_str);
        		
        		if (!file.exists() || (file == null))
        			file = new File(directory, "def_back_wide.PNG");
        		
        		if (file.exists()) {
        			aq = new AQuery(view);
    				aq.id(R.id.clock_backgnd).image(file, 300);
    				
        			view.findViewById(R.id.solat_clock_id).setBackgroundColor(Color.argb(0,255,255,255));
        		}
        	}
            
    		RelativeLayout.LayoutParams relParLayoutParams = new RelativeLayout.LayoutParams(
                                             viewWidth * 3, viewWidth * 3);
            relParLayoutParams.addRule(RelativeLayout.BELOW, view.findViewById(R.id.time_info).getId());
            
            view.findViewById(R.id.image_id).setLayoutParams(relParLayoutParams);
            
    		prayerTimeImgView = (ImageView) view.findViewById(R.id.solat_clock_id);
    		prayerTimeImgView.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				// Tapping only changes the layout when display_style is 3, and any tap stops a
    				// running animation.
    				if (display_style == 3) {
    					set_display_stype();
    					mWaktuSolatClock.LastMinute = -1;
    				}
    					
    				if (animate_mode) {
    					animate_mode = false;
    					animate_count = 0;
    				}
    			}
    		});

    		tv_to_waktu_solat = (TextView) view.findViewById(R.id.lapse_id);
    		tv_location = (TextView) view.findViewById(R.id.id_prayer_time_location);
    		tv_hijri_date = (TextView) view.findViewById(R.id.time_info_desc);

    		LinearLayout LeftArrow = (LinearLayout) view.findViewById(R.id.prev);
    		LinearLayout RightArrow = (LinearLayout) view.findViewById(R.id.next);
    		
    		if (RightArrow != null) {
    			RightArrow.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View v) {
    					// When no animation is running, a style change starts a new one with a
    					// random transform type 0..7 and resets the animation state. During an
    					// animation only the style changes and the animation keeps going.
    					if (animate_mode == false) {
    			            display_style++;
    			            if (display_style > 11) display_style = 0;
    			            set_display_stype();
    			            
    			    		Random rggg = new Random();
    			    		anim_type = rggg.nextInt(8);
    			            
    			            animate_mode = true;
    			            animate_count = 0;
    			            
    			            xSkew = 0;
    			    		xVelocity = 1;

    			    		mWaktuSolatClock.LastMinute = -1;
    			        
    	    	        	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    	    	    		Editor prefEditor = settings.edit();
    	    			   	prefEditor.putInt("DISPLAY_STYLE2", display_style);
    	    			   	prefEditor.commit();
    					} else {
    						SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        			        display_style++;
        			        if (display_style > 11) display_style = 0;
        			        set_display_stype();
        			        
        			        mWaktuSolatClock.LastMinute = -1;
        			        
        			    	Editor prefEditor = settings.edit();
        			    	prefEditor.putInt("DISPLAY_STYLE2", display_style);
        			    	prefEditor.apply();
    					}
    				}
    	        	
    			});
    		}    		
    		
            if (LeftArrow != null) {
                LeftArrow.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
    					// Unlike the right arrow, this branch does not save the new style; only
    					// changes made during an animation are written here.
    					if (animate_mode == false) {
    		        		display_style--;
				            if (display_style < 0) display_style = 11;
                            set_display_stype();
                            
                            mWaktuSolatClock.LastMinute = -1;
                            
                            animate_mode = true;
                            
                            xSkew = 0;
                    		xVelocity = 1;
                    		
                    		Random rggg = new Random();
                    		anim_type = rggg.nextInt(8); 
                            
                            animate_count = 0;
    					} else {
                			display_style--;
				            if (display_style < 0) display_style = 11;
                            set_display_stype();

                            mWaktuSolatClock.LastMinute = -1;
                            
            	        	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            	    		Editor prefEditor = settings.edit();
            			   	prefEditor.putInt("DISPLAY_STYLE2", display_style);
            			   	prefEditor.apply();
    					}
                    }
                	
                });
            }
    		
    		return view;
        }
        return null;
    }
    
	public static int getVisiblePercent(View v) {
	    if (v.isShown()) {
	        Rect r = new Rect();
	        v.getGlobalVisibleRect(r);
	        // The visible area is the clipped on-screen rectangle; the result is that area as a
	        // percentage of the full view size, e.g. 100x50 visible of 100x100 gives 50. A
	        // zero-size view divides by zero and the cast then yields an extreme integer.
	        double sVisible = r.width() * r.height();
	        double sTotal = v.getWidth() * v.getHeight();
	        return (int) (100 * sVisible / sTotal);
	    } else {
	        return -1;
	    }
	}
    
    private int anim_type;
    
    private Bitmap drawMatrix(Bitmap src) {
    	Bitmap dst = null;
		Matrix matrix = new Matrix();
		
		try {
			// The transform only applies while xSkew is below 200; at and above that the source
			// bitmap is returned unchanged.
			if (xSkew < 200) {
				switch(anim_type) {
				case 0:
					// Skew runs from -1 at xSkew 0 to near 0 as xSkew approaches 200, e.g. xSkew
					// 50 gives -0.5.
					float number = (xSkew - 100) / 100;
					matrix.postSkew(number, number);
					break;
				case 1:
					matrix.postRotate(200 - xSkew);
					break;
				case 2:
					// Scale grows from 0 toward 1, e.g. xSkew 100 gives half size. At xSkew 0 the
					// scale is zero, which createBitmap may reject; the catch below only handles
					// OutOfMemoryError.
					number = xSkew / 200;
					matrix.postScale(number, number);
					break;
				case 3:
					number = (xSkew - 100) / 100;
					matrix.postSkew(number, 0);
					break;
				case 4:
					number = (xSkew - 100) / 100;
					matrix.postSkew(0, number);
					break;
				case 5:
					number = xSkew / 200;
					matrix.postScale(1, number);
					break;
				case 6:
					number = xSkew / 200;
					matrix.postScale(number, 1);
					break;
				case 7:
					matrix.postRotate(-(200 - xSkew));
					break;
				}
				
				dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
			}
		} catch ( OutOfMemoryError e ) { }
		
		// On memory failure or when no transform was made, the original bitmap is used so callers
		// never get null from a non-null source.
		if (dst == null)
			dst = src;
		
		return dst;
    }

    public Bitmap gen_old_bitmap() {
        Bitmap display_clock = null;
        
        if (mWaktuSolatClock != null) {
			mWaktuSolatClock.solatcalc.calc_GLT = GLT;
			mWaktuSolatClock.solatcalc.calc_GBT = GBT;
			mWaktuSolatClock.solatcalc.GMT = GMT;
    		
    		mWaktuSolatClock.solatcalc.alert_prior = 10;
    		mWaktuSolatClock.showNotificationIcon = enable_notification;
    		
    		mWaktuSolatClock.solatcalc.reloadOffset();
    		
    		mWaktuSolatClock.reloadsettings();
    		
    		mWaktuSolatClock.solatcalc.hijri_date = "";
    		mWaktuSolatClock.solatcalc.JakimIsyak = "";
    		
    		mWaktuSolatClock.solatcalc.calc_GLT = GLT;
    		mWaktuSolatClock.solatcalc.calc_GBT = GBT;
        	
        	mWaktuSolatClock.CurrCity = Locality;
            mWaktuSolatClock.isNotActivate = isNotActivate;
	 		
    		mWaktuSolatClock.prefInnerClockBackGnd = false;
    		
			mWaktuSolatClock.theme_type = 6;
			mWaktuSolatClock.display_type = 0;
			
			// Wraps the style into 0..12 here, while the arrow handlers wrap within 0..11.
			if (display_style > 12) display_style = 0;
    		if (display_style < 0) display_style = 12;

            boolean prevGeb = prefEnglish;
            double minutePrev = mWaktuSolatClock.solatcalc.Minute;
            double lastMinutePrev = mWaktuSolatClock.LastMinute;
            
            mWaktuSolatClock.solatcalc.CalcSolatTime(prefEnglish,context,0, 0, 0, "old", false);
            mWaktuSolatClock.CurrCity = Locality;
            
            mWaktuSolatClock.draw_hadith = false;
            double lapse_time_in_sec = 0;
            mWaktuSolatClock.lapse_time = lapse_time_in_sec;
            mWaktuSolatClock.prefInnerClockBackGnd = false;
			
            set_display_stype();
            
            try {
            	double minuteNow = mWaktuSolatClock.solatcalc.Minute;
            	double lastMinuteNow = mWaktuSolatClock.LastMinute;

	        	// LastMinute is set to -1 so DisplayWaktuSolat treats the minute as changed and
	        	// redraws fully.
	        	mWaktuSolatClock.LastMinute = -1;
	        	mWaktuSolatClock.draw_clock_hand = false;
	        	
            	try {
                	display_clock = mWaktuSolatClock.DisplayWaktuSolat(prefEnglish, prevGeb);
            	} catch (OutOfMemoryError e) {
					Log.d("myCafeFront", e.getMessage());
            	}
            	
            	if (display_clock != null)
            		img_set = true;
            } catch (Exception e) {
            	if (mWaktuSolatClock != null) {
                	mWaktuSolatClock.LastMinute = -1;
            	}
            }
			        
        }

        // The style is saved even when no clock object exists, keeping the stored value in range
        // after the wrap above.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Editor prefEditor = settings.edit();
	   	prefEditor.putInt("DISPLAY_STYLE2", display_style);
	   	prefEditor.apply();        

        return display_clock;
    }
    
    private void updateUI() {
    	if (pause_sync) 
    		return;

    	// nothing is redrawn here in OpenGL mode
    	if (opengl)
    		return;

        if (animate_mode) {
        	// The next tick is scheduled before any early return below, so the refresh loop keeps
        	// running even when this tick draws nothing. Animation ticks at 25 ms, idle ticks at
        	// 1000 ms.
        	mRedrawHandler.sleep(25);
        	
        	// xSkew rises by 1 per tick; once it reaches 200 the direction flips. animate_count
        	// stops the animation after about 200 ticks, roughly 5 seconds at 25 ms.
        	if (xSkew >= 200) {
        		xVelocity *= -1;
        	}
        	
        	xSkew += xVelocity;
            animate_count++;
            if (animate_count > 200) {
            	animate_mode = false;
            }
        } else {
    		mRedrawHandler.sleep(1000);
        }
		
        // A clock less than half on screen is skipped once an image exists, saving a redraw; a
        // hidden view reports -1 so it is skipped too. Animation frames are always drawn.
        if ((getVisiblePercent(ClockView) < 50) && img_set && !animate_mode)
            return;
    	
    	// With a GL view present only the renderer's calculation inputs are refreshed; the
    	// renderer draws on its own continuous loop.
    	if (mGLView != null) {
    		if (mRenderer != null) {
	    		mRenderer.solatcalc.calc_GLT = GLT;
	    		mRenderer.solatcalc.calc_GBT = GBT;
	    		mRenderer.solatcalc.GMT = GMT;
	    		
	    		mRenderer.solatcalc.alert_prior = 10;
    		}

    		return;
    	}
            
        if (mWaktuSolatClock != null) {
			mWaktuSolatClock.solatcalc.calc_GLT = GLT;
			mWaktuSolatClock.solatcalc.calc_GBT = GBT;
			mWaktuSolatClock.solatcalc.GMT = GMT;
    		
    		mWaktuSolatClock.solatcalc.alert_prior = 10;
    		
    		mWaktuSolatClock.solatcalc.Format24hr = true;
     			
            mWaktuSolatClock.isNotActivate = isNotActivate;
        	
    		mWaktuSolatClock.prefInnerClockBackGnd = false;
    		
			mWaktuSolatClock.theme_type = 6;
			mWaktuSolatClock.display_type = 0;

            boolean prevGeb = prefEnglish;
            double minutePrev = mWaktuSolatClock.solatcalc.Minute;
            double lastMinutePrev = mWaktuSolatClock.LastMinute;
            
            mWaktuSolatClock.solatcalc.CalcSolatTime(prefEnglish,context,0, 0, 0, "old", false);
            mWaktuSolatClock.CurrCity = Locality;

            if (tv_hijri_date != null) {
        		if (first_time == 0) {
        			tv_hijri_date.setText("Sit back and relax.");
        		} else {
        			tv_hijri_date.setText(mWaktuSolatClock.solatcalc.hijri_date);
        		}
            }
            
            double lapse_time_in_sec = 0;
            
    		if (tv_to_waktu_solat != null) {

    			float m_BeforeTime = 30;
    			
    			if (mWaktuSolatClock.solatcalc.next_waktu == 2)
    				m_BeforeTime = 0;
    			
    			if (mWaktuSolatClock.solatcalc.next_waktu == 8)
    				m_BeforeTime = 0;

    			if (mWaktuSolatClock.solatcalc.next_waktu == 10)
    				m_BeforeTime = 0;
    			
    			if (first_time == 0) {
    	    		long millis = System.currentTimeMillis();
    	    		
    	    		// start_detect_location is treated as a deadline in epoch milliseconds; the
    	    		// difference is divided by 1000 to give seconds, e.g. a deadline 3725000 ms
    	    		// ahead gives 3725 s, shown as 01:02:05.
    	    		double time_left = (start_detect_location - millis) / 1000;
    	    		lapse_time_in_sec = time_left;
    	    		
    	    		// The hours, minutes and seconds split is repeated for the silent-mode
    	    		// countdown below; both copies must stay in step. Hours are padded to two
    	    		// digits but can grow past two.
    	    		double complete_hours = Math.floor(time_left / 3600);
    	    		String hours = String.valueOf((int)complete_hours);
    	    		
    	    		if (hours.length() == 1)
    	    			hours = "0" + String.valueOf((int)complete_hours);
    	    		
    	    		// Minutes are taken from the total and then the whole hours are removed, so
    	    		// with 3725 s: floor(62.08) = 62, minus 60 gives 2.
    	    		double complete_mins = Math.floor((time_left / 60));
    	    		double remaining_mins = complete_mins - (complete_hours * 60);
    	    		String mins = String.valueOf((int)remaining_mins);
    	    		
    	    		// Seconds are what is left after removing whole hours and minutes, e.g. 3725 -
    	    		// 3600 - 120 = 5. The value keeps its fraction and is truncated when turned
    	    		// into text.
    	    		double remaining_seconds = time_left - (60 * 60 * complete_hours + remaining_mins * 60);
    	    		String str_seconds = String.valueOf((int)remaining_seconds);
    	    		
    	    		if (str_seconds.length() == 1)
    	    			str_seconds = "0" + String.valueOf((int)remaining_seconds);

    	    		if (mins.length() == 1)
    	    			mins = "0" + String.valueOf((int)remaining_mins);

    	    		// A negative remainder means the deadline has passed, so the countdown is
    	    		// replaced by a message instead of showing negative fields.
    	    		if (time_left >= 0) {
	    	    		String wait_time = hours + ":" + mins + ":" + str_seconds;
	    	    		
	    	    		tv_to_waktu_solat.setText(wait_time);
    	    		} else {
                		tv_to_waktu_solat.setText("Your location can't be located. Try again!");
    	    		}
    	    		
    			} else {
    				if (auto_ringer_silent_enable && bDisplaySilentModeTimeLapse) {
    		    		double millis = System.currentTimeMillis();
    		    		
    		    		// Once the silent period ends, auto_ringer_silent_enable is cleared here,
    		    		// so later ticks fall through to the prayer countdown without another
    		    		// check.
    		    		if (RingerSilentDuration <= millis) {
    		    			auto_ringer_silent_enable = false;
    		    			lapse_time_in_sec = 0;
    		    		} else {
	    		    		double time_left = (RingerSilentDuration - millis) / 1000;
	    		    		lapse_time_in_sec = time_left;
	    		    		
	    		    		double complete_hours = Math.floor(time_left / 3600);
	    		    		String hours = String.valueOf((int)complete_hours);
	    		    		
	    		    		if (hours.length() == 1)
	    		    			hours = "0" + String.valueOf((int)complete_hours);
	    		    		
	    		    		double complete_mins = Math.floor((time_left / 60));
	    		    		double remaining_mins = complete_mins - (complete_hours * 60);
	    		    		String mins = String.valueOf((int)remaining_mins);
	    		    		
	    		    		double remaining_seconds = time_left - (60 * 60 * complete_hours + remaining_mins * 60);
	    		    		String str_seconds = String.valueOf((int)remaining_seconds);
	    		    		
	    		    		if (str_seconds.length() == 1)
	    		    			str_seconds = "0" + String.valueOf((int)remaining_seconds);
	
	    		    		if (mins.length() == 1)
	    		    			mins = "0" + String.valueOf((int)remaining_mins);
	    		    		
	   	    	    			String wait_time = hours + ":" + mins + ":" + str_seconds;
	
	    		    		tv_to_waktu_solat.setText("Silent Mode:" + wait_time);
	    		    	}    		    	
    				} else {
		    			// Inside the last m_BeforeTime minutes before the next prayer the shorter
		    			// lapse text is shown; for next_waktu 2, 8 and 10 the window is 0, so only
		    			// the to_waktu_solat text is normally used for those.
		    			if (mWaktuSolatClock.solatcalc.lapse_time / 60 <= m_BeforeTime)
		    				tv_to_waktu_solat.setText(mWaktuSolatClock.solatcalc.ALapseTime);
		    			else
		        			tv_to_waktu_solat.setText(mWaktuSolatClock.solatcalc.to_waktu_solat);
		    			
		    			lapse_time_in_sec = 0;
    				}
    			}
    		}

    		if (first_time == 0) {
    			tv_location.setText("Getting location ... wait");
    		} else {
    			tv_location.setText(mWaktuSolatClock.CurrCity.toUpperCase());
    		}
    		
            mWaktuSolatClock.draw_hadith = false;
            mWaktuSolatClock.lapse_time = lapse_time_in_sec;
            mWaktuSolatClock.prefAntiClockWise = false;
            mWaktuSolatClock.prefInnerClockBackGnd = false;
			
            set_display_stype();
            
            try {
            	Bitmap display_clock = null;

            	double minuteNow = mWaktuSolatClock.solatcalc.Minute;
            	double lastMinuteNow = mWaktuSolatClock.LastMinute;

	        	try {
                	display_clock = mWaktuSolatClock.DisplayWaktuSolat(prefEnglish, prevGeb);
            	} catch (OutOfMemoryError e) {
					Log.d("myCafeFront", "Err:" + e.getMessage());
            	}
	        		
            	if (display_clock != null) {
            		prayerTimeImgView.setImageBitmap(display_clock);
            		
            		img_set = true;
            	}  	
            } catch (Exception e) {
            	if (mWaktuSolatClock != null) {
                	mWaktuSolatClock.LastMinute = -1;
            	}
            }
        }
    }
    
    @Override
    protected boolean firstload_cond()	{
    	
    	// Without a location fix, the user is offered the location settings when both GPS and
    	// network providers are off, and loading never starts until a fix exists.
    	if (mCurrentLocation == null) {
			final LocationManager manager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
			boolean enabled = false;
			
			try {
				enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			} catch (Exception ex) {}
			
			boolean network_enabled = false;
			
			try {
				network_enabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			} catch (Exception ex) {}
			
			if (!enabled && !network_enabled) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				builder.setMessage(context.getResources().getString(R.string.gps_network_not_enabled));

				builder.setPositiveButton(context.getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {
					
						@Override
						public void onClick(DialogInterface paramDialogInterface, int paramInt)	{
							Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							context.startActivity(myIntent);
						}
				});
				
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					
					
					@Override
					public void onClick(DialogInterface paramDialogInterface, int paramInt)	{
					}
				});
				
				builder.show();
			}
	    	return false;
    	}

		// Loading starts only once: it must not have already loaded or be in progress, and proceed
		// must be set.
		return (!bfirst_loaded && (mCurrentLocation != null) && 
				!bloading && proceed);
    }
}
