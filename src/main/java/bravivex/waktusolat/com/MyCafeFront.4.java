package bravivex.waktusolat.com;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Switch;
import android.widget.TextView;
import com.bravivex.lib.baseScroller;
import com.ixremex.lib.WaktuSolatClock;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCafeFront extends baseScroller {
	
	 public WaktuSolatClock mWaktuSolatClock = null;
	 private DelayHandler mDelayHandler = new DelayHandler();
	 public int display_style = 3;
	 public View notify_settings = null;
	 private boolean ImsakEnabled = true;
	 public boolean opengl = true;
	 public GLActifSolat mRenderer = null;
	 private int temp_display_style;
	 
	 /**
	  * Binds one prayer row: the pre-notify switch, the main notify switch and the pre-duration
	  * bar, each backed by a key derived from azan_id. enable is the default for both switches
	  * when no preference exists, and max_delay caps the bar.
	  */
	 protected void set_prenotification(final View notification, final String azan_id, final boolean enable, final int max_delay)
		{
		    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			boolean bPreEnableAzanNotify = prefs.getBoolean("EnablePre" + azan_id + "AzanNotify", enable);
			Switch myswitch = (Switch) notification.findViewById(R.id.pre_notify);
			
			TextView mText = (TextView) notification.findViewById(R.id.notify_id);
	        mText.setText(azan_id);
	    	
			myswitch.setChecked(bPreEnableAzanNotify);
			
			try {
					// The azan id goes in the switch tag, so the listener builds its key from the
					// tag. The key becomes "EnablePre" + id + "AzanNotify", for example
					// "EnablePreZohorAzanNotify".
					JSONObject json = new JSONObject();
					json.put("azan", azan_id);
		            myswitch.setTag(json);
			
			myswitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			    @Override
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			    {
			        JSONObject j = (JSONObject) buttonView.getTag();
			        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		            Editor edit = prefs.edit();
			        // Settings changes are applied the same way throughout: write the pref,
			        // refresh the renderer (and send 304 when it is in display mode 4), then
			        // reload the clock settings.
			        edit.putBoolean("EnablePre" + j.optString("azan") + "AzanNotify", isChecked);
			        edit.apply();
			        if (mRenderer!=null) {
			            mRenderer.refresh_param();
			            
			            if(mRenderer.display_mode == 4) send_message(304, null, null);
		            }
					mWaktuSolatClock.reloadsettings();
			        }});
				} catch (JSONException e) {}
			
			boolean bEnableAzanNotify = prefs.getBoolean("Enable" + azan_id + "AzanNotify", enable);

			Switch myswitch2 = (Switch) notification.findViewById(R.id.notify);
			myswitch2.setChecked(bEnableAzanNotify);
			
			try {
				JSONObject json = new JSONObject();
				json.put("azan", azan_id);
				myswitch2.setTag(json);
			
			myswitch2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					JSONObject j = (JSONObject) buttonView.getTag();
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					Editor edit = prefs.edit();
					edit.putBoolean("Enable" + j.optString("azan") + "AzanNotify", isChecked);
					edit.apply();
					if (mRenderer!=null) {
			            mRenderer.refresh_param();
			            if(mRenderer.display_mode == 4) send_message(304, null, null);
		            }
					mWaktuSolatClock.reloadsettings();
				}});
			} catch (JSONException e) {}

			int defaultDelay = 10;
			
			// The duration is kept as a string preference, so Integer.valueOf throws
			// NumberFormatException if a non-numeric value was ever stored under this key. The
			// default of 10 applies only when the key is absent.
			int delay = Integer.valueOf(prefs.getString("Pre" + azan_id + "Duration", String.valueOf(defaultDelay)));

	        SeekBar aSeekBar = (SeekBar) notification.findViewById(R.id.seekBar2);
        	aSeekBar.setProgress(delay);

			TextView mText2 = (TextView) notification.findViewById(R.id.notify_id);
	        mText2.setText(azan_id + " (" + String.valueOf(delay) + ")");
	    				
		    // setMax runs after setProgress. If the stored delay is above max_delay, the bar is
		    // lowered to max_delay, while the label set just above still shows the stored number.
		    aSeekBar.setMax(max_delay);
			// The tags are chained: the seek bar points to its row view, and the row view holds
			// {"azan": id}. This lets the listener find the label and the preference key without
			// capturing locals.
			aSeekBar.setTag(notification);
			
			try {
				JSONObject json = new JSONObject();
				json.put("azan", azan_id);
				notification.setTag(json);
				
				// This listener is attached only after setProgress and setMax, so clamping done by
				// those calls is shown on the bar but not written back to preferences until the
				// user moves it.
				aSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
					{
						// A progress of 0 is pushed back to 1, which calls this listener again
						// with 1. The outer call also displays and stores 1, so a stored duration
						// of 0 is never written from here.
						if(progress < 1) seekbar.setProgress(1);
						int displayed_progress = (progress < 1) ? 1 : progress;
						View mHeader = (View) seekbar.getTag();
				    				    	
						JSONObject object = (JSONObject) mHeader.getTag();
				    	       	
						TextView mText = (TextView) mHeader.findViewById(R.id.notify_id);
				        mText.setText(object.optString("azan") + " (" + String.valueOf(displayed_progress) + ")");

						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
						Editor edit = prefs.edit();
				    	edit.putString("Pre" + object.optString("azan") + "Duration", String.valueOf(displayed_progress));
				    	// The seek bars write with commit(), which is synchronous, while the
				    	// switches use apply(). Every progress step during a drag performs a
				    	// write.
				    	edit.commit();
				    }

				    public void onStartTrackingTouch(SeekBar seekbar) {}

				    public void onStopTrackingTouch(SeekBar seekbar) {}
			});
			} catch (JSONException e) {}
		}

	 protected void QuickSetting() {
		 
	        // The current style is kept in temp_display_style while display_style is 0 during the
	        // dialog.
	        temp_display_style = display_style; //save it for temporary use
	        display_style = 0;
	        if (!opengl)
	        {
	            set_display_stype();
	            //force an view settings refresh
	            
	            if (mWaktuSolatClock != null) mWaktuSolatClock.LastMinute = -1.0;
	        }

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

			alertDialog.setTitle("Quick Settings");
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			LayoutInflater myinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The inflated view is kept in notify_settings so the enable_all listener can look up
			// notify_list later.
			notify_settings = myinflater.inflate(R.layout.notify_settings, null);

			boolean bAzanAudioNotify = getBoolean("AZANNOTIFY", true);
			boolean bEnableAll = getBoolean("enable_all", true);

			Switch mAudioNotifyHeaderSwitch = (Switch) notify_settings.findViewById(R.id.audio_notification);
			mAudioNotifyHeaderSwitch.setChecked(bAzanAudioNotify);

			mAudioNotifyHeaderSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					Editor edit = prefs.edit();
					putBoolean("AZANNOTIFY",isChecked);
			    	edit.apply();
					if (mRenderer!=null) {
			            mRenderer.refresh_param();
			            if(mRenderer.display_mode == 4) send_message(304, null, null);
		            }
					mWaktuSolatClock.reloadsettings();
				}});

			Switch mEnableOrDisableAllButton = (Switch) notify_settings.findViewById(R.id.set_all);
			
		    mEnableOrDisableAllButton.setChecked(bEnableAll);
			// The text names the action the toggle will take next, not its current state.
			if(bEnableAll)
				mEnableOrDisableAllButton.setText("Disable All");
			else
				mEnableOrDisableAllButton.setText("Enable All");


			mEnableOrDisableAllButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					Editor edit = prefs.edit();
					putBoolean("enable_all",isChecked);
					edit.commit();
					LinearLayout mList = (LinearLayout) notify_settings.findViewById(R.id.notify_list);
					// Calling setChecked on each row's switches fires that switch's own listener,
					// which persists that row's preference and reloads settings. This toggle only
					// drives the rows and stores enable_all.
					if(isChecked)
					{
						buttonView.setText("Disable All");
						for (int i = 0; i < mList.getChildCount(); i++)
						{
							View mNotify = mList.getChildAt(i);
							if(mNotify != null)
							{
								Switch notify_switch = (Switch)mNotify.findViewById(R.id.notify);
								// Rows inflated from audio_single_notify have no pre_notify
								// switch, so findViewById can return null here. Hence the null
								// checks.
								if(notify_switch != null) notify_switch.setChecked(true);
								Switch pre_notify_switch = (Switch)mNotify.findViewById(R.id.pre_notify);
								if(pre_notify_switch != null) pre_notify_switch.setChecked(true);
							}
						}
					}
					else
					{	
						buttonView.setText("Enable All");
						Log.d(atag,"child:" + mList.getChildCount());
						for (int i = 0; i < mList.getChildCount(); i++)
						{
							View mNotify = mList.getChildAt(i);
							if(mNotify != null)
							{								
								Switch notify_switch = (Switch)mNotify.findViewById(R.id.notify);
								if(notify_switch != null) notify_switch.setChecked(false);
								Switch pre_notify_switch = (Switch)mNotify.findViewById(R.id.pre_notify);
								if(pre_notify_switch != null) pre_notify_switch.setChecked(false);
							}
						}
					}
				}});

			LinearLayout mList = (LinearLayout) notify_settings.findViewById(R.id.notify_list);

			View mTehajudNotification = myinflater.inflate(R.layout.audio_notify_layout, null);
			
			Switch mpreNotify = (Switch) mTehajudNotification.findViewById(R.id.pre_notify);
			mpreNotify.setVisibility(View.GONE);

		    // setProgress runs before setMax(120) while the bar still has its default max. A
		    // stored value is therefore limited by that default before the larger max is applied.
		    int mTahajudDuration = Integer.valueOf(prefs.getString("TAHAJUDTIME3", "45"));
	        SeekBar aSeekBar = (SeekBar) mTehajudNotification.findViewById(R.id.seekBar2);
        	aSeekBar.setProgress(mTahajudDuration);
	        
	        TextView mText = (TextView) mTehajudNotification.findViewById(R.id.notify_id);
	        mText.setText("Tahajjud (" + String.valueOf(mTahajudDuration) + ")");
	    				
		    aSeekBar.setMax(120);
			aSeekBar.setTag(mTehajudNotification);

		    
			aSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			    @Override
			    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
			    { 
					// Tahajjud and Sahur use a floor of 25 instead of 1. The nested
					// setProgress(25) re-enters this listener, and both passes store 25.
					if(progress < 25) seekbar.setProgress(25);
					int displayed_progress = (progress < 25) ? 25 : progress;
					View mHeader = (View) seekbar.getTag();
			    	
			    	TextView mText = (TextView) mHeader.findViewById(R.id.notify_id);
			        mText.setText("Tahajjud" + " (" + String.valueOf(displayed_progress) + ")");
			        
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					Editor edit = prefs.edit();
			    	edit.putString("TAHAJUDTIME3", String.valueOf(displayed_progress));
			    	edit.commit();
			    }

			    public void onStartTrackingTouch(SeekBar seekbar) {}

			    public void onStopTrackingTouch(SeekBar seekbar) {}
			});
			
		    boolean bEnableAzanNotify = prefs.getBoolean("EnableTahajjudAzanNotify", true);

			Switch myswitch = (Switch) mTehajudNotification.findViewById(R.id.notify);
			myswitch.setChecked(bEnableAzanNotify);

			myswitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			    @Override
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		            Editor edit = prefs.edit();
			        edit.putBoolean("EnableTahajjudAzanNotify", isChecked);
			        edit.apply();
			        if (mRenderer!=null) {
			            mRenderer.refresh_param();
			            if(mRenderer.display_mode == 4) send_message(304, null, null);
		            }
					mWaktuSolatClock.reloadsettings();
			        }});

			// Rows are added in display order: Tahajjud, Sahur, Hijri, Imsak (when enabled),
			// Subuh, Syuruk, Dhuha, Jummuah, then Zohor through Isyak.
			mList.addView(mTehajudNotification);	

			View mSahurNotification = myinflater.inflate(R.layout.audio_notify_layout, null);
			
			Switch msahurpreNotify = (Switch) mSahurNotification.findViewById(R.id.pre_notify);
			msahurpreNotify.setVisibility(View.GONE);

		    // Sahur's duration uses the TAHAJUDTIME2 key, with a default of 60 and a bar max of
		    // 90. Tahajjud uses TAHAJUDTIME3, with a default of 45 and a max of 120.
		    int msahurDuration = Integer.valueOf(prefs.getString("TAHAJUDTIME2", "60"));
	        SeekBar saSeekBar = (SeekBar) mSahurNotification.findViewById(R.id.seekBar2);
			saSeekBar.setProgress(msahurDuration);
	        
	        TextView msahurText = (TextView) mSahurNotification.findViewById(R.id.notify_id);
	        msahurText.setText("Sahur" + " (" + String.valueOf(msahurDuration) + ")");
		    				
		    saSeekBar.setMax(90);
			saSeekBar.setTag(mSahurNotification);
			
			saSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			    @Override
			    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
			    { 
					if(progress < 25) seekbar.setProgress(25);
					int displayed_progress = (progress < 25) ? 25 : progress;
					View mHeader = (View) seekbar.getTag();
			    	
			    	TextView mText = (TextView) mHeader.findViewById(R.id.notify_id);
			        mText.setText("Sahur" + " (" + String.valueOf(displayed_progress) + ")");
			        
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					Editor edit = prefs.edit();
			    	edit.putString("TAHAJUDTIME2", String.valueOf(displayed_progress));
			    	edit.commit();
			    }

			    public void onStartTrackingTouch(SeekBar seekbar) {}

			    public void onStopTrackingTouch(SeekBar seekbar) {}
			});

			boolean bEnableSahurAzanNotify = prefs.getBoolean("EnableSahurAzanNotify", true);

			Switch msahurcheckBox = (Switch) mSahurNotification.findViewById(R.id.notify);
			msahurcheckBox.setChecked(bEnableSahurAzanNotify);

			msahurcheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			    @Override
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		            Editor edit = prefs.edit();
			        edit.putBoolean("EnableSahurAzanNotify", isChecked);
			        edit.apply();
			        if (mRenderer!=null) {
			            mRenderer.refresh_param();
			            if(mRenderer.display_mode == 4) send_message(304, null, null);
		            }
					mWaktuSolatClock.reloadsettings();
			        }});

			mList.addView(mSahurNotification);

			View mHijriDayNotification = myinflater.inflate(R.layout.audio_single_notify, null);
			
			Switch mHijriDayCheckBox = (Switch) mHijriDayNotification.findViewById(R.id.notify);
	        
			mHijriDayCheckBox.setText("Sahur - Follow Hijri Calendar");

		    // The switch labelled "Sahur - Follow Hijri Calendar" is stored under
		    // bEnableMondayAndThursdayOnly, which defaults to true.
		    boolean bEnableMondayAndThursdayOnly = prefs.getBoolean("bEnableMondayAndThursdayOnly", true);

		    mHijriDayCheckBox.setChecked(bEnableMondayAndThursdayOnly);

		    mHijriDayCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			    @Override
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		            Editor edit = prefs.edit();
			        edit.putBoolean("bEnableMondayAndThursdayOnly", isChecked);
			        edit.apply();
			        if (mRenderer!=null) {
			            mRenderer.refresh_param();
			            if(mRenderer.display_mode == 4) send_message(304, null, null);
		            }
					mWaktuSolatClock.reloadsettings();
			        }});

			mList.addView(mHijriDayNotification);

			if(ImsakEnabled)
			{
				View mImsakNotification = myinflater.inflate(R.layout.audio_notify_layout, null);
				// The Imsak row hides the pre-notify switch. Its visible notify switch writes
				// EnablePreImsakAzanNotify, which defaults to false.
				mImsakNotification.findViewById(R.id.pre_notify).setVisibility(View.GONE);

			    int mImsakDelay = Integer.valueOf(prefs.getString("PreImsakDuration", "10"));
		        SeekBar imsak_SeekBar = (SeekBar) mImsakNotification.findViewById(R.id.seekBar2);
	        	imsak_SeekBar.setProgress(mImsakDelay);

		        TextView mText2 = (TextView) mImsakNotification.findViewById(R.id.notify_id);
		        mText2.setText("Imsak" + " (" + String.valueOf(mImsakDelay) + ")");
		        
		        imsak_SeekBar.setMax(30);
		        imsak_SeekBar.setTag(mImsakNotification);
		        
		        imsak_SeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
					{
						if(progress < 1) seekbar.setProgress(1);
						int displayed_progress = (progress < 1) ? 1 : progress;
						View mHeader = (View) seekbar.getTag();
				    	
				    	TextView mText = (TextView) mHeader.findViewById(R.id.notify_id);
				        mText.setText("Imsak" + " (" + String.valueOf(displayed_progress) + ")");

						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
						Editor edit = prefs.edit();
				    	edit.putString("PreImsakDuration", String.valueOf(displayed_progress));
				    	edit.commit();
				    }

				    public void onStartTrackingTouch(SeekBar seekbar) {}

				    public void onStopTrackingTouch(SeekBar seekbar) {}
				});

			    boolean bEnableImsakNotify = prefs.getBoolean("EnablePreImsakAzanNotify", false);

				Switch imsak_checkBox = (Switch) mImsakNotification.findViewById(R.id.notify);
				imsak_checkBox.setChecked(bEnableImsakNotify);
				imsak_checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			            Editor edit = prefs.edit();
						edit.putBoolean("EnablePreImsakAzanNotify", isChecked);
						edit.apply();
						if (mRenderer!=null) {
				            mRenderer.refresh_param();
				            if(mRenderer.display_mode == 4) send_message(304, null, null);
			            }
						mWaktuSolatClock.reloadsettings();
			        }});

				mList.addView(mImsakNotification);
			}

			View mSubuhNotification = myinflater.inflate(R.layout.audio_notify_layout, null);		
			
			if(ImsakEnabled)
			{
				Switch msubuh = (Switch) mSubuhNotification.findViewById(R.id.pre_notify);
				// With the Imsak row present, Subuh's pre-notice is capped at 9 minutes instead of
				// 30.
				set_prenotification(mSubuhNotification,"Subuh",true,9);
			}
			else
				set_prenotification(mSubuhNotification,"Subuh",true,30);
			
			mList.addView(mSubuhNotification);

			View mSyurukNotification = myinflater.inflate(R.layout.audio_single_notify, null);
			// Syuruk and Dhuha use the single-switch layout, so they have no pre-notice or
			// duration.
			set_notification(mSyurukNotification,"Syuruk",true);
			
			mList.addView(mSyurukNotification);
        	
			View mDuhaNotification = myinflater.inflate(R.layout.audio_single_notify, null);
			set_notification(mDuhaNotification,"Dhuha",true);
			
			mList.addView(mDuhaNotification);
			
			View mFridayZohorNotification = myinflater.inflate(R.layout.audio_notify_layout, null);
			
			// This label is overwritten at 486 with the duration appended.
			TextView mFridayZohorText = (TextView) mFridayZohorNotification.findViewById(R.id.notify_id);
	        mFridayZohorText.setText("Jummuah");
	    	
	        boolean disable_friday_notification = prefs.getBoolean("prefDisableNotificationFriday", false);
			Switch mFriday_msubuh = (Switch) mFridayZohorNotification.findViewById(R.id.pre_notify);
	       	// The Friday prefs store a disable flag, so the switch shows its inverse. Checked
	       	// means prefDisableNotificationFriday is false, and the listener writes !isChecked.
	       	mFriday_msubuh.setChecked(!disable_friday_notification);
	        
	       	mFriday_msubuh.setOnCheckedChangeListener(new OnCheckedChangeListener() {
	    		@Override
	    		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		            Editor edit = prefs.edit();
	    			edit.putBoolean("prefDisableNotificationFriday", !isChecked);
	    			edit.apply();
	    			if (mRenderer!=null) {
			            mRenderer.refresh_param();
			            if(mRenderer.display_mode == 4) send_message(304, null, null);
		            }
					mWaktuSolatClock.reloadsettings();
	    	        }});

			    int fridayAzanDuration = Integer.valueOf(prefs.getString("PreJumaatDuration", "10"));
		        SeekBar zohor_SeekBar = (SeekBar) mFridayZohorNotification.findViewById(R.id.seekBar2);
	        	zohor_SeekBar.setProgress(fridayAzanDuration);

		        TextView mFridayText = (TextView) mFridayZohorNotification.findViewById(R.id.notify_id);
		        mFridayText.setText("Jummuah (" + String.valueOf(fridayAzanDuration) + ")");
			    				
			    zohor_SeekBar.setMax(60);
			    zohor_SeekBar.setTag(mFridayZohorNotification);
				
				zohor_SeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				    @Override
				    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
				    {
						if(progress < 1) seekbar.setProgress(1);
						int displayed_progress = (progress < 1) ? 1 : progress;
						View mHeader = (View) seekbar.getTag();
				    	
				    	TextView mText = (TextView) mHeader.findViewById(R.id.notify_id);
				        mText.setText("Jummuah" + " (" + String.valueOf(displayed_progress) + ")");
	
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
						Editor edit = prefs.edit();
				    	edit.putString("PreJumaatDuration", String.valueOf(displayed_progress));
				    	edit.commit();
				    }

				    public void onStartTrackingTouch(SeekBar seekbar) {}

				    public void onStopTrackingTouch(SeekBar seekbar) {}
				});
			
			    boolean disable_notification = prefs.getBoolean("prefDisableAzanFriday", false);

			    Switch mFriday_amsubuh = (Switch) mFridayZohorNotification.findViewById(R.id.notify);
		    	// This uses the same inversion as above: checked means prefDisableAzanFriday is
		    	// false.
		    	mFriday_amsubuh.setChecked(!disable_notification);
		        
		    	mFriday_amsubuh.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		    		@Override
		    		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    	            Editor edit = prefs.edit();
		    			edit.putBoolean("prefDisableAzanFriday", !isChecked);
		    			edit.apply();
		    			if (mRenderer!=null) {
				            mRenderer.refresh_param();
				            if(mRenderer.display_mode == 4) send_message(304, null, null);
			            }
						mWaktuSolatClock.reloadsettings();
		    	        }});
			
		        mList.addView(mFridayZohorNotification);
        	
			
			View mZohorNotification = myinflater.inflate(R.layout.audio_notify_layout, null);
			set_prenotification(mZohorNotification,"Zohor",true,30);
			
			mList.addView(mZohorNotification);
       	
			View mAsarNotification = myinflater.inflate(R.layout.audio_notify_layout, null);		
			set_prenotification(mAsarNotification,"Asar",true,30);

			mList.addView(mAsarNotification);
        	
			
			View mMagribNotification = myinflater.inflate(R.layout.audio_notify_layout, null);		
			set_prenotification(mMagribNotification,"Maghrib",true,30);
			
			mList.addView(mMagribNotification);			
        	
			View mIsyakNotification = myinflater.inflate(R.layout.audio_notify_layout, null);		
			set_prenotification(mIsyakNotification,"Isyak",true,30);
	            
	        mList.addView(mIsyakNotification);
	           

			alertDialog.setView(notify_settings);
	        // ColorDrawable(0) is fully transparent, both here and on the dialog window below.
	        notify_settings.setBackgroundDrawable(new ColorDrawable(0));
	        
	        AlertDialog myDialog = alertDialog.create();
	        
	        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
	        
	        WindowManager.LayoutParams wmlp = myDialog.getWindow().getAttributes();
	        // The gravity is changed on the window's own attributes object before show(), so the
	        // dialog opens anchored to the top-left.
	        wmlp.gravity = Gravity.TOP | Gravity.LEFT;

	        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	        
	        @Override  
	        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {  
	              
	            // Only the Back key closes the dialog, after settings are refreshed and the delay
	            // handler is armed. Every key returns true, so all other keys are swallowed.
	            if (keyCode == KeyEvent.KEYCODE_BACK){
	            	
	        		if (mRenderer!=null) {
			            mRenderer.refresh_param();
			            if(mRenderer.display_mode == 4) send_message(304, null, null);
		            }
					mWaktuSolatClock.reloadsettings();			        	
					// The delay handler is scheduled before dismiss, so the follow-up still runs
					// after the dialog is gone.
					mDelayHandler.sleep(100,5000L);
					arg0.dismiss();	        				                   
	            }  
	            
	              
	            // Returning true consumes the event, so the dialog's default Back handling never
	            // runs.
	            return true;  
	        }});  			
			
			myDialog.show();
	 }	 
}
