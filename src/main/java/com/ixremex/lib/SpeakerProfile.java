/*
 * Fetches one speaker's details from the server once a location is known and shows them through an
 * OpenGL header in a scrolling page. firstload_cond waits for a nonzero speaker id and a location,
 * and LocationChanged clears the load flags once so firstLoad can pass. For command 153 getUrl
 * builds the request; InsertItems stores the returned name, details and image URL under
 * "speaker_<id>" keys, copies name and details into the renderer under its mutex, and starts a
 * background image load that reports with message 911. Renderer and GL view are static, so a new
 * header build replaces them for every user.
 */
package com.ixremex.lib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.location.Location;
import android.opengl.GLSurfaceView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLSurf;
import com.bravivex.lib.LoadImageFileTask;
import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.genericScroller;

import org.json.JSONArray;
import org.json.JSONException;

public class SpeakerProfile extends genericScroller {

	public static GLSpeaker mRenderer;
	public static GLSurf mGLView;
	View UserInput = null;

	public String site = "apps";

	/**
	 * Static, so constructing a new profile changes the id that getUrl and create_open_gl_view use
	 * for every instance.
	 */
	static int speaker_id;

	public SpeakerProfile(Context context, View activity_main, String userid, String nearby_svr, int speaker_id) {
		super(context, activity_main,  (MyScrollView) activity_main.findViewById(R.id.fragment_scroll_id), (LinearLayout) activity_main.findViewById(R.id.big_frame), userid, nearby_svr);

		// The same command number that getUrl and InsertItems act on.
		this.init_cmd = 153;
		this.speaker_id = speaker_id;
		// Registers the speaker id, not the user id, with BravivexApplication.
		BravivexApplication.set_userid(String.valueOf(speaker_id));
	}

	@Override
	protected boolean firstload_cond() {

		// With speaker_id 7 and no location yet this is false; the first LocationChanged sets the
		// location and resets bfirst_loaded, making it true.
		if(!this.bfirst_loaded && !this.bloading && (this.speaker_id!=0) && (mCurrentLocation!=null)){
			return true;
		}
		return false;

	}

	@Override
	protected void InsertItems(int cmd, View parent, JSONArray data, int level) {

		if(cmd == 153){

			try {


				DatabaseHandler db = BravivexApplication.getHelper(this.context);
				// optString returns "" for a missing key, so absent fields are saved as empty
				// strings. The keys use mRenderer.speaker_id, so create_open_gl_view must already
				// have built the renderer.
				String img_url = data.getJSONObject(level).optString("url_link");
				db.save_meta_data("speaker_img", "speaker_"+String.valueOf(mRenderer.speaker_id), img_url);

				String speaker_name = data.getJSONObject(level).optString("speaker_name");
				db.save_meta_data("speaker_name", "speaker_"+String.valueOf(mRenderer.speaker_id), speaker_name);

				String speaker_details = data.getJSONObject(level).optString("details");
				db.save_meta_data("speaker_details", "speaker_"+String.valueOf(mRenderer.speaker_id), speaker_details);

				mRenderer._mutex.lock();
				mRenderer.speaker_name = data.getJSONObject(level).optString("speaker_name");
				mRenderer.speaker_details = data.getJSONObject(level).optString("details");
				mRenderer._mutex.unlock();

				// Runs on a plain thread and reports through mHandler with code 911, which
				// SpeakerListActivity handles by saving speaker_img.png and queuing it as a
				// texture.
				LoadImageFileTask loadFileTask = new LoadImageFileTask(this.context, true, "speaker_"+String.valueOf(mRenderer.speaker_id)+"_img", mHandler, img_url, mRenderer.mScreenWidth, mRenderer.mScreenHeight,
						1.0f, 911, null);

				new Thread(loadFileTask).start(); 


			} catch (JSONException e) {
			}

		}
	}

	@Override
	public void LocationChanged(Location location) {
		this.mCurrentLocation = location;

		// only load once when location obtained
		if(!this.location_changed_loaded){
			this.location_changed_loaded = true;
			this.bfirst_loaded = false;
			this.data_loaded = false;
			firstLoad();
		}
	}

	@Override
	protected String getUrl(int cmd, View parent) {

		if(cmd == 153){

			String surl = this.nearby_svr + this.site + "/sc_functions.php";

			// Stores the query in the inherited querystr field; mode and id are fixed at 0, and
			// mCurrentLocation must be set, which firstload_cond requires before a first load.
			querystr = "function_id=" + String.valueOf(cmd)+"&userid="+this.userid+"&speaker_id="+String.valueOf(speaker_id)+"&mode="+String.valueOf(0)+"&id="+String.valueOf(0)+"&lat="+String.valueOf(mCurrentLocation.getLatitude())+"&lng="+String.valueOf(mCurrentLocation.getLongitude());

			return surl;
		}

		return null;
	}

	private boolean hasGLES20() {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means OpenGL ES
		// 2.0.
		return info.reqGlEsVersion >= 0x20000;
	}

	protected View create_open_gl_view(){

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View activity_main = inflater.inflate(R.layout.time_line, null);

		activity_main.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);

		// Each call replaces the static view and renderer, so older references point at objects no
		// longer shown.
		mGLView = new GLSurf(context);
		mRenderer = new GLSpeaker(context);
		mGLView.mRenderer = mRenderer;
		mGLView.setRenderer(mRenderer);
		mGLView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		mRenderer.mMsgHandler = mHandler;
		mRenderer.speaker_id = speaker_id;

		LayoutInflater inflater_clock = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View clock_view = inflater_clock.inflate(R.layout.new_clock, null);

		LinearLayout lv = (LinearLayout) clock_view.findViewById(R.id.opengl_clock_id);
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lv.addView(mGLView, relativeParams);

		int width = this.context.getResources().getDisplayMetrics().widthPixels;  
		// On a 1080-pixel-wide display this gives 607 + 135 = 742 pixels.
		int height = (int) (width/1.7778f + width/8);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
				height);

		lv.setLayoutParams(params);

		LinearLayout event_list_buttons0 = (LinearLayout) activity_main.findViewById(R.id.event_list_buttons0);
		event_list_buttons0.addView(clock_view);

		activity_main.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);

		return activity_main;
	}

	@Override
	public View InsertTitle(){

		return create_open_gl_view();

	}


}
