package bravivex.waktusolat.com;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.TextObject;
import com.bravivex.lib.TextureObject;
import com.ixremex.lib.QuranicSuraListActivity;

/**
 * Scene renderer that turns taps on named textures into app actions; fields read through
 * myCafeFront.mRenderer elsewhere in this class, and it is assumed they refer to this same
 * instance.
 */
public class GLActifSolat extends GLRenderer {

	public Handler mUpdateHandler;
	public MyCafeFront myCafeFront;

	public boolean bTahajjudNotify = true;
	public boolean bSahurNotify = true;
	public boolean bSubuhEarlyNotify = true;
	public boolean bSubuhNotify = true;
	public boolean bSyurukNotify = true;
	public boolean bDhuhaNotify = true;
	public boolean bZohorEarlyNotify = true;
	public boolean bZohorNotify = true;
	public boolean bAsarEarlyNotify = true;
	public boolean bAsarNotify = true;
	public boolean bMaghribEarlyNotify = true;
	public boolean bMaghribNotify = true;
	public boolean bIsyakEarlyNotify = true;
	public boolean bIsyakNotify = true;
	public boolean azan_notify = true;

	public boolean clock_theme_enabled = false;
	public boolean pref24hrFormat = true;
	public boolean prefAntiClockWise = false;

	public DSolatCalc solatcalc = null;
	public boolean setting_locked = false;
	private int second = 0;
	public ActifSolatClock solatclock = null;

	public boolean inner_label_ontop = false;
	public boolean alternate_theme = true;
	String tag = "glActifSolat";

	public String userId = "";

	public Vibrator vb = null;

	/**
	 * Dispatches on the tapped texture's id; msg.obj must be a TextureObject, and mContext, vb and
	 * myCafeFront must already be set or the first lines throw. Unknown ids fall through every
	 * branch and do nothing beyond the vibration.
	 */
	public void onTouch(android.os.Message msg) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

		TextureObject t = (TextureObject)msg.obj;
		String textId = t.id;
		Log.d(tag, "330:"+textId);
		// Every tap vibrates for 150 ms first, so the shorter tasbih pulses below come on top of
		// this one.
		vb.vibrate(150);
		if(textId.equals("qiblat_icon")){
			Intent intent = new Intent(mContext, AktifQibla.class);
			intent.putExtra("userid", userId);
			mContext.startActivity(intent);
			return;
		}else if(textId.equals("quran_icon")){
			Intent intent = new Intent(mContext, QuranicSuraListActivity.class);
			intent.putExtra("userid", userId);
			mContext.startActivity(intent);
			return;
		}else if(textId.equals("previous_item")){
			// display_style is decremented with no lower bound here; the image task started next
			// reads it, so it must be changed before the thread starts.
			myCafeFront.display_style--;
			new Thread(new GenOldSolatImageTask(mUpdateHandler)).start();

			return;
		}else if(textId.equals("next_item")){
			myCafeFront.display_style++;
			new Thread(new GenOldSolatImageTask(mUpdateHandler)).start();
			return;
		}

		if(textId.equals("zikir_back")){
			// Tasbih count goes 1..33, then the 34th tap resets it to 0 and advances the level;
			// with levels 0..2 that is three rounds of 33.
			myCafeFront.mRenderer.solatclock.tasbih_counter++;
			if(myCafeFront.mRenderer.solatclock.tasbih_counter == 33)
				vb.vibrate(120);
			if(myCafeFront.mRenderer.solatclock.tasbih_counter > 33){
				myCafeFront.mRenderer.solatclock.tasbih_counter = 0;
				myCafeFront.mRenderer.solatclock.tasbih_level++;
				// Level wraps after the third round back to 0, so tasbih_level stays in 0..2.
				if(myCafeFront.mRenderer.solatclock.tasbih_level >=3)
					myCafeFront.mRenderer.solatclock.tasbih_level = 0;
				// Mirroring flips on every completed round, so it is a parity marker of rounds,
				// not of levels.
				if(myCafeFront.mRenderer.solatclock.zikir_back.vert_mirror)
					myCafeFront.mRenderer.solatclock.zikir_back.vert_mirror = false;
				else
					myCafeFront.mRenderer.solatclock.zikir_back.vert_mirror = true;
				return;
			}
			vb.vibrate(35);
			return;

		}

		// Tap cycle: first tap starts zikr with a red tint; later taps clear any nonzero count or
		// level; a tap when both are already zero stops zikr and restores the yellow tint.
		if(textId.equals("zikir")){

			if(!myCafeFront.mRenderer.solatclock.zikr_started){
				myCafeFront.mRenderer.solatclock.zikr_started = true;
				myCafeFront.mRenderer.solatclock.tasbih_counter = 0;
				myCafeFront.mRenderer.solatclock.tasbih_level = 0;
				myCafeFront.mRenderer.solatclock.zikir.color = new float[]{0.75f, 0.0f, 0.0f, 1.0f};

			}else{
				if((myCafeFront.mRenderer.solatclock.tasbih_counter >0)||(myCafeFront.mRenderer.solatclock.tasbih_level >0)){
					myCafeFront.mRenderer.solatclock.tasbih_counter =0;
					myCafeFront.mRenderer.solatclock.tasbih_level = 0;
				}else{
					myCafeFront.mRenderer.solatclock.zikr_started = false;
					myCafeFront.mRenderer.solatclock.zikir.color = new float[]{0.75f, 0.75f, 0.0f, 1.0f};
				}
			}
			return;
		}

		// Each notify toggle follows the same pattern: bail out if azan notification is off or
		// settings are locked, flip display_mode between 0 and 1, then save the matching
		// preference and mirror it in the renderer flag. display_mode 0 means disabled and greys
		// the icon out.
		if(textId.equals("fajr_pre_notify")) {

			if(!myCafeFront.mRenderer.azan_notify)
				return;
			if(myCafeFront.mRenderer.setting_locked){
				Log.d(tag, "set: setting_locked=true");
				return;
			}else
				Log.d(tag, "set: setting_locked=false");


			// Any display_mode other than 0 is treated as on, so the flip always lands on 0 or 1.
			if(t.display_mode == 0)
				t.display_mode = 1;
			else
				t.display_mode = 0;


			SharedPreferences.Editor editor = prefs.edit();
			if(t.display_mode == 0){
				Log.d(tag, "set: EnablePreSubuhAzanNotify=false");
				editor.putBoolean("EnablePreSubuhAzanNotify", false);
				myCafeFront.mRenderer.bSubuhEarlyNotify = false;
				t.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};//blackout
			}else{
				Log.d(tag, "set: EnablePreSubuhAzanNotify=true");
				editor.putBoolean("EnablePreSubuhAzanNotify", true);
				myCafeFront.mRenderer.bSubuhEarlyNotify = true;
				t.color = new float[]{1.0f, 1.0f, 1.0f, 0.75f};

			}
			// apply() writes asynchronously; the renderer flag set above is what takes effect
			// immediately.
			editor.apply();

		} else if(textId.equals("zohor_pre_notify")) {
			if(!myCafeFront.mRenderer.azan_notify)
				return;

			if(myCafeFront.mRenderer.setting_locked)
				return;

			if(t.display_mode == 0)
				t.display_mode = 1;
			else
				t.display_mode = 0;


			// This branch updates the preference and flag but leaves the icon colour as it was,
			// unlike the other toggles.
			SharedPreferences.Editor editor = prefs.edit();
			if(t.display_mode == 0){
				Log.d(tag, "set: EnablePreZohorAzanNotify=false");
				editor.putBoolean("EnablePreZohorAzanNotify", false);
				myCafeFront.mRenderer.bZohorEarlyNotify = false;
			}else{
				Log.d(tag, "set: EnablePreZohorAzanNotify=true");
				editor.putBoolean("EnablePreZohorAzanNotify", true);
				myCafeFront.mRenderer.bZohorEarlyNotify = true;

			}
			editor.apply();
		} else if(textId.equals("asar_pre_notify")) {

			// Same two guards as the other toggles in the opposite order; both only return, so the
			// order has no effect.
			if(myCafeFront.mRenderer.setting_locked)
				return;
			if(!myCafeFront.mRenderer.azan_notify)
				return;


			if(t.display_mode == 0)
				t.display_mode = 1;
			else
				t.display_mode = 0;


			SharedPreferences.Editor editor = prefs.edit();
			if(t.display_mode == 0){
				Log.d(tag, "set: EnablePreAsarAzanNotify=false");
				editor.putBoolean("EnablePreAsarAzanNotify", false);
				myCafeFront.mRenderer.bAsarEarlyNotify = false;
				t.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};//blackout
			}else{
				Log.d(tag, "set: EnablePreAsarAzanNotify=true");
				editor.putBoolean("EnablePreAsarAzanNotify", true);
				myCafeFront.mRenderer.bAsarEarlyNotify = true;
				t.color = new float[]{1.0f, 1.0f, 1.0f, 0.75f};

			}
			editor.apply();

		} else if(textId.equals("maghrib_pre_notify")) {

			if(!myCafeFront.mRenderer.azan_notify)
				return;
			if(myCafeFront.mRenderer.setting_locked)
				return;

			if(t.display_mode == 0)
				t.display_mode = 1;
			else
				t.display_mode = 0;


			SharedPreferences.Editor editor = prefs.edit();
			if(t.display_mode == 0){
				Log.d(tag, "EnablePreMaghribAzanNotify=false");
				editor.putBoolean("EnablePreMaghribAzanNotify", false);
				myCafeFront.mRenderer.bMaghribEarlyNotify = false;
				t.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};//blackout
			}else{
				Log.d(tag, "EnablePreMaghribAzanNotify=true");
				editor.putBoolean("EnablePreMaghribAzanNotify", true);
				myCafeFront.mRenderer.bMaghribEarlyNotify = true;
				t.color = new float[]{1.0f, 1.0f, 1.0f, 0.75f};

			}
			editor.apply();

		} else if(textId.equals("isyak_pre_notify")) {

			if(!myCafeFront.mRenderer.azan_notify)
				return;
			if(myCafeFront.mRenderer.setting_locked)
				return;

			if(t.display_mode == 0)
				t.display_mode = 1;
			else
				t.display_mode = 0;


			SharedPreferences.Editor editor = prefs.edit();
			if(t.display_mode == 0){
				Log.d(tag, "EnablePreIsyakAzanNotify=false");
				editor.putBoolean("EnablePreIsyakAzanNotify", false);
				myCafeFront.mRenderer.bIsyakEarlyNotify = false;
				t.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};//blackout
			}else{
				Log.d(tag, "EnablePreIsyakAzanNotify=true");
				editor.putBoolean("EnablePreIsyakAzanNotify", true);
				myCafeFront.mRenderer.bIsyakEarlyNotify = true;
				t.color = new float[]{1.0f, 1.0f, 1.0f, 0.75f};

			}
			editor.apply();

		}else if(textId.equals("tahajud_notify")) {

			if(!myCafeFront.mRenderer.azan_notify)
				return;
			if(myCafeFront.mRenderer.setting_locked)
				return;

			if(t.display_mode == 0)
				t.display_mode = 1;
			else
				t.display_mode = 0;

			SharedPreferences.Editor editor = prefs.edit();
			if(t.display_mode == 0){
				Log.d(tag, "EnableTahajjudAzanNotify=false");
				editor.putBoolean("EnableTahajjudAzanNotify", false);
				myCafeFront.mRenderer.bTahajjudNotify = false;
				t.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};//blackout
			}else{
				Log.d(tag, "EnableTahajjudAzanNotify=true");
				editor.putBoolean("EnableTahajjudAzanNotify", true);
				myCafeFront.mRenderer.bTahajjudNotify = true;
				t.color = new float[]{1.0f, 1.0f, 1.0f, 0.75f};

			}
			editor.apply();
		} else if(textId.equals("sahur_notify")) {

			if(!myCafeFront.mRenderer.azan_notify)
				return;
			if(myCafeFront.mRenderer.setting_locked)
				return;

			if(t.display_mode == 0)
				t.display_mode = 1;
			else
				t.display_mode = 0;

			SharedPreferences.Editor editor = prefs.edit();
			if(t.display_mode == 0){
				Log.d(tag, "EnableSahurAzanNotify=false");
				editor.putBoolean("EnableSahurAzanNotify", false);
				myCafeFront.mRenderer.bSahurNotify = false;
				t.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};//blackout
			}else{
				Log.d(tag, "EnableSahurAzanNotify=true");
				editor.putBoolean("EnableSahurAzanNotify", true);
				myCafeFront.mRenderer.bSahurNotify = true;
				t.color = new float[]{1.0f, 1.0f, 1.0f, 0.75f};

			}
			editor.apply();
		} else if(textId.equals("syuruk_notify")) {

			if(!myCafeFront.mRenderer.azan_notify)
				return;
			if(myCafeFront.mRenderer.setting_locked)
				return;

			if(t.display_mode == 0)
				t.display_mode = 1;
			else
				t.display_mode = 0;


			SharedPreferences.Editor editor = prefs.edit();
			if(t.display_mode == 0){
				Log.d(tag, "EnableSyurukAzanNotify=false");
				editor.putBoolean("EnableSyurukAzanNotify", false);
				myCafeFront.mRenderer.bSyurukNotify = false;
				t.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};//blackout
			}else{
				Log.d(tag, "EnableSyurukAzanNotify=true");
				editor.putBoolean("EnableSyurukAzanNotify", true);
				myCafeFront.mRenderer.bSyurukNotify = true;
				t.color = new float[]{1.0f, 1.0f, 1.0f, 0.75f};

			}
			editor.apply();

		} else if(textId.equals("dhuha_notify")) {

			if(!myCafeFront.mRenderer.azan_notify)
				return;
			if(myCafeFront.mRenderer.setting_locked)
				return;

			if(t.display_mode == 0)
				t.display_mode = 1;
			else
				t.display_mode = 0;


			SharedPreferences.Editor editor = prefs.edit();
			if(t.display_mode == 0){
				Log.d(tag, "EnableDhuhaAzanNotify=false");
				editor.putBoolean("EnableDhuhaAzanNotify", false);
				myCafeFront.mRenderer.bDhuhaNotify = false;
				t.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};//blackout
			}else{
				Log.d(tag, "EnableDhuhaAzanNotify=true");
				editor.putBoolean("EnableDhuhaAzanNotify", true);
				myCafeFront.mRenderer.bDhuhaNotify = true;
				t.color = new float[]{1.0f, 1.0f, 1.0f, 0.75f};

			}
			editor.apply();
		} else if(textId.equals("fajr_notify")) {

			if(!myCafeFront.mRenderer.azan_notify)
				return;
			if(myCafeFront.mRenderer.setting_locked)
				return;

			if(t.display_mode == 0)
				t.display_mode = 1;
			else
				t.display_mode = 0;


			SharedPreferences.Editor editor = prefs.edit();
			if(t.display_mode == 0){
				Log.d(tag, "EnableSubuhAzanNotify=false");
				editor.putBoolean("EnableSubuhAzanNotify", false);
				myCafeFront.mRenderer.bSubuhNotify = false;
				t.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};//blackout
			}else{
				Log.d(tag, "EnableSubuhAzanNotify=true");
				editor.putBoolean("EnableSubuhAzanNotify", true);
				myCafeFront.mRenderer.bSubuhNotify = true;
				t.color = new float[]{1.0f, 1.0f, 1.0f, 0.75f};

			}
			editor.apply();

		}else if(textId.equals("zohor_notify")) {

			if(!myCafeFront.mRenderer.azan_notify)
				return;
			if(myCafeFront.mRenderer.setting_locked)
				return;

			if(t.display_mode == 0)
				t.display_mode = 1;
			else
				t.display_mode = 0;


			SharedPreferences.Editor editor = prefs.edit();
			if(t.display_mode == 0){
				Log.d(tag, "EnableZohorAzanNotify=false");
				editor.putBoolean("EnableZohorAzanNotify", false);
				myCafeFront.mRenderer.bZohorNotify = false;
				t.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};//blackout
			}else{
				Log.d(tag, "EnableZohorAzanNotify=true");
				editor.putBoolean("EnableZohorAzanNotify", true);
				myCafeFront.mRenderer.bZohorNotify = true;
				t.color = new float[]{1.0f, 1.0f, 1.0f, 0.75f};

			}
			editor.apply();
		} else if(textId.equals("asar_notify")) {

			if(!myCafeFront.mRenderer.azan_notify)
				return;
			if(myCafeFront.mRenderer.setting_locked)
				return;

			if(t.display_mode == 0) {
				t.display_mode = 1;
			} else {
				t.display_mode = 0;
			}

			SharedPreferences.Editor editor = prefs.edit();
			if(t.display_mode == 0){
				Log.d(tag, "EnableAsarAzanNotify=false");
				editor.putBoolean("EnableAsarAzanNotify", false);
				myCafeFront.mRenderer.bAsarNotify = false;
				t.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};//blackout
			}else{
				Log.d(tag, "EnableAsarAzanNotify=true");
				editor.putBoolean("EnableAsarAzanNotify", true);
				myCafeFront.mRenderer.bAsarNotify = true;
				t.color = new float[]{1.0f, 1.0f, 1.0f, 0.75f};

			}
			editor.apply();
		} else if(textId.equals("maghrib_notify")) {

			if(!myCafeFront.mRenderer.azan_notify)
				return;
			if(myCafeFront.mRenderer.setting_locked)
				return;

			if(t.display_mode == 0) {
				t.display_mode = 1;
			} else {
				t.display_mode = 0;
			}

			SharedPreferences.Editor editor = prefs.edit();
			if(t.display_mode == 0){
				Log.d(tag, "EnableMaghribAzanNotify=false");
				editor.putBoolean("EnableMaghribAzanNotify", false);
				myCafeFront.mRenderer.bMaghribNotify = false;
				t.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};//blackout
			}else{
				Log.d(tag, "EnableMaghribAzanNotify=true");
				editor.putBoolean("EnableMaghribAzanNotify", true);
				myCafeFront.mRenderer.bMaghribNotify = true;
				t.color = new float[]{1.0f, 1.0f, 1.0f, 0.75f};
			}
			editor.apply();
		} else if(textId.equals("isyak_notify")) {

			if(!myCafeFront.mRenderer.azan_notify)
				return;
			if(myCafeFront.mRenderer.setting_locked)
				return;

			if(t.display_mode == 0) {
				t.display_mode = 1;
			} else {
				t.display_mode = 0;
			}

			SharedPreferences.Editor editor = prefs.edit();
			if(t.display_mode == 0){
				Log.d(tag, "EnableIsyakAzanNotify=false");
				editor.putBoolean("EnableIsyakAzanNotify", false);
				myCafeFront.mRenderer.bIsyakNotify = false;
				t.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};//blackout
			}else{
				Log.d(tag, "EnableIsyakAzanNotify=true");
				editor.putBoolean("EnableIsyakAzanNotify", true);
				myCafeFront.mRenderer.bIsyakNotify = true;
				t.color = new float[]{1.0f, 1.0f, 1.0f, 0.75f};
			}
			// commit() here writes synchronously on the calling thread, unlike the apply() used by
			// the other toggles.
			editor.commit();
		}else if(textId.equals("stop_azan")){

			Log.d(tag, "stop AzanPlayService");

			// On Android Q and above the service is started rather than stopped, so the stop
			// request must be handled inside AzanPlayService's start handling.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				mContext.startService(new Intent(mContext,AzanPlayService.class));
			}else{
				mContext.stopService(new Intent(mContext, AzanPlayService.class));
			}
			t.setInvisible();

			// Hides the stop button and moves it to the origin so it no longer sits over other
			// touch targets.
			t.x = 0; t.y = 0f;

			TextObject labelTri = myCafeFront.mRenderer.tm.getObject("azan_stop_label");
			if(labelTri != null)
				labelTri.setInvisible();
			return;
		}else if(textId.equals("lock_setting")) {
			TextObject labelTri = myCafeFront.mRenderer.tm.getObject("lock_setting_label");
			// Without the label object the lock state is left unchanged.
			if(labelTri == null)
				return;

			SharedPreferences.Editor editor = prefs.edit();

			// lockTri is dereferenced without a null check, so a "lock_setting" texture must exist
			// whenever its label does.
			TextureObject lockTri = myCafeFront.mRenderer.sceneSprite.texture_list.get("lock_setting");
			if(myCafeFront.mRenderer.setting_locked){
				labelTri.SetText("UNLOCK");
				myCafeFront.mRenderer.setting_locked = false;
				labelTri.color = new float[]{0.15f, 0.15f, 0.15f, 1.0f};
				lockTri.color = new float[]{0.75f, 0.75f, 0.75f, 0.75f};
			}else{
				labelTri.SetText("LOCK");
				myCafeFront.mRenderer.setting_locked = true;
				labelTri.color = new float[]{0.75f, 0.75f, 0.75f, 0.75f};
				lockTri.color = new float[]{0.45f, 0.45f, 0.45f, 0.75f};
			}
			// Stored after the toggle, so the saved value is the new lock state.
			editor.putBoolean("setting_locked", myCafeFront.mRenderer.setting_locked);
			editor.apply();
			return;
		}else if(textId.equals("hour_format")) {
			SharedPreferences.Editor editor = prefs.edit();

			TextObject labelTri = myCafeFront.mRenderer.tm.getObject("hour_format_label");
			// The flag is flipped even when the label is missing; only the text update depends on
			// the label.
			if(myCafeFront.mRenderer.pref24hrFormat)
				myCafeFront.mRenderer.pref24hrFormat = false;
			else
				myCafeFront.mRenderer.pref24hrFormat = true;

			if(labelTri!= null){
				if(myCafeFront.mRenderer.pref24hrFormat)
					labelTri.SetText("24");
				else
					labelTri.SetText("12");
			}

			editor.putBoolean("pref24hrFormat", myCafeFront.mRenderer.pref24hrFormat);
			editor.commit();
			// Clearing this cached string is meant to make the stored time text get rebuilt in the
			// new hour format.
			myCafeFront.mRenderer.solatcalc.JakimIsyak = "";
			return;
		}else if(textId.equals("clock_wise")) {
			if(t.vert_mirror)
				t.vert_mirror = false;
			else
				t.vert_mirror = true;

			TextureObject clock_label = myCafeFront.mRenderer.sceneSprite.texture_list.get("clock_label");

			// Clock frame, background and label are all reset to angle 0 so they line up before
			// the new direction applies.
			myCafeFront.mRenderer.solatclock.clock_frame.angle = 0f;
			myCafeFront.mRenderer.solatclock.clock_backgnd.angle = myCafeFront.mRenderer.solatclock.clock_frame.angle;
			myCafeFront.mRenderer.solatclock.clock_label.angle = myCafeFront.mRenderer.solatclock.clock_frame.angle;

			myCafeFront.mRenderer.solatclock.hour.setInanimate();
			myCafeFront.mRenderer.solatclock.minute.setInanimate();
			myCafeFront.mRenderer.solatclock.second.setInanimate();

			//reverse definition
			myCafeFront.mRenderer.prefAntiClockWise = !t.vert_mirror;

			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("prefAntiClockWise", myCafeFront.mRenderer.prefAntiClockWise);
			editor.apply();
			// The tasbih count is cleared on a direction change, because the clock face is
			// redrawn.
			myCafeFront.mRenderer.solatclock.tasbih_counter =0;

			new Thread(new GenOldSolatImageTask(mUpdateHandler)).start();

			return;
		}else if(textId.equals("disp_mode")) {

			Log.d(tag, "disp_mode:"+((GLActifSolat)myCafeFront.mRenderer).display_mode+" clock_theme_enabled:"+ myCafeFront.mRenderer.clock_theme_enabled);

			// The second hand's stepping mode flips on every disp_mode tap, independent of the
			// display_mode value.
			myCafeFront.mRenderer.solatclock.second_step = !myCafeFront.mRenderer.solatclock.second_step;

			((GLActifSolat)myCafeFront.mRenderer).display_mode++;

			// display_mode runs 0..4. Past 4 it alternates themes: turning alternate_theme on
			// sends 307 and restarts at -2, so the cycle passes through -1; turning it off sends
			// 308 and restarts at 0.
			if(((GLActifSolat)myCafeFront.mRenderer).display_mode > 4) {
				Log.d(tag, "listall: inner_on_top:" + myCafeFront.mRenderer.inner_label_ontop);
				((GLActifSolat)myCafeFront.mRenderer).display_mode = -2;
				if(!myCafeFront.mRenderer.alternate_theme) {
					myCafeFront.mRenderer.alternate_theme = true;
					Message nmsg = new Message();
					nmsg.what = 307;
					mUpdateHandler.sendMessage(nmsg);
				}else{
					myCafeFront.mRenderer.alternate_theme = false;
					((GLActifSolat)myCafeFront.mRenderer).display_mode = 0;
					Message nmsg = new Message();
					nmsg.what = 308;
					mUpdateHandler.sendMessage(nmsg);
				}

				SharedPreferences.Editor editor = prefs.edit();
				if(!myCafeFront.mRenderer.alternate_theme)
					editor.putBoolean("alternate_theme", false);
				else
					editor.putBoolean("alternate_theme", true);
				editor.apply();

			}else if(((GLActifSolat)myCafeFront.mRenderer).display_mode == 0) {

				if(myCafeFront.mRenderer.clock_theme_enabled) {
					Message nmsg = new Message();
					nmsg.what = 307;
					mUpdateHandler.sendMessage(nmsg);
				}else{
					Message nmsg = new Message();
					nmsg.what = 308;
					mUpdateHandler.sendMessage(nmsg);
				}
			}

			// Rotates the icon by a quarter turn per mode step: angle in radians = mode * PI * 90
			// / 180, e.g. mode 2 gives PI.
			t.angle = (float) ((double)((GLActifSolat)myCafeFront.mRenderer).display_mode*Math.PI*360.0/4.0)/180f;

			// Saved after any wrap-around, so the stored display_mode is always the value shown
			// now.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("display_mode", ((GLActifSolat)myCafeFront.mRenderer).display_mode);
			// disp_mode stores the mirror flag of this button, not the mode number.
			editor.putBoolean("disp_mode", t.vert_mirror);
			editor.apply();
			// Background alpha per mode: 4 and 2 use 0.65, 1 uses 0.45, 3 is fully opaque, and 0
			// or negative modes use 0.25. Only mode 4 also starts regenerating the background
			// image.
			if(myCafeFront.mRenderer.solatclock.backgnd_img_1 != null){
				if(((GLActifSolat)myCafeFront.mRenderer).display_mode == 4){
					new Thread(new GenOldSolatImageTask(mUpdateHandler)).start();
					if(myCafeFront.mRenderer.solatclock.backgnd_img_1.transitionObj != null)
						myCafeFront.mRenderer.solatclock.backgnd_img_1.transitionObj.set_texture_alpha(0.65f);
					myCafeFront.mRenderer.solatclock.backgnd_img_1.color = new float[]{1.0F,1.0F,1.0F, 0.65f};
				}
				else if(((GLActifSolat)myCafeFront.mRenderer).display_mode == 2){
					myCafeFront.mRenderer.solatclock.backgnd_img_1.color = new float[]{1.0F,1.0F,1.0F, 0.65f};
					if(myCafeFront.mRenderer.solatclock.backgnd_img_1.transitionObj != null)
						myCafeFront.mRenderer.solatclock.backgnd_img_1.transitionObj.set_texture_alpha(0.65f);
				}
				else if(((GLActifSolat)myCafeFront.mRenderer).display_mode == 1){
					myCafeFront.mRenderer.solatclock.backgnd_img_1.color = new float[]{1.0F,1.0F,1.0F, 0.45f};
					if(myCafeFront.mRenderer.solatclock.backgnd_img_1.transitionObj != null)
						myCafeFront.mRenderer.solatclock.backgnd_img_1.transitionObj.set_texture_alpha(0.45f);
				}
				else if(((GLActifSolat)myCafeFront.mRenderer).display_mode == 3){
					myCafeFront.mRenderer.solatclock.backgnd_img_1.color = new float[]{1.0F,1.0F,1.0F, 1.0f};
					if(myCafeFront.mRenderer.solatclock.backgnd_img_1.transitionObj != null)
						myCafeFront.mRenderer.solatclock.backgnd_img_1.transitionObj.set_texture_alpha(1.0f);
				}
				else{
					// In this branch the transition object's alpha is not updated, so it keeps the
					// last alpha that was set.
					myCafeFront.mRenderer.solatclock.backgnd_img_1.color = new float[]{1.0F,1.0F,1.0F, 0.25f};
				}
			}
			Log.d(tag, "disp_mode10:"+((GLActifSolat)myCafeFront.mRenderer).display_mode+" clock_theme_enabled:"+ myCafeFront.mRenderer.clock_theme_enabled);
			return;
		}




	}
}
