package bravivex.waktusolat.com;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.IQRunnableBmp;
import com.bravivex.lib.TextureObject;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

// Builds the prayer-time textures from the draw parameters and updates their display modes
// from the notification flags.
public class GLActifSolat extends GLRenderer
{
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
	
	public long last_surface_changed = 0;
	public boolean pref24hrFormat = true;
	public boolean prefAntiClockWise = false;
	private boolean recalc_imp_date = false;
	public DSolatCalc solatcalc = null;
	public ActifSolatClock solatclock = null;
	public MyCafeFront myCafeFront;
	
	public void getSolatLocation(double latitude, double longitude)
    {
    	
    }
	DatabaseHandler mOpenHelper = null;
    JSONObject jso = null;

	/**
	 * Background job that renders the old-style clock bitmap and hands it to the given handler as
	 * message 305.
	 */
	private class GenOldSolatImageTask extends IQRunnableBmp
	{
		private Handler	mHandler;

		public GenOldSolatImageTask(Handler _handler)
		{
			mHandler = _handler;
		}

		@Override
		protected Bitmap doInBackground()
		{
			// The format and direction preferences are copied into the clock before drawing, so
			// the bitmap reflects the current settings.
			myCafeFront.mWaktuSolatClock.solatcalc.Format24hr = myCafeFront.mRenderer.pref24hrFormat;
			myCafeFront.mWaktuSolatClock.prefAntiClockWise = myCafeFront.mRenderer.prefAntiClockWise;

			// A bitmap is only built in display mode 4; in any other mode the result is null and
			// no message is sent.
			if (myCafeFront.mRenderer.display_mode != 4)
			{
				return null;
			}
			return myCafeFront.gen_old_bitmap();
		}

		@Override
		protected void onPostExecute(Bitmap _result)
		{
			super.onPostExecute(_result);
			// A null result posts nothing, so the handler only ever receives a real bitmap under
			// message 305.
			if (_result != null)
			{
				Message mes = new Message();
				mes.what = 305;
				mes.obj = _result;
				mHandler.sendMessage(mes);
			}
		}

	}

	/**
	 * Adds a label and a color texture for each of the nine slots, then one "solat_type" overlay
	 * placed at the tahajud coordinates.
	 */
	public void setup_solat_type()
	{
		try
		{
			// If the stored draw parameters fail to parse, the exception is caught below and none
			// of the textures are added.
			jso = new JSONObject(mOpenHelper.get_meta_data("language", "draw_param"));
			setup_solat(jso, "tahajud");
			setup_solat(jso, "sahur");
			setup_solat(jso, "fajr");
			setup_solat(jso, "syuruk");
			setup_solat(jso, "dhuha");
			setup_solat(jso, "zohor");
			setup_solat(jso, "asar");
			setup_solat(jso, "maghrib");
			setup_solat(jso, "isyak");
			
			// This overlay uses z_order 4, above the labels at 3 and the color textures at 2. It
			// starts hidden.
			JSONObject js_time = jso.getJSONObject("tahajud");
			if (js_time != null)
			{
				BitmapTexture bmp_top_right = new BitmapTexture(null, "");
				bmp_top_right.s_x = js_time.optInt("x");
				bmp_top_right.s_y = js_time.optInt("y");
				bmp_top_right.s_w = js_time.optInt("w");
				bmp_top_right.s_h = js_time.optInt("h");
				
				bmp_top_right.color = new float[] { 1f, 0.5f, 0.0f, 0.95f };
				bmp_top_right.mode = 5;
				bmp_top_right.ServiceID = "solat_type";
				bmp_top_right.resource_file = false;
				bmp_top_right.filename = "location.png";
				bmp_top_right.z_order = 4;
				bmp_top_right.visible = false;
				bmp_top_right.touch_filtered = false;
				bitmap_list.add(bmp_top_right);
			}

		}
		catch (JSONException | ArrayIndexOutOfBoundsException e1)
		{
			
		}
	}

	/**
	 * Appends two textures for one slot: "<slot>_label", placed from the JSON x, y, w and h, and
	 * "<slot>_color".
	 */
	void setup_solat(JSONObject jso, String s_solat) 
	{
		// A missing key throws JSONException. The catch below skips only this slot, so the other
		// slots are still added.
		try
		{
			// On Fridays the zohor slot uses the "jumaat" draw parameters
			JSONObject js_time = jso.getJSONObject(s_solat.equals("zohor") && 6 == Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
					? "jumaat" : s_solat);
			if (js_time != null)
			{
				BitmapTexture bmp_top_right = new BitmapTexture(null, "");
				bmp_top_right.s_x = js_time.optInt("x");
				bmp_top_right.s_y = js_time.optInt("y");
				bmp_top_right.s_w = js_time.optInt("w");
				bmp_top_right.s_h = js_time.optInt("h");
				
				bmp_top_right.color = new float[] { 0.65f, 0.65f, 0.65f, 0.75f };
				bmp_top_right.mode = 5;
				// The ServiceID keeps the slot name even when the "jumaat" parameters were read on
				// a Friday, so lookups by "zohor_label" and "zohor_color" work on every day.
				bmp_top_right.ServiceID = s_solat + "_label";
				bmp_top_right.resource_file = false;
				bmp_top_right.filename = "location.png";
				bmp_top_right.z_order = 3;
				bmp_top_right.visible = true;
				bmp_top_right.touch_filtered = false;
				bitmap_list.add(bmp_top_right);
				
				bmp_top_right = new BitmapTexture(null, "");
				bmp_top_right.s_x = 0;
				bmp_top_right.s_y = 0;
				bmp_top_right.s_w = 800;
				bmp_top_right.s_h = 800;
				bmp_top_right.s_x = 23;
				bmp_top_right.s_y = 129;
				bmp_top_right.s_w = 205;
				bmp_top_right.s_h = 192;
				bmp_top_right.color = new float[] { 0.25f, 0.25f, 0.25f, 0.68f };
				bmp_top_right.color2 = new float[] { 0.0f, 0.95f, 0.15f, 0.88f };
				bmp_top_right.mode = 3;
				bmp_top_right.mode = 5;
				bmp_top_right.filename = "location.png";
				bmp_top_right.resource_file = false;
				// Only these last coordinates take effect for the color texture: 5,405 with size
				// 390x390. Each earlier s_* assignment is overwritten.
				bmp_top_right.s_x = 5;
				bmp_top_right.s_y = 405;
				bmp_top_right.s_w = 390;
				bmp_top_right.s_h = 390;

				bmp_top_right.z_order = 2;
				bmp_top_right.texture_index = 0;
				bmp_top_right.visible = true;
				bmp_top_right.ServiceID = s_solat + "_color";
				bitmap_list.add(bmp_top_right);
			}

		}
		catch (JSONException e1)
		{
			
		}
	}

	@Override
	protected void surface_changed()
	{
		long val = System.currentTimeMillis();
		Log.d("resume", "surface_changed message:306" + " val:" + (val - last_surface_changed));
		// last_surface_changed starts at 0, so the first call always posts.
		if (val - last_surface_changed > 1000)
		{
			Log.d("resume", "2 surface_changed message:306");
			last_surface_changed = val;
			PostMessage(306);
		}
		Log.d("resume", "3 surface_changed message:306");
	}
	
	@Override
	public void reset_param()
	{
		solatclock = new ActifSolatClock(this);
		if (sceneSprite != null && sceneSprite.texture_list != null)
		{
			
			// For zohor, asar, maghrib, isyak and fajr, the main texture is shown when either the
			// on-time flag or the early flag is set. The "_notify" and "_pre_notify" textures each
			// follow only their own flag.
			TextureObject lens_texture = sceneSprite.texture_list.get("zohor");
			// A texture that is not in the list is skipped. The same applies to every lookup
			// below.
			if (lens_texture != null)
			{
				if (bZohorNotify)
				{
					lens_texture.display_mode = 1;
				}
				else if (bZohorEarlyNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}
			
			
			lens_texture = sceneSprite.texture_list.get("zohor_notify");
			if (lens_texture != null)
			{
				if (bZohorNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}
			
			lens_texture = sceneSprite.texture_list.get("zohor_pre_notify");
			if (lens_texture != null)
			{
				if (bZohorEarlyNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}

			lens_texture = sceneSprite.texture_list.get("asar");
			if (lens_texture != null)
			{
				if (bAsarNotify)
				{
					lens_texture.display_mode = 1;
				}
				else if (bAsarEarlyNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}
			
			lens_texture = sceneSprite.texture_list.get("asar_notify");
			if (lens_texture != null)
			{
				if (bAsarNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}
			
			lens_texture = sceneSprite.texture_list.get("asar_pre_notify");
			if (lens_texture != null)
			{
				if (bAsarEarlyNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}

			lens_texture = sceneSprite.texture_list.get("maghrib");
			if (lens_texture != null)
			{
				if (bMaghribNotify)
				{
					lens_texture.display_mode = 1;
				}
				else if (bMaghribEarlyNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}
			
			lens_texture = sceneSprite.texture_list.get("maghrib_notify");
			if (lens_texture != null)
			{
				if (bMaghribNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}
			
			lens_texture = sceneSprite.texture_list.get("maghrib_pre_notify");
			if (lens_texture != null)
			{
				if (bMaghribEarlyNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}

			lens_texture = sceneSprite.texture_list.get("isyak");
			if (lens_texture != null)
			{
				if (bIsyakNotify)
				{
					lens_texture.display_mode = 1;
				}
				else if (bIsyakEarlyNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}
			
			lens_texture = sceneSprite.texture_list.get("isyak_notify");
			if (lens_texture != null)
			{
				if (bIsyakNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}
			
			lens_texture = sceneSprite.texture_list.get("isyak_pre_notify");
			if (lens_texture != null)
			{
				if (bIsyakEarlyNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}


			// The fajr textures are driven by the Subuh flags.
			lens_texture = sceneSprite.texture_list.get("fajr");
			if (lens_texture != null)
			{
				if (bSubuhNotify)
				{
					lens_texture.display_mode = 1;
				}
				else if (bSubuhEarlyNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}
			
			lens_texture = sceneSprite.texture_list.get("fajr_notify");
			if (lens_texture != null)
			{
				if (bSubuhNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}
			
			lens_texture = sceneSprite.texture_list.get("fajr_pre_notify");
			if (lens_texture != null)
			{
				if (bSubuhEarlyNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}

			// Tahajud, sahur, syuruk and dhuha have no early flag. Each has a single flag that
			// drives both its main texture and its "_notify" texture.
			lens_texture = sceneSprite.texture_list.get("tahajud");
			if (lens_texture != null)
			{
				if (bTahajjudNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}
			
			lens_texture = sceneSprite.texture_list.get("tahajud_notify");
			if (lens_texture != null)
			{
				if (bTahajjudNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}


			lens_texture = sceneSprite.texture_list.get("sahur");
			if (lens_texture != null)
			{
				if (bSahurNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}
			
			lens_texture = sceneSprite.texture_list.get("sahur_notify");
			if (lens_texture != null)
			{
				if (bSahurNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}


			lens_texture = sceneSprite.texture_list.get("syuruk");
			if (lens_texture != null)
			{
				if (bSyurukNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}
			
			lens_texture = sceneSprite.texture_list.get("syuruk_notify");
			if (lens_texture != null)
			{
				if (bSyurukNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}


			lens_texture = sceneSprite.texture_list.get("dhuha");
			if (lens_texture != null)
			{
				if (bDhuhaNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}
			
			lens_texture = sceneSprite.texture_list.get("dhuha_notify");
			if (lens_texture != null)
			{
				if (bDhuhaNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}
			// This runs only when a calculator has been set. It clears JakimIsyak and sets
			// recalc_imp_date.
			if (solatcalc != null)
			{
				solatcalc.JakimIsyak = "";
				recalc_imp_date = true;
			}
		}
	}

	@Override
	public void Draw(float[] _mvpMatrix, long timeX, long oldtime)
	{

	}

}
