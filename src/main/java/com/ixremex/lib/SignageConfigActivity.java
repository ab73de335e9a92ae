/*
 * Runs a signage screen. The activity sets up a GL surface and a video view, asks a SignageView
 * for the venue profile and its per-key parameters, and turns the messages arriving on
 * mUpdateHandler into renderer state. activity_handleMessage handles each message on the main
 * thread. It resizes the video margins, starts set_reduced_backgnd to cut a background image into
 * strips around the content rectangle, and starts getImgTask to load a banner image; for message
 * 407 in reduced mode the background task starts the banner task itself. Scroll text is drawn into
 * bitmap segments up to 1080 rows tall and queued line by line. The tasks and handlers share the
 * GLSignageCore renderer and add to its bitmap_list while holding its _mutex.
 */
package com.ixremex.lib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import com.bravivex.lib.BitmapSplit;
import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.GLSurf;
import com.bravivex.lib.OBase64;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.TextureObject;
import com.bravivex.lib.coreActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignageConfigActivity extends coreActivity {

	/**
	 * Set from the launch extras in onCreate. It stays an empty object when the "json" extra is
	 * missing or is not valid JSON, so later optString calls return "".
	 */
	protected JSONObject json = new JSONObject();
	protected String userid = "";
	protected String venueid = "";
	protected SignageView chkServer = null;
	protected MenuItem language = null;
	protected GLSurf mGLView = null;
	protected GLSignageCore mRenderer = null;
	private View fullvideo = null;
	/**
	 * banner_id and fader_id hold the id for the next banner texture and the id of the one it
	 * replaces. getImgTask swaps them for each image when fade_out_enabled is set, for example
	 * "banner", then "fade_banner", then "banner".
	 */
	private String banner_id = "banner";
	private String fader_id = "fade_banner";
	/**
	 * When true, decoded banners wider than the screen, and every decoded background, are scaled
	 * to 1280x720 whatever the screen size.
	 */
	private boolean hd_size_small = false;
	boolean fade_out_enabled = true;
	/**
	 * Cleared at the start of each set_reduced_backgnd construction, so the background lookup runs
	 * on every construction.
	 */
	private boolean back_init = false;
	/**
	 * Makes the first banner shown in reduced mode post a random scroll text once; later banners
	 * leave the scroll text alone.
	 */
	private boolean mode_set = false;
	private boolean center_in_parent = false;

	/**
	 * Loads one banner image for the renderer. Decoding, and converting a non-PNG file to a PNG
	 * next to it, happen in the constructor on the caller's thread; doInBackground only downsizes.
	 * onPostExecute queues the bitmap as a BitmapTexture and, for id 407, publishes the banner and
	 * fader ids to the renderer. For id 407 a missing file skips to the next banner index instead.
	 */
	class getImgTask extends AsyncTask<Void, Void, Bitmap> {
		protected boolean fade = false;
		protected Bitmap bmp = null;
		protected File file = null;
		protected String filename;
		protected int duration;
		protected int id;

		public getImgTask(String filename, int duration, int id) {

			this.filename = filename;
			this.duration = duration;
			this.id = id;
			Log.d("signage", "getImgTask:start");
			// filename is resolved against the application's external path. When that file is
			// absent nothing is decoded and bmp stays null.
			File tmp1 = BravivexApplication.get_external_path();
			this.file = new File(tmp1, filename);
			Log.d("signage", "getImgTask load file" + file.getAbsolutePath());
			if (this.file.exists()) {
				Log.d("signage",
						"getImgTask load file:" + file.getAbsolutePath() + " exist");

				// Example: "ad.jpg" gives i = 2 and exten "jpg", so the task looks for "ad.png"
				// beside it. A name without a dot skips conversion and is decoded as it is.
				int i = filename.lastIndexOf('.');
				if (i >= 0) {
					String exten = filename.substring(i + 1);
					Log.d("signage", "exten:" + exten);
					if (!exten.equals("png")) {
						// filename switches to the .png name here even if the conversion below
						// fails. onPostExecute uses it as the texture filename when bmp is null.
						this.filename = filename.substring(0, i) + ".png";
						File new_file = new File(tmp1, this.filename);
						// A PNG written by an earlier call is reused, so each non-PNG file is
						// decoded and re-encoded only the first time.
						if (new_file.exists()) {
							this.file = new_file;
						} else {
							try {
								bmp = BitmapFactory.decodeFile(file
										.getAbsolutePath());
								// A file that BitmapFactory can't decode jumps to the empty catch
								// and file keeps the original path. The decode further down then
								// returns null as well.
								if (bmp == null) {
									throw new IOException("decode failed");
								}
								FileOutputStream out = new FileOutputStream(
										new_file);
								bmp.compress(Bitmap.CompressFormat.PNG,
										100, out);
								out.flush();
								out.close();
								// The converted bitmap is thrown away; the final decode below
								// reads the PNG back from disk, so both paths end with one freshly
								// decoded bitmap.
								bmp.recycle();
								bmp = null;
								this.file = new_file;
								Log.d("signage", "save to:"
										+ new_file.getAbsolutePath());

							} catch (IOException e1) {
							}
						}
					}
				}
				// At this point file points at the PNG when one exists or was just written,
				// otherwise at the original file.
				bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
				Log.d("signage", "getImgTask load file:" + file.getAbsolutePath()
						+ " done");
			}
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			if (bmp != null) {

				// Only images wider than the screen are scaled: to full screen, to the content
				// rectangle in reduced mode, or to 1280x720. Example: a 3840x2160 image on a
				// 1920x1080 screen with content_w 0.7 and content_h 0.8 becomes 1344x864. Narrower
				// images pass through unscaled even if taller. getResizedBitmap2 recycles its
				// input.
				if (mRenderer.mScreenWidth < bmp.getWidth()) {
					if (hd_size_small) {
						bmp = getResizedBitmap2(bmp, 1280, 720);
					} else {
						if (mRenderer.reduced_mode) {
							bmp = getResizedBitmap2(
									bmp,
									(int) (mRenderer.mScreenWidth * mRenderer.content_w),
									(int) (mRenderer.mScreenHeight * mRenderer.content_h));
						} else {
							bmp = getResizedBitmap2(bmp,
									(int) mRenderer.mScreenWidth,
									(int) mRenderer.mScreenHeight);
						}
					}
				}
			}

			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap bmp) {
			super.onPostExecute(bmp);
			// file.exists() decides between queuing a texture and skipping. A file that exists but
			// did not decode still queues a texture, named by filename and carrying no bitmap.
			if (file.exists()) {
				Log.d("signage", "getImgTask:1");

				BitmapTexture bitmapHandler = new BitmapTexture(null, "");

				// The message duration is multiplied by 1000, so 15 becomes 15000.0 for both
				// temp_duration and banner_duration.
				mRenderer.temp_duration = duration * 1000.0f;
				mRenderer.banner_duration = duration * 1000.0f;

				// Alternating gives the new image a different id from the texture already stored,
				// so the renderer holds both ids. With fading off the id stays "banner".
				if (fade_out_enabled) {
					if (banner_id.equals("banner")) {
						banner_id = "fade_banner";
						fader_id = "banner";
					} else {
						banner_id = "banner";
						fader_id = "fade_banner";
					}
				} else {
					banner_id = "banner";
					fader_id = "fade_banner";
				}

				if (bmp != null) {
					Log.d("signage", "getImgTask: != null");
					bitmapHandler.bmp = bmp;
					bitmapHandler.reinit = false;
					bitmapHandler.s_x = 0;
					bitmapHandler.s_y = 0;
					bitmapHandler.s_w = bmp.getWidth();
					bitmapHandler.s_h = bmp.getHeight();
					bitmapHandler.filename = banner_id;

				} else {
					Log.d("signage", "getImgTask:=null");
					bitmapHandler.filename = filename;
				}

				bitmapHandler.x = -1;
				bitmapHandler.y = 0;
				bitmapHandler.w = 1;
				bitmapHandler.h = 1;
				bitmapHandler.color = new float[] { 1, 1, 1, 1 };
				bitmapHandler.mode = 5;// use bitmap in memory (bmp)
				bitmapHandler.texture_index = 0;
				bitmapHandler.resource_file = false;// use bitmap in memory
													// (bmp)
				Log.d("signage", "getImgTask file:" + filename);
				// Under the renderer lock, both renderer ids are blanked, and the texture stored
				// under the new banner_id is hidden, before the handler that replaces it is
				// queued. For id 407 the ids are set again just below.
				mRenderer._mutex.lock();
				mRenderer.fader_id = "";
				mRenderer.banner_id = "";
				bitmapHandler.ServiceID = banner_id;
				TextureObject texture = (TextureObject) mRenderer.sceneSprite.texture_list
						.get(banner_id);
				if (texture != null) {
					texture.visible = false;
				}
				bitmapHandler.z_order = -1;
				bitmapHandler.visible = true;
				bitmapHandler.with_filter = false;
				mRenderer.bitmap_list.add(bitmapHandler);
				mRenderer._mutex.unlock();
				Log.d("signage", "getImgTask done index:"
						+ mRenderer.banner_index);
				// Only id 407 publishes the ids and sets banner_started; any other id leaves both
				// renderer ids empty after the blanking above.
				if (id == 407) {
					mRenderer.banner_started = true;
					mRenderer._mutex.lock();
					mRenderer.banner_id = banner_id;
					mRenderer.fader_id = fader_id;
					mRenderer._mutex.unlock();

					// In reduced mode the first banner also calls get_random_scroll_text(true),
					// once per activity, guarded by mode_set.
					if (mRenderer.reduced_mode) {
						if (mode_set == false) {
							mode_set = true;
							get_random_scroll_text(true);
						}
					}
				}
			} else {
				// For id 407 a missing file moves banner_index on, clears query_request_issued and
				// sets temp_duration to 1, without queuing any texture.
				if (id == 407) {
					mRenderer.banner_index++;
					mRenderer.query_request_issued = false;
					mRenderer.temp_duration = 1;
				}
			}

		}
	}

	/**
	 * Created along with the activity, so it is bound to the main thread's looper. chkServer, its
	 * fileAsync, the renderer and this class's own methods post to it.
	 */
	protected UpdateHandler mUpdateHandler = new UpdateHandler();

	class UpdateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			activity_handleMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.signage_activity);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Missing extras leave userid and venueid as "" and json as the empty object.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			userid = b.getString("userid", "");
			venueid = b.getString("venueid", "");
			try {
				json = new JSONObject(b.getString("json", ""));

			} catch (JSONException e) {
			}
		}

		Random r = new Random();
		int ran_no = r.nextInt(2);

		// mUpdateHandler is given to chkServer and to its fileAsync, so the messages they send are
		// handled in activity_handleMessage.
		chkServer = new SignageView(this, findViewById(android.R.id.content),
				userid, BravivexApplication.getHelper(this).get_nearby_svr());
		chkServer.mHandler = mUpdateHandler;
		chkServer.venueid = venueid;
		chkServer.fileAsync.mHandler = mUpdateHandler;

		// Without GLES 2.0, mGLView and mRenderer stay null; onPause and onResume check mGLView
		// before touching either.
		if (hasGLES20()) {

			mGLView = new GLSurf(this);
			// 8 bits per RGBA channel, a 16-bit depth buffer and no stencil. The surface is
			// translucent, so views behind the GL layer show through its transparent pixels.
			mGLView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
			mGLView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

			mRenderer = new GLSignageCore(this, venueid);
			mRenderer.init_done = true;
			mGLView.mRenderer = mRenderer;
			mGLView.setRenderer(mRenderer);
			mGLView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
			mRenderer.mMsgHandler = mUpdateHandler;

			LayoutInflater inflater1 = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View clock_id = inflater1.inflate(R.layout.new_clock, null);
			LinearLayout opengl_clock_layout = (LinearLayout) clock_id
					.findViewById(R.id.opengl_clock_id);
			RelativeLayout.LayoutParams layoutParam1 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			// The GL surface and the video layout fill the same clock layout. video_full_screen
			// and video_reduced_screen decide which is on top through Z values and setZOrderOnTop.
			opengl_clock_layout.addView(mGLView, layoutParam1);
			mGLView.setZOrderOnTop(true);
			mGLView.setZ(10);

			fullvideo = inflater1.inflate(R.layout.video_view_layout, null);
			mRenderer.videoView = (VideoView) fullvideo
					.findViewById(R.id.video_view);
			RelativeLayout.LayoutParams layoutParam3 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			opengl_clock_layout.addView(fullvideo, layoutParam3);

			// The layer is the screen width wide and two thirds of that tall, after integer
			// division. A 1920 px screen gives d_x 640 and a 1920x1280 layer; a 1000 px screen
			// gives 999x666.
			int screen_width = getResources().getDisplayMetrics().widthPixels;
			int d_x = screen_width / 3;
			RelativeLayout.LayoutParams layoutParam2 = new RelativeLayout.LayoutParams(
					d_x * 3, d_x * 2);

			opengl_clock_layout.setLayoutParams(layoutParam2);

			chkServer.addLayerScrollView(clock_id);
		}
		// init_cmd 6 and bfirst_loaded false let case 6 of activity_handleMessage start the
		// parameter requests exactly once.
		chkServer.bfirst_loaded = false;
		chkServer.init_cmd = 6;// cmd_get_venue_prof
		chkServer.get_venue_profile(venueid);
	}

	/**
	 * reqGlEsVersion packs the major version in its upper 16 bits, so 0x20000 means OpenGL ES 2.0
	 * and any higher version also passes.
	 */
	private boolean hasGLES20() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		return info.reqGlEsVersion >= 0x20000;
	}

	@Override
	public void onPause() {
		super.onPause();

		// GLSurfaceView expects the activity's pause and resume to be passed on to it. mGLView is
		// null when GLES 2.0 is missing.
		if (mGLView != null) {
			mGLView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mGLView != null) {
			mGLView.onResume();
			Log.d("signage", "gen_imp_image");
			Log.d("signage", "inti_texture");
			// Textures are rebuilt on every resume, and get_img is reset to 0 before the delayed
			// setup below runs.
			mRenderer.init_texture();
			mRenderer.get_img = 0;
			// A 200 ms delay with a 1 s tick, so onFinish runs once without ticking. It posts the
			// scroll text and a location refresh after the GL view has resumed. It reads json,
			// which is empty if the launch intent had no usable json extra.
			new CountDownTimer(200, 1000) {

				public void onTick(long millisUntilFinished) {

				}

				public void onFinish() {
					mRenderer.venue_name = json.optString("name");
					if (json.has("scroll_text")) {
						try {
							JSONObject jso = new JSONObject();
							jso.put("mesg", json.optString("scroll_text"));
							Message msg = new Message();
							msg.what = 409;
							msg.obj = jso;
							mUpdateHandler.sendMessage(msg);
						} catch (JSONException e) {
						}
					}
					// Message 408 makes the handler call gen_Location under the renderer lock.
					Message msg = new Message();
					msg.what = 408;
					mUpdateHandler.sendMessage(msg);
					// Called after the json scroll text is sent. Messages on one handler run in
					// the order sent, so a 409 posted here is handled after that one.
					get_random_scroll_text(true);
				}
			}.start();
		}

	}

	/**
	 * Stretches each axis on its own, so the aspect ratio follows the target. 3840x2160 to
	 * 1920x1080 scales both axes by 0.5, but 1000x1000 to 1920x1080 scales by 1.92 and 1.08. The
	 * source is recycled, so callers must use only the returned bitmap.
	 */
	public Bitmap getResizedBitmap2(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();

		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, false);
		bm.recycle();
		return resizedBitmap;
	}

	/**
	 * Collapses the four margin views around the video to zero thickness and centres the video.
	 * The GL view then goes in front (Z 1 over -1, and setZOrderOnTop(true)), so its drawing
	 * covers the full-screen video.
	 */
	void video_full_screen() {

		int screen_w, screen_h;
		screen_w = getResources().getDisplayMetrics().widthPixels;
		screen_h = getResources().getDisplayMetrics().heightPixels;
		Log.d("signage", "screen:w:" + screen_w + " h:" + screen_h);
		RelativeLayout parentLayout;
		parentLayout = (RelativeLayout) fullvideo.findViewById(R.id.parent_top);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) parentLayout
				.getLayoutParams();
		// The top and bottom bars span the screen width with height 0; the left and right bars
		// span the screen height with width 0.
		layoutParams.height = 0;
		layoutParams.width = screen_w;
		parentLayout.setLayoutParams(layoutParams);

		parentLayout = (RelativeLayout) fullvideo
				.findViewById(R.id.parent_left);
		layoutParams = (RelativeLayout.LayoutParams) parentLayout
				.getLayoutParams();
		layoutParams.height = screen_h;
		layoutParams.width = 0;
		parentLayout.setLayoutParams(layoutParams);

		parentLayout = (RelativeLayout) fullvideo
				.findViewById(R.id.parent_bottom);
		layoutParams = (RelativeLayout.LayoutParams) parentLayout
				.getLayoutParams();
		layoutParams.height = 0;
		layoutParams.width = screen_w;
		parentLayout.setLayoutParams(layoutParams);

		parentLayout = (RelativeLayout) fullvideo
				.findViewById(R.id.parent_right);
		layoutParams = (RelativeLayout.LayoutParams) parentLayout
				.getLayoutParams();
		layoutParams.height = screen_h;
		layoutParams.width = 0;
		parentLayout.setLayoutParams(layoutParams);

		layoutParams = (RelativeLayout.LayoutParams) mRenderer.videoView
				.getLayoutParams();

		center_in_parent = true;
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mRenderer.videoView.setLayoutParams(layoutParams);
		mRenderer.videoView.setZ(-1);
		mGLView.setZ(1);
		mGLView.setZOrderOnTop(true);
		mGLView.bringToFront();

	}

	/**
	 * Sizes the margin views from the renderer's normalised content rectangle, leaving the gap
	 * between them to the centred video. The video is raised above the GL view (Z 2 over 1, and
	 * setZOrderOnTop(false)). Example on 1920x1080 with content_x 0.1, content_y 0.05, content_w
	 * 0.7 and content_h 0.8: top 54, left 192, bottom (1 - 0.85) * 1080 = 162, right (1 - 0.8) *
	 * 1920 = 384.
	 */
	void video_reduced_screen() {
		float screen_w, screen_h;
		screen_w = getResources().getDisplayMetrics().widthPixels;
		screen_h = getResources().getDisplayMetrics().heightPixels;
		Log.d("signage", "screen:w:" + screen_w + " h:" + screen_h);
		RelativeLayout parentLayout;
		parentLayout = (RelativeLayout) fullvideo.findViewById(R.id.parent_top);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) parentLayout
				.getLayoutParams();
		layoutParams.height = (int) (mRenderer.content_y * screen_h);
		layoutParams.width = (int) screen_w;
		parentLayout.setLayoutParams(layoutParams);

		parentLayout = (RelativeLayout) fullvideo
				.findViewById(R.id.parent_left);
		layoutParams = (RelativeLayout.LayoutParams) parentLayout
				.getLayoutParams();
		layoutParams.height = (int) screen_h;
		layoutParams.width = (int) (mRenderer.content_x * screen_w);
		parentLayout.setLayoutParams(layoutParams);

		parentLayout = (RelativeLayout) fullvideo
				.findViewById(R.id.parent_bottom);
		layoutParams = (RelativeLayout.LayoutParams) parentLayout
				.getLayoutParams();
		layoutParams.height = (int) ((1 - (mRenderer.content_h + mRenderer.content_y)) * screen_h);
		layoutParams.width = (int) screen_w;
		parentLayout.setLayoutParams(layoutParams);

		parentLayout = (RelativeLayout) fullvideo
				.findViewById(R.id.parent_right);
		layoutParams = (RelativeLayout.LayoutParams) parentLayout
				.getLayoutParams();
		layoutParams.height = (int) screen_h;
		layoutParams.width = (int) ((1 - (mRenderer.content_w + mRenderer.content_x)) * screen_w);

		parentLayout.setLayoutParams(layoutParams);

		layoutParams = (RelativeLayout.LayoutParams) mRenderer.videoView
				.getLayoutParams();
		center_in_parent = true;
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mRenderer.videoView.setLayoutParams(layoutParams);
		mRenderer.videoView.setZ(2);
		mGLView.setZ(1);
		mRenderer.videoView.bringToFront();
		mGLView.setZOrderOnTop(false);
	}

	/**
	 * Picks one of two stored sources and posts its text as message 409, whose handler calls
	 * generate_scroll_text. With b false the first source is always used; with b true nextInt(2)
	 * gives each source even odds. A source stored as an empty string posts nothing.
	 */
	void get_random_scroll_text(boolean b) {

		Random r = new Random();
		int ran_no = r.nextInt(2);

		if (!b) {
			ran_no = 0;
		}
		if (ran_no == 0) {
			// The stored text is Base64 with Base64.DEFAULT flags, decoded through OBase64 into
			// bytes read as UTF-8. scroll_type 0 marks this source.
			String cont = mRenderer.mOpenHelper.get_meta_data("mutiara",
					"hadith");

			if (cont.length() > 0) {
				try {
					byte[] byte_array = OBase64.decode(cont, Base64.DEFAULT);

					String str_data = new String(byte_array, "UTF-8");

					try {
						mRenderer.scroll_type = 0;
						JSONObject jso = new JSONObject();
						jso.put("mesg", str_data);
						Message msg = new Message();
						msg.what = 409;
						msg.obj = jso;
						mUpdateHandler.sendMessage(msg);

					} catch (JSONException e) {
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} else if (ran_no == 1) {
			// The stored venue profile JSON also updates venue_name from its name. A scroll_text
			// key is posted only when present, with scroll_type 1. Malformed JSON is swallowed.
			String cont = mRenderer.mOpenHelper.get_meta_data("venue",
					"profile");
			if (cont.length() > 0) {
				try {
					JSONObject jso_almu = new JSONObject(cont);
					mRenderer.venue_name = jso_almu.optString("name");
					if (jso_almu.has("scroll_text")) {
						mRenderer.scroll_type = 1;
						JSONObject jso = new JSONObject();
						jso.put("mesg", jso_almu.optString("scroll_text"));
						Message msg = new Message();
						msg.what = 409;
						msg.obj = jso;
						mUpdateHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
				}

			}
		}
	}

	/**
	 * Builds the screen background for a mode. The constructor runs on the caller's thread: it
	 * picks a stored file, or starts a looping background video, and decodes the file.
	 * doInBackground scales the bitmap. onPostExecute queues the whole image as "backgnd_seed"
	 * plus strips cut from it around the content rectangle, then starts scroll text or a banner
	 * depending on mode. setting_back_in_progress is true from construction to the end of
	 * onPostExecute, and the handlers don't start another task while it is set.
	 */
	class set_reduced_backgnd extends AsyncTask<Void, Void, Bitmap> {

		protected Bitmap bmp = null;
		protected JSONObject jso = null;
		protected boolean content_hide = true;
		protected int mode = 0;
		protected Context context = null;

		public set_reduced_backgnd(Context context, int mode, boolean bContent,
				final JSONObject jso) {

			mRenderer.setting_back_in_progress = true;
			this.content_hide = bContent;

			this.context = context;
			this.mode = mode;
			this.jso = jso;
			Log.d("signage", "set reduced_backgnd:2 mode:" + mode);

			TextureObject texture;
			String seed = "";
			String solat_key = "";
			back_init = false;

			// The lookup runs whether or not "backgnd_seed" already exists, because back_init was
			// cleared just above.
			texture = (TextureObject) mRenderer.sceneSprite.texture_list
					.get("backgnd_seed");
			if (texture == null) {
				back_init = false;
			}

			if (back_init == false) {
				back_init = true;
				switch (mode) {
				// Mode values without a case, such as 0, 401 and the 407 passed from message 407,
				// land here. Imsak is read as Subuh, and Syuruk and Dhuha as Zohor, so those keys
				// use another key's file.
				default:// regular background of the active prayer
					solat_key = mRenderer.ActiveAzanStr;

					if (solat_key.equals("Imsak")) {
						solat_key = "Subuh";
					}
					if (solat_key.equals("Syuruk")) {
						solat_key = "Zohor";
					}
					if (solat_key.equals("Dhuha")) {
						solat_key = "Zohor";
					}

					seed = mRenderer.mOpenHelper.get_meta_data("solat_file_"
							+ venueid, solat_key + "_backgnd");
					break;
				// Modes 1 to 4 read a mode-specific entry from "solat_file_<venueid>" and fall
				// back to "<key>_backgnd" when it is empty. Unlike the default case, they use
				// ActiveAzanStr without mapping it.
				case 1:// prior azan
					solat_key = mRenderer.ActiveAzanStr;

					seed = mRenderer.mOpenHelper.get_meta_data("solat_file_"
							+ venueid, solat_key + "_prior_solat");

					if (seed.length() == 0) {
						seed = mRenderer.mOpenHelper
								.get_meta_data("solat_file_" + venueid,
										solat_key + "_backgnd");
					}
					back_init = false;
					break;
				case 2:// during azan
					solat_key = mRenderer.ActiveAzanStr;
					seed = mRenderer.mOpenHelper.get_meta_data("solat_file_"
							+ venueid, solat_key + "_during_azan");
					if (seed.length() == 0) {
						seed = mRenderer.mOpenHelper
								.get_meta_data("solat_file_" + venueid,
										solat_key + "_backgnd");
					}
					back_init = false;
					break;
				case 3:// iqamah
					// Modes 3 and 4 stop any playing video before looking up the still background.
					if (mRenderer.videoView.isPlaying()) {
						mRenderer.videoView.stopPlayback();
					}

					solat_key = mRenderer.ActiveAzanStr;
					seed = mRenderer.mOpenHelper.get_meta_data("solat_file_"
							+ venueid, solat_key + "_iqamah");
					if (seed.length() == 0) {
						seed = mRenderer.mOpenHelper
								.get_meta_data("solat_file_" + venueid,
										solat_key + "_backgnd");
					}
					back_init = false;
					break;
				case 4:// back to normal

					if (mRenderer.videoView.isPlaying()) {
						mRenderer.videoView.stopPlayback();
					}

					solat_key = mRenderer.ActiveAzanStr;
					seed = mRenderer.mOpenHelper.get_meta_data("solat_file_"
							+ venueid, solat_key + "_solat");
					if (seed.length() == 0) {
						seed = mRenderer.mOpenHelper
								.get_meta_data("solat_file_" + venueid,
										solat_key + "_backgnd");
					}
					back_init = false;
					break;
				case 5:// normal
					// While content is displayed or a video plays, mode 5 leaves seed empty. No
					// bitmap is decoded and onPostExecute only shows the existing strips again.
					if (mRenderer.display_content || mRenderer.videoView.isPlaying()) {
						back_init = false;
						break;
					}
					solat_key = mRenderer.ActiveAzanStr;
					
					if (solat_key.equals("Imsak")) {
						solat_key = "Subuh";
					}
					if (solat_key.equals("Syuruk")) {
						solat_key = "Zohor";
					}
					if (solat_key.equals("Dhuha")) {
						solat_key = "Zohor";
					}

					File tmp1 = BravivexApplication.get_external_path();
					// When background video is allowed and a raw resource named "backgnd" exists,
					// the banner texture is hidden and the video loops: each completion restarts
					// it from 0 unless display_content is set. seed stays empty on this path.
					if (mRenderer.allow_backgnd_video) {
						int video_resource = context.getResources()
								.getIdentifier("raw/backgnd", null,
								context.getPackageName());
						Log.d("signage", "1.resource:" + video_resource);
						Uri video = Uri.parse("android.resource://"
								+ context.getPackageName() + "/raw/"
								+ video_resource);
						if (video_resource > 0) {
							TextureObject bitmap_texture = (TextureObject) mRenderer.sceneSprite.texture_list
									.get(mRenderer.banner_id);
							if (bitmap_texture != null) {
								bitmap_texture.setInvisible();
							}
							mRenderer.videoView.setVideoURI(video);
							mRenderer.videoView.start();
							mRenderer.videoView
									.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer mp) {
											if (!mRenderer.display_content) {
												mRenderer.videoView.seekTo(0);
												mRenderer.videoView.start();
											}
										}
									});
							back_init = false;
							break;
						}
					}

					seed = mRenderer.mOpenHelper.get_meta_data("solat_file_"
							+ venueid, solat_key + "_backgnd");
					back_init = false;
					break;
				}

				Log.d("signage", seed);
				// seed is appended right after "uploads" with no separator added; a stored
				// "/img/a.png" gives <external>/uploads/img/a.png. A file that fails to decode is
				// deleted, so the next lookup finds it missing.
				if (seed.length() > 0) {
					File tmp1 = BravivexApplication.get_external_path();

					File file = new File(tmp1, "uploads" + seed);
					if (file.exists()) {
						Log.d("signage", "exist:" + file.getAbsolutePath());
						bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
						if (bmp == null) {
							file.delete();
						}

					} else {
						Log.d("signage", "not exist:" + file.getAbsolutePath());
					}
				}
			}

			Log.d("signage", "set reduced_backgnd:3 mode:" + mode);

		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Log.d("signage", "set reduced_backgnd:4 mode:" + mode);
			// With hd_size_small the background is always scaled to 1280x720. Otherwise it is
			// scaled to screen size only when it is wider than the screen.
			if (bmp != null) {
				if (hd_size_small) {
					bmp = getResizedBitmap2(bmp, 1280, 720);
				} else {
					if (mRenderer.mScreenWidth < bmp.getWidth()) {
						bmp = getResizedBitmap2(bmp,
								(int) mRenderer.mScreenWidth,
								(int) mRenderer.mScreenHeight);
					}
				}
			}

			Log.d("signage", "set reduced_backgnd:5 mode:" + mode);
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			BitmapTexture bitmapHandler;
			bitmapHandler = null;
			Log.e("signage", "set reduced_backgnd:6 mode:" + mode);
			// "backgnd_seed" carries the full bitmap, invisible at z -2. The strips below set no
			// bmp and share filename "backgnd". Each maps a source pixel rectangle (s_x, s_y, s_w,
			// s_h) onto a normalised screen rectangle (x, y, w, h) whose y counts up from the
			// bottom edge; the top strip sits at 1 - content_y and the bottom strip at 0.
			if (bmp != null) {
				Log.e("signage", "set reduced_backgnd:7 mode:" + mode);
				float bw, bh;
				bw = bmp.getWidth();
				bh = bmp.getHeight();
				bitmapHandler = new BitmapTexture(null, "");
				bitmapHandler.bmp = bmp;
				bitmapHandler.reinit = false;

				bitmapHandler.s_x = 0;
				bitmapHandler.s_y = 0;
				bitmapHandler.s_w = bw;
				bitmapHandler.s_h = bh;

				bitmapHandler.x = 0f;
				bitmapHandler.y = 0f;
				bitmapHandler.w = 1;
				bitmapHandler.h = 1;
				bitmapHandler.color = new float[] { 1, 1, 1, 1 };
				bitmapHandler.mode = 5;// use bitmap in memory (bmp)
				bitmapHandler.texture_index = 0;
				bitmapHandler.resource_file = false;// use bitmap in memory
													// (bmp)
				bitmapHandler.filename = "backgnd";

				mRenderer._mutex.lock();
				bitmapHandler.ServiceID = "backgnd_seed";
				bitmapHandler.z_order = -2;
				bitmapHandler.visible = false;
				mRenderer.bitmap_list.add(bitmapHandler);
				mRenderer._mutex.unlock();
				// The top strip takes source rows 0 to content_y * bh. With content_y 0.05 on a
				// 1080-row image that is 54 rows, drawn at y 0.95 with height 0.05. A content_y of
				// zero hides any earlier "backgnd_top".
				if (mRenderer.content_y > 0) {
					bitmapHandler = new BitmapTexture(null, "");
					bitmapHandler.s_x = 0;
					bitmapHandler.s_y = 0;
					bitmapHandler.s_w = bw;
					bitmapHandler.s_h = mRenderer.content_y * bh;
					bitmapHandler.x = 0f;
					bitmapHandler.y = 1 - mRenderer.content_y;
					bitmapHandler.w = 1;
					bitmapHandler.h = mRenderer.content_y;
					bitmapHandler.color = new float[] { 1, 1, 1, 1 };
					bitmapHandler.mode = 5;// use bitmap in memory (bmp)
					bitmapHandler.texture_index = 0;
					bitmapHandler.resource_file = false;// use bitmap in memory
														// (bmp)
					bitmapHandler.filename = "backgnd";

					mRenderer._mutex.lock();
					bitmapHandler.ServiceID = "backgnd_top";
					bitmapHandler.z_order = -2;
					bitmapHandler.visible = true;
					mRenderer.bitmap_list.add(bitmapHandler);
					mRenderer._mutex.unlock();
				} else {
					TextureObject texture;
					texture = (TextureObject) mRenderer.sceneSprite.texture_list
							.get("backgnd_top");
					if (texture != null) {
						texture.visible = false;
					}
				}
				// The left strip runs the full height and overlaps the top and bottom strips.
				// content_x 0.1 on 1920 columns takes 192 columns.
				if (mRenderer.content_x > 0) {
					bitmapHandler = new BitmapTexture(null, "");

					bitmapHandler.s_x = 0;
					bitmapHandler.s_y = 0;
					bitmapHandler.s_w = mRenderer.content_x * bw;
					bitmapHandler.s_h = bh;
					bitmapHandler.x = 0;
					bitmapHandler.y = 0;
					bitmapHandler.w = mRenderer.content_x;
					bitmapHandler.h = 1;
					bitmapHandler.color = new float[] { 1, 1, 1, 1 };
					bitmapHandler.mode = 5;// use bitmap in memory (bmp)
					bitmapHandler.texture_index = 0;
					bitmapHandler.resource_file = false;// use bitmap in memory
														// (bmp)
					bitmapHandler.filename = "backgnd";

					mRenderer._mutex.lock();
					bitmapHandler.ServiceID = "backgnd_side_1";
					bitmapHandler.z_order = -2;
					bitmapHandler.visible = true;
					mRenderer.bitmap_list.add(bitmapHandler);
					mRenderer._mutex.unlock();
				} else {
					TextureObject texture;
					texture = (TextureObject) mRenderer.sceneSprite.texture_list
							.get("backgnd_side_1");
					if (texture != null) {
						texture.visible = false;
					}
				}
				// Bottom strip: with content_y 0.05 and content_h 0.8 the source starts at row
				// 0.85 * bh and is 0.15 * bh tall, drawn at y 0 with height 0.15. It is skipped
				// when the content reaches the bottom edge.
				if (mRenderer.content_y + mRenderer.content_h < 1) {
					bitmapHandler = new BitmapTexture(null, "");

					bitmapHandler.s_x = 0;
					bitmapHandler.s_y = (mRenderer.content_y + mRenderer.content_h)
							* bh;
					bitmapHandler.s_w = bw;
					bitmapHandler.s_h = (1 - (mRenderer.content_y + mRenderer.content_h))
							* bh;
					bitmapHandler.x = 0f;
					bitmapHandler.y = 0f;
					bitmapHandler.w = 1;
					bitmapHandler.h = 1 - (mRenderer.content_y + mRenderer.content_h);
					bitmapHandler.color = new float[] { 1, 1, 1, 1 };
					bitmapHandler.mode = 5;// use bitmap in memory (bmp)
					bitmapHandler.texture_index = 0;
					bitmapHandler.resource_file = false;// use bitmap in memory
														// (bmp)
					bitmapHandler.filename = "backgnd";

					mRenderer._mutex.lock();
					bitmapHandler.ServiceID = "backgnd_bottom";
					bitmapHandler.z_order = -2;
					bitmapHandler.visible = true;
					mRenderer.bitmap_list.add(bitmapHandler);
					mRenderer._mutex.unlock();
				} else {
					TextureObject texture;
					texture = (TextureObject) mRenderer.sceneSprite.texture_list
							.get("backgnd_bottom");
					if (texture != null) {
						texture.visible = false;
					}
				}
				// The right strip starts at column (content_x + content_w) * bw. With 0.1 and 0.7
				// on 1920 columns it starts at 1536 and is 384 wide, drawn at x 0.8 with width
				// 0.2.
				if (mRenderer.content_x + mRenderer.content_w < 1) {

					bitmapHandler = new BitmapTexture(null, "");

					bitmapHandler.s_x = (mRenderer.content_x + mRenderer.content_w)
							* bw;
					bitmapHandler.s_y = 0;
					bitmapHandler.s_w = (1 - (mRenderer.content_x + mRenderer.content_w))
							* bw;
					bitmapHandler.s_h = bh;
					bitmapHandler.x = mRenderer.content_x + mRenderer.content_w;
					bitmapHandler.y = 0;
					bitmapHandler.w = 1 - (mRenderer.content_x + mRenderer.content_w);
					bitmapHandler.h = 1;
					bitmapHandler.color = new float[] { 1, 1, 1, 1 };
					bitmapHandler.mode = 5;// use bitmap in memory (bmp)
					bitmapHandler.texture_index = 0;
					bitmapHandler.resource_file = false;// use bitmap in memory
														// (bmp)
					bitmapHandler.filename = "backgnd";

					mRenderer._mutex.lock();
					bitmapHandler.ServiceID = "backgnd_side_2";
					bitmapHandler.z_order = -2;
					bitmapHandler.visible = true;
					mRenderer.bitmap_list.add(bitmapHandler);
					mRenderer._mutex.unlock();

				} else {
					TextureObject texture;
					texture = (TextureObject) mRenderer.sceneSprite.texture_list
							.get("backgnd_side_2");
					if (texture != null) {
						texture.visible = false;
					}
				}
				// With content_hide false the content area is also filled from the same image and
				// shown; otherwise any earlier "backgnd_content" is hidden.
				if (content_hide == false) {

					TextureObject texture;
					texture = (TextureObject) mRenderer.sceneSprite.texture_list
							.get("backgnd_content");
					if (texture != null) {
						texture.setVisible();
					}

					bitmapHandler = new BitmapTexture(null, "");
					bitmapHandler.s_x = mRenderer.content_x * bw;
					bitmapHandler.s_y = mRenderer.content_y * bh;
					bitmapHandler.s_w = mRenderer.content_w * bw;
					bitmapHandler.s_h = mRenderer.content_h * bh;
					bitmapHandler.x = mRenderer.content_x;
					bitmapHandler.y = 1 - (mRenderer.content_y + mRenderer.content_h);
					bitmapHandler.w = mRenderer.content_w;
					bitmapHandler.h = mRenderer.content_h;
					bitmapHandler.color = new float[] { 1, 1, 1, 1 };
					bitmapHandler.mode = 5;// use bitmap in memory (bmp)
					bitmapHandler.texture_index = 0;
					bitmapHandler.resource_file = false;// use bitmap in memory
														// (bmp)
					bitmapHandler.filename = "backgnd";

					mRenderer._mutex.lock();
					bitmapHandler.ServiceID = "backgnd_content";
					bitmapHandler.z_order = -2;
					bitmapHandler.visible = true;
					mRenderer.bitmap_list.add(bitmapHandler);
					mRenderer._mutex.unlock();
				} else {
					TextureObject texture;
					texture = (TextureObject) mRenderer.sceneSprite.texture_list
							.get("backgnd_content");
					if (texture != null) {
						texture.visible = false;
					}
				}
			} else {

				// With no bitmap, the strips queued by an earlier run are made visible again
				// unchanged, and "backgnd_content" follows content_hide.
				Log.e("signage", "set reduced_backgnd:8 mode:" + mode);
				TextureObject texture;
				texture = (TextureObject) mRenderer.sceneSprite.texture_list
						.get("backgnd_top");
				if (texture != null) {
					texture.visible = true;
					Log.d("signage", "set reduced_backgnd:8.1 mode:" + mode);
				}
				texture = (TextureObject) mRenderer.sceneSprite.texture_list
						.get("backgnd_side_1");
				if (texture != null) {
					texture.visible = true;
					Log.d("signage", "set reduced_backgnd:8.2 mode:" + mode);
				}
				texture = (TextureObject) mRenderer.sceneSprite.texture_list
						.get("backgnd_side_2");
				if (texture != null) {
					texture.visible = true;
					Log.d("signage", "set reduced_backgnd:8.3 mode:" + mode);
				}
				texture = (TextureObject) mRenderer.sceneSprite.texture_list
						.get("backgnd_bottom");
				if (texture != null) {
					texture.visible = true;
					Log.d("signage", "set reduced_backgnd:8.4 mode:" + mode);
				}
				texture = (TextureObject) mRenderer.sceneSprite.texture_list
						.get("backgnd_content");
				if (texture != null) {
					if (content_hide == false) {
						texture.visible = true;

					} else {
						texture.visible = false;

					}
					Log.d("signage", "set reduced_backgnd:8.5 mode:" + mode);
				}
			}
			// Modes 0 and 401 refresh the scroll text. Mode 407 now loads the banner described by
			// jso, so in reduced mode the background is queued before the banner.
			if ((mode == 0) || (mode == 401)) {

				get_random_scroll_text(true);
			} else if (mode == 407) {
				new getImgTask(jso.optString("file"), jso.optInt("duration"),
						407).execute();
			}
			Log.d("signage", "set reduced_backgnd:9 mode:" + mode);
			// Cleared last, after any follow-up task has been started, so the handlers that check
			// it can start a new background.
			mRenderer.setting_back_in_progress = false;
		}
	}

	/**
	 * Hides the five strip textures but leaves "backgnd_seed" and the queued bitmap_list entries
	 * alone. The full-screen banner path calls it.
	 */
	void hide_reduced_backgnd() {
		TextureObject texture;
		Log.d("signage", "hide_reduced_backgnd");
		texture = (TextureObject) mRenderer.sceneSprite.texture_list
				.get("backgnd_top");
		if (texture != null) {
			texture.visible = false;
		}
		texture = (TextureObject) mRenderer.sceneSprite.texture_list
				.get("backgnd_side_1");
		if (texture != null) {
			texture.visible = false;
		}
		texture = (TextureObject) mRenderer.sceneSprite.texture_list
				.get("backgnd_side_2");
		if (texture != null) {
			texture.visible = false;
		}
		texture = (TextureObject) mRenderer.sceneSprite.texture_list
				.get("backgnd_bottom");
		if (texture != null) {
			texture.visible = false;
		}
		texture = (TextureObject) mRenderer.sceneSprite.texture_list
				.get("backgnd_content");
		if (texture != null) {
			texture.visible = false;
		}
	}

	/**
	 * Under the renderer lock, removes the scroll-text line and segment textures and the current
	 * banner and fader textures from both texture_list and file_list, then resets the counters and
	 * animation flags. texture_index goes down for each removed segment, banner or fader texture,
	 * but not for lines. The loops run up to the counts stored in the renderer.
	 */
	void clear_texture() {
		TextureObject bitmap_texture;
		mRenderer._mutex.lock();
		for (int i = 0; i < mRenderer.line_count; i++) {
			bitmap_texture = (TextureObject) mRenderer.sceneSprite.texture_list
					.get("line" + i);
			if (bitmap_texture != null) {
				mRenderer.sceneSprite.texture_list.remove("line" + i);
				mRenderer.file_list.remove("line" + i);
			}
		}
		for (int i = 0; i < mRenderer.ioffset; i++) {
			bitmap_texture = (TextureObject) mRenderer.sceneSprite.texture_list
					.get("seed" + i);
			if (bitmap_texture != null) {
				mRenderer.sceneSprite.texture_list.remove("seed" + i);
				mRenderer.file_list.remove("seed" + i);
				mRenderer.texture_index--;
			}
		}
		mRenderer.line_count = 0;
		mRenderer.ioffset = 0;
		mRenderer.start_animation = false;
		mRenderer.start_split = false;

		bitmap_texture = (TextureObject) mRenderer.sceneSprite.texture_list
				.get(mRenderer.banner_id);
		if (bitmap_texture != null) {
			mRenderer.sceneSprite.texture_list.remove(mRenderer.banner_id);
			mRenderer.file_list.remove(mRenderer.banner_id);
			mRenderer.texture_index--;
		}

		bitmap_texture = (TextureObject) mRenderer.sceneSprite.texture_list
				.get(mRenderer.fader_id);
		if (bitmap_texture != null) {
			mRenderer.sceneSprite.texture_list.remove(mRenderer.fader_id);
			mRenderer.file_list.remove(mRenderer.fader_id);
			mRenderer.texture_index--;
		}
		mRenderer._mutex.unlock();

	}

	/**
	 * Request code 1200 is the one used to start ClockThemeActivity from the menu; the result is
	 * only logged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1200) {
			Log.d("result", "ok");
			if (resultCode == RESULT_OK) {
				Log.d("result", "ok2");
			}
		}
	}

	/**
	 * Draws the message as white bold 32 px text into a bitmap 900 px wide and cuts it into
	 * segments of up to 1080 rows that break only between lines. Under the renderer lock it queues
	 * one "seed<n>" texture per segment, plus one "line<i>" texture per text line that crops that
	 * line out of its segment. A JSON without "mesg" changes nothing.
	 */
	void generate_scroll_text(JSONObject jso) {
		if (jso.has("mesg") != true) {
			return;
		}
		String frontMesg = jso.optString("mesg");
		mRenderer.mWidth = 900;
		// xoffset is 5% of the width, 45 px; it later puts each line's left edge at 0.05 and its
		// width at 0.9.
		mRenderer.xoffset = 0.05f * mRenderer.mWidth;
		mRenderer.mHeight = 600;
		TextPaint txtpt = new TextPaint(
				android.graphics.Paint.ANTI_ALIAS_FLAG);
		android.graphics.Typeface mFont;
		mFont = android.graphics.Typeface.create("Arial",
				android.graphics.Typeface.BOLD);

		txtpt.setTypeface(mFont);
		txtpt.setColor(Color.WHITE);
		int shadow_color = android.graphics.Color.rgb(15, 15, 15);
		txtpt.setShadowLayer(5, 2, 2, shadow_color);
		float ops = 32;
		txtpt.setTextSize(ops);

		// A wrap width of 880, with the drawing shifted 10 px right, leaves a 10 px margin on each
		// side of the 900 px bitmap.
		StaticLayout layout = new StaticLayout(frontMesg, txtpt,
				(int) mRenderer.mWidth - 20, Layout.Alignment.ALIGN_NORMAL, 1,
				0, true);

		int newHeight = layout.getHeight();
		Log.d("height", "h:" + newHeight);
		int fix_height = 0;
		int ioffset = 0;
		int yoffset = 0;
		int max_seg_height = 1080;
		// The canvas is at least 1080 rows tall, so a short message still gives a full-height
		// segment; taller text gets a canvas exactly its height.
		if (newHeight < max_seg_height) {
			fix_height = max_seg_height;
		} else {
			fix_height = newHeight;
		}
		ArrayList<BitmapSplit> bitmap_segments = new ArrayList<BitmapSplit>();

		Bitmap b = Bitmap.createBitmap((int) mRenderer.mWidth, fix_height,
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.save();
		c.translate(10, 0);
		layout.draw(c);
		c.restore();
		Log.d("height", "h:" + fix_height);
		if (newHeight > max_seg_height) {
			while (newHeight > 0) {
				if (newHeight < max_seg_height) {
					fix_height = newHeight;
				} else {
					fix_height = max_seg_height;
				}

				Bitmap temp_bitmap = Bitmap.createBitmap(b, 0, yoffset,
						(int) mRenderer.mWidth, fix_height);
				// A short final segment is copied onto a transparent 1080-row bitmap, so every
				// segment has the same height, which s_h = max_seg_height below relies on.
				if (fix_height < max_seg_height) {
					Log.d("height", "readjust:" + yoffset + " newHeight:"
							+ newHeight + " fix_height:" + fix_height);
					Bitmap workingBitmap = Bitmap.createBitmap(
							(int) mRenderer.mWidth, max_seg_height,
							Bitmap.Config.ARGB_8888);
					Canvas canvasBitmap = new Canvas(workingBitmap);
					canvasBitmap.drawBitmap(temp_bitmap, 0, 0, null);
					temp_bitmap.recycle();
					temp_bitmap = workingBitmap;
				}

				BitmapSplit ft = new BitmapSplit(temp_bitmap, 0);
				ft.yoffset = yoffset;
				// end_offset defaults to the full layout height. It is lowered to the next
				// segment's first row when a line crosses the boundary.
				ft.end_offset = layout.getHeight();
				bitmap_segments.add(ft);
				// Stops once the remaining text fits, which also ends the loop after the padded
				// final segment.
				if (newHeight <= max_seg_height) {
					break;
				}

				// find the first line that no longer fits in this segment
				Rect rc = new Rect();
				int real_h = 0;
				int line_bottom = 0;
				for (int i = ioffset; i < layout.getLineCount(); i++) {
					layout.getLineBounds(i, rc);
					// real_h is measured to the bottom of the last line that fits, so newHeight
					// stays equal to the layout height minus the new yoffset.
					if (rc.top + rc.height() - yoffset > max_seg_height) {
						real_h = line_bottom - yoffset;
						Log.d("height", "readjust:" + yoffset + " newHeight:"
								+ newHeight + " real_h:" + real_h);
						ioffset = i;
						newHeight -= real_h;
						ft.end_offset = rc.top;
						yoffset = rc.top;
						Log.d("height", "readjust:" + yoffset + " newHeight:"
								+ newHeight + " yoffset:" + yoffset);

						break;
					}
					line_bottom = rc.top + rc.height();
				}

				Log.d("height", "count:" + yoffset + " newHeight:" + newHeight);
			}
			// The full canvas is recycled after its segments have been copied out with
			// createBitmap.
			b.recycle();

		} else {
			// With one segment the canvas itself becomes the segment, and end_offset at the layout
			// height keeps every line in it.
			BitmapSplit ft = new BitmapSplit(b, 0);
			ft.yoffset = 0;
			ft.end_offset = layout.getHeight();
			bitmap_segments.add(ft);
		}
		Log.d("trace", "loc:2");

		mRenderer._mutex.lock();
		mRenderer.start_animation = false;
		Log.d("trace", "loc:21");
		if (mRenderer.sceneSprite != null) {
			if (mRenderer.sceneSprite.texture_list != null) {
				TextureObject texture;
				// "next_hadith" and "bm_eng" are greyed to 0.75 with alpha 0.55 and marked
				// touch_filtered.
				texture = (TextureObject) mRenderer.sceneSprite.texture_list
						.get("next_hadith");
				if (texture != null) {
					texture.color2 = null;
					texture.color = new float[] { 0.75f, 0.75f, 0.75f, 0.55f };
					texture.touch_filtered = true;
					texture.logged = false;
				}
				Log.d("trace", "loc:22");
				texture = (TextureObject) mRenderer.sceneSprite.texture_list
						.get("bm_eng");
				if (texture != null) {
					texture.color2 = null;
					texture.color = new float[] { 0.75f, 0.75f, 0.75f, 0.55f };
					texture.touch_filtered = true;
				}
				// Lines of the previous text are hidden up to the old line2_count, and their
				// tm.txtcollection entries removed up to line_count, before new entries with the
				// same ids are queued.
				for (int i = 0; i < mRenderer.line2_count; i++) {
					texture = (TextureObject) mRenderer.sceneSprite.texture_list
							.get("line" + i);
					if (texture != null) {
						texture.visible = false;
					}
				}
			}
			Log.d("trace", "loc:3");

			for (int i = 0; i < mRenderer.line_count; i++) {
				mRenderer.tm.txtcollection.remove("line" + i);
			}
			Log.d("trace", "loc:4");
		}
		Log.d("trace", "loc:5");
		mRenderer.line2_count = 0;
		Log.d("trace", "loc:6");
		BitmapSplit b1 = bitmap_segments.get(0);
		BitmapTexture bt = null;
		Log.d("height", "count:" + 0 + " end_offset:" + b1.end_offset);
		int v_offset = 0;
		int ioffset2 = 0;
		boolean added = false;
		// Walks the lines in order. When a line's bottom passes the current segment's end_offset,
		// the walk moves to the next segment; lines past the last segment are dropped. The first
		// line of each segment also queues that segment as "seed<n>", invisible at z 3 with alpha
		// 0.85.
		for (int i = 0; i < layout.getLineCount(); i++) {
			Rect rc = new Rect();
			layout.getLineBounds(i, rc);
			if (rc.top + rc.height() > b1.end_offset) {
				ioffset2++;
				Log.d("height", "count:" + ioffset2 + " end_offset:"
						+ b1.end_offset);
				if (ioffset2 < bitmap_segments.size()) {
					b1 = bitmap_segments.get(ioffset2);
				} else {
					break;
				}
				added = false;
			}

			if (added == false) {

				bt = new BitmapTexture(null, "");
				b1 = bitmap_segments.get(ioffset2);
				bt.bmp = b1.bmp;
				bt.y = 0;
				bt.x = 0;
				bt.w = 0;
				bt.h = 0;
				bt.mode = 5;// use bitmap in memory (bmp)
				bt.s_x = 0;
				bt.s_y = 0;
				bt.s_w = mRenderer.mWidth;
				bt.s_h = max_seg_height;
				bt.z_order = 3;
				float color_b = 1;
				float color_a = color_b * 0.85f;
				bt.color = new float[] { color_b, color_b, color_b, color_a };
				bt.visible = false;
				bt.resource_file = false;
				bt.filename = "quran_capture" + ioffset2 + ".png";
				bt.ServiceID = "seed" + ioffset2;
				bt.touch_filtered = false;
				bt.reinit = false;
				mRenderer.bitmap_list.add(bt);
				// v_offset is 3 rows for the first line of a segment and 4 for the rest, added to
				// the line's crop position.
				v_offset = 3;
				added = true;
			} else {
				v_offset = 4;
			}

			Log.d("trace", "loc:7");
			float text_width = layout.getLineWidth(i);
			bt = new BitmapTexture(null, "");
			bt.h = mRenderer.txt_h;
			// Lines are stacked downward from y 0.75 by txt_h each, so line i sits at 0.75 - i *
			// txt_h even past the screen bottom.
			bt.y = 0.75f - i * bt.h;
			bt.x = mRenderer.xoffset / mRenderer.mWidth;
			bt.w = (mRenderer.mWidth - mRenderer.xoffset * 2)
					/ mRenderer.mWidth;

			bt.mode = 5;// use bitmap in memory (bmp)
			float temp_c = 0;
			temp_c = rc.top - b1.yoffset;
			Log.d("height", "ioffset:" + ioffset2 + " rc.top:" + rc.top
					+ " yoffset:" + b1.yoffset + " effective:" + temp_c);
			bt.s_y = temp_c + v_offset;
			bt.s_x = 0;
			bt.actual_len = text_width;
			bt.s_w = mRenderer.mWidth;
			bt.s_h = rc.height();
			bt.z_order = 5;
			bt.color = new float[] { 1, 1, 1, 1 };
			bt.visible = false;
			bt.resource_file = false;
			bt.filename = "quran_capture" + ioffset2 + ".png";
			bt.ServiceID = "line" + i;
			bt.touch_filtered = true;
			bt.reinit = false;
			mRenderer.bitmap_list.add(bt);

		}
		Log.d("trace", "loc:8");
		
		// ioffset holds the index of the last segment used, such as 2 for three segments, and
		// line2_count the number of laid-out lines. start_split is raised only after every entry
		// is queued.
		mRenderer.ioffset = ioffset2;
		mRenderer.line2_count = layout.getLineCount();
		
		mRenderer.start_split = true;
		mRenderer._mutex.unlock();

	}

	/**
	 * Switches on msg.what for each message from mUpdateHandler. An exception in any branch is
	 * caught and logged, so a failing message is dropped without affecting later ones.
	 */
	@Override
	protected void activity_handleMessage(Message msg) {
		try {
			Log.d("signage", "activity_handleMessage:" + msg.what + " arg1:"
					+ msg.arg1);
			switch (msg.what) {
			// Code 133 drives the per-key parameter requests. arg1 1 moves chkServer.tag from 2 to
			// 6, requesting Zohor, Asar, Maghrib, Isyak and then Jumaat, and stops once tag is 6.
			// arg1 0 carries the reply for the current tag.
			case 133:
				switch (msg.arg1) {
				case 1:
					if (chkServer.tag == 6) {
						break;
					}
					chkServer.tag++;
					if (chkServer.tag == 2) {
						chkServer.get_solat_param(venueid, "Zohor",
								chkServer.tag);
					} else if (chkServer.tag == 3) {
						chkServer
								.get_solat_param(venueid, "Asar", chkServer.tag);
					} else if (chkServer.tag == 4) {
						chkServer.get_solat_param(venueid, "Maghrib",
								chkServer.tag);
					} else if (chkServer.tag == 5) {
						chkServer.get_solat_param(venueid, "Isyak",
								chkServer.tag);
					} else if (chkServer.tag == 6) {
						chkServer.get_solat_param(venueid, "Jumaat",
								chkServer.tag);
					}

					break;
				case 0:
					JSONObject jso = (JSONObject) msg.obj;
					Log.d("signage", "tag:" + chkServer.tag + " param:"
							+ jso.toString());

					// Each reply is filed under the prayer that matches the current tag and also
					// stored in solat_param_<venueid>; the renderer takes it at the prayer's place.
					if (mRenderer != null)
						mRenderer.jsonArray.put(chkServer.tag - 1, jso);
					// Tags 1 to 6 map to Subuh, Zohor, Asar, Maghrib, Isyak and Jumaat.
					// get_solat_files gets the reply before the reply is saved.
					switch (chkServer.tag) {
					case 1:
						chkServer.get_solat_files(jso, "Subuh");
						chkServer.mOpenHelper.save_meta_data("solat_param_"
								+ venueid, "Subuh", jso.toString());
						break;
					case 2:
						chkServer.get_solat_files(jso, "Zohor");
						chkServer.mOpenHelper.save_meta_data("solat_param_"
								+ venueid, "Zohor", jso.toString());
						break;
					case 3:
						chkServer.get_solat_files(jso, "Asar");
						chkServer.mOpenHelper.save_meta_data("solat_param_"
								+ venueid, "Asar", jso.toString());
						break;
					case 4:
						chkServer.get_solat_files(jso, "Maghrib");
						chkServer.mOpenHelper.save_meta_data("solat_param_"
								+ venueid, "Maghrib", jso.toString());
						break;
					case 5:
						chkServer.get_solat_files(jso, "Isyak");
						chkServer.mOpenHelper.save_meta_data("solat_param_"
								+ venueid, "Isyak", jso.toString());
						break;
					case 6:
						chkServer.get_solat_files(jso, "Jumaat");
						chkServer.mOpenHelper.save_meta_data("solat_param_"
								+ venueid, "Jumaat", jso.toString());
						break;
					}
					break;
				}
				break;
			case 6:
				JSONObject jso = (JSONObject) msg.obj;

				// The backgnd value is only logged.
				if (jso.has("backgnd")) {
					Log.d("signage", "backgnd:" + jso.optString("backgnd"));
				}
				// The venue is known: ask for its per-prayer parameters, Subuh first (tag 1).
				if (chkServer.init_cmd == 6 && !chkServer.bfirst_loaded) {
					chkServer.bfirst_loaded = true;
					chkServer.get_solat_param(venueid, "Subuh", chkServer.tag);
				}

				break;

			case 3004:// MESSAGE_SIGNAGE_CHANGE_CLOCK_TIME_FORMAT
				// arg1 1 selects the 12-hour display and any other value the 24-hour one.
				// JakimIsyak is cleared, and the choice is saved under "pref24hrFormat" with
				// commit, which writes synchronously.
				if (msg.arg1 == 1) {
					mRenderer.pref24hrFormat = false;
				} else {
					mRenderer.pref24hrFormat = true;
				}
				mRenderer.solatcalc.JakimIsyak = "";
				SharedPreferences sharedPref = PreferenceManager
						.getDefaultSharedPreferences(this);
				SharedPreferences.Editor prefEditor = sharedPref.edit();
				prefEditor
						.putBoolean("pref24hrFormat", mRenderer.pref24hrFormat);
				prefEditor.commit();

				break;
			case 3000:// MESSAGE_SIGNAGE_CHANGE_IMSAK_SETTING
				// arg1 1 enables the setting and any other value disables it; neither setting is
				// saved here.
				if (msg.arg1 == 1) {
					mRenderer.ImsakEnabled = true;
				} else {
					mRenderer.ImsakEnabled = false;
				}
				break;
			case 3001:// MESSAGE_SIGNAGE_CHANGE_DHUHA_SETTING
				if (msg.arg1 == 1) {
					mRenderer.dhuha_enabled = true;
				} else {
					mRenderer.dhuha_enabled = false;
				}
				break;
			case 409:
				jso = (JSONObject) msg.obj;
				if (jso != null) {
					generate_scroll_text(jso);
				}
				break;
			case 408:

				// 408 runs gen_Location under the renderer lock; 405 below calls it without the
				// lock.
				mRenderer._mutex.lock();
				mRenderer.gen_Location();
				mRenderer._mutex.unlock();
				break;
			case 404:
				// 404 stops any video and resets banner state under the lock: banner_duration 0,
				// banner_index -1, display_content true, query_request_issued false. hide_items is
				// set afterwards, outside the lock. content_type and jarray are only logged.
				if (mRenderer.videoView.isPlaying()) {
					mRenderer.videoView.stopPlayback();
				}

				mRenderer._mutex.lock();
				mRenderer.banner_duration = 0;
				mRenderer.banner_index = -1;

				mRenderer.display_content = true;
				mRenderer.query_request_issued = false;
				mRenderer._mutex.unlock();

				mRenderer.hide_items = true;
				if (mRenderer.content_type == 1) {
					Log.d("signage", "video mode");
				} else {
					Log.d("signage", "banner mode");
				}
				if (mRenderer.jarray != null) {
					Log.d("signage", "jarray != null");
				}
				break;
			case 405:// refresh location
				mRenderer.gen_Location();
				break;

			case 410:
				// 410 hides the current banner and stops any video, then starts a background for
				// mode arg1 with content not hidden and no banner JSON. If a background task is
				// still running, only the hiding and stopping happen.
				TextureObject bitmap_texture = (TextureObject) mRenderer.sceneSprite.texture_list
						.get(mRenderer.banner_id);
				if (bitmap_texture != null) {
					bitmap_texture.setInvisible();
				}
				if (mRenderer.videoView.isPlaying()) {
					mRenderer.videoView.stopPlayback();
				}
				if (mRenderer.setting_back_in_progress) {
					break;
				}

				set_reduced_backgnd backnd = new set_reduced_backgnd(this,
						msg.arg1, false, null);

				backnd.execute();
				break;
			case 407:// MESSAGE_TYPE_SIGNAGE_SINGLE_BITMAP_DETAILS:
				// 407 messages do nothing while content_type is 1.
				if (mRenderer.content_type == 1) {

				} else {
					jso = (JSONObject) msg.obj;

					if (mRenderer.videoView != null) {
						mRenderer.videoView.setVisibility(View.GONE);
					}
					TextureObject texture;

					texture = (TextureObject) mRenderer.sceneSprite.texture_list
							.get(mRenderer.banner_id);
					// In reduced mode the banner is not loaded here. set_reduced_backgnd receives
					// the message JSON and starts getImgTask at the end of its onPostExecute. If a
					// background task is already running, this banner is not loaded at all.
					if (mRenderer.reduced_mode) {
						video_reduced_screen();

						if (mRenderer.setting_back_in_progress == false) {
							new set_reduced_backgnd(this, msg.what, false, jso)
									.execute();
						}

						break;
					} else {
						// On the full-screen path the strips are hidden and the banner is loaded
						// directly.
						video_full_screen();
						hide_reduced_backgnd();

					}
					String file = jso.optString("file");
					int duration = jso.optInt("duration");
					new getImgTask(file, duration, 407).execute();
				}

				break;
			}
		} catch (Exception e) {
			Log.d("error", e.getMessage());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.signage_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		language = menu.findItem(R.id.id_language);
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);

		// The title shows the language description that show_lang_options saves for each venue, or
		// "English" when none is saved.
		String langdesc = sharedPref.getString("langdesc_" + venueid, "English");
		language.setTitle("Language - " + langdesc);

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Returns the value stored under idx, or idx itself when json is null or lacks that key; a key
	 * "Asar" missing from json yields "Asar".
	 */
	public String get_language(JSONObject json, String idx, boolean fill) {
		if (json != null) {
			if (json.has(idx)) {
				return json.optString(idx);
			} else {
				return idx;
			}
		}
		return idx;
	}

	/**
	 * Draws the upper-cased label centred in a box 200 px wide at (x, y) on mCanvas. Returns a
	 * JSON holding x, y, the layout height and width, and clock_s.
	 */
	JSONObject draw_solat_type(String names, JSONObject json, Canvas mCanvas,
			Paint mPaint, int y, int clock_s, int x) {
		String label = get_language(json, names, true);
		label = label.toUpperCase();

		float ops = 56;

		android.graphics.Typeface mFont = android.graphics.Typeface.create(
				"Arial", android.graphics.Typeface.BOLD);
		TextPaint txtpt = new TextPaint(
				android.graphics.Paint.ANTI_ALIAS_FLAG);

		txtpt.setTypeface(mFont);
		txtpt.setColor(Color.WHITE);
		int rectangle_max_h = 90;
		int rectangle_max_width = 200;
		StaticLayout layout = null;

		// shrink the text until it fits the label box
		while (ops >= 6) {
			txtpt.setTextSize(ops);
			int shadow_color = android.graphics.Color.rgb(15, 15, 15);
			txtpt.setShadowLayer(5, 2, 2, shadow_color);
			layout = new StaticLayout(label, txtpt, rectangle_max_width,
					Layout.Alignment.ALIGN_CENTER, 1, 0, false);
			if (layout.getHeight() > rectangle_max_h) {
				ops = ops - 0.5f;
			} else {
				break;
			}
		}

		mCanvas.save();
		mCanvas.translate(x, y);
		layout.draw(mCanvas);
		mCanvas.restore();
		int Theight = layout.getHeight();
		// Twidth is the layout's wrap width, 200, not the measured width of the text.
		int Twidth = layout.getWidth();

		JSONObject o = new JSONObject();
		try {
			o.put("x", x);
			o.put("y", y);
			o.put("h", Theight);
			o.put("w", Twidth);
			o.put("size", clock_s);
			Log.i(names, o.toString());
		} catch (JSONException e) {
		}

		return o;
	}

	/**
	 * Menu item ids are array indexes, so a click reads lang and desc back from the same entry. An
	 * entry without "desc" is left out, but later ids still match their index.
	 */
	void show_lang_options(final JSONArray jarray) {
		View menuItemView = findViewById(R.id.toolbar);
		PopupMenu popup = new PopupMenu(this, menuItemView);
		String desc = "";
		for (int i = 0; i < jarray.length(); i++) {
			try {
				desc = jarray.getJSONObject(i).getString("desc");
				popup.getMenu().add(Menu.NONE, i, Menu.NONE, desc);
			} catch (JSONException e) {
			}
		}

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The choice is saved per venue, the menu title updated, textures rebuilt under
				// the renderer lock, and lang passed to chkServer.save_signage_clock_theme with
				// 3003. A missing key stops the remaining steps where it is read.
				try {
					SharedPreferences sharedPref = PreferenceManager
							.getDefaultSharedPreferences(SignageConfigActivity.this);
					SharedPreferences.Editor prefEditor = sharedPref.edit();
					prefEditor.putString(
							"language_" + venueid,
							jarray.getJSONObject(item.getItemId()).getString(
									"lang"));
					prefEditor.putString(
							"langdesc_" + venueid,
							jarray.getJSONObject(item.getItemId()).getString(
									"desc"));
					prefEditor.commit();
					// language is the menu item found in onPrepareOptionsMenu.
					language.setTitle("Language - "
							+ jarray.getJSONObject(item.getItemId()).getString(
									"desc"));
					mRenderer._mutex.lock();
					mRenderer.init_texture();
					mRenderer._mutex.unlock();
					chkServer.save_signage_clock_theme(
							venueid,
							3003,
							jarray.getJSONObject(item.getItemId())
									.getString("lang"));
				} catch (JSONException e) {
				}

				return true;
			}
		});

		popup.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		// The clock gallery opens ClockThemeActivity as venue admin with request code 1200, which
		// onActivityResult matches. The language item shows the popup only when the helper returns
		// a list.
		if (itemId == R.id.clock_gallery) {
			Intent intent = new Intent(this, ClockThemeActivity.class);
			intent.putExtra("userid", userid);
			intent.putExtra("venueid", venueid);
			intent.putExtra("venue_admin", true);
			startActivityForResult(intent, 1200);
		} else if (itemId == R.id.id_language) {
			JSONArray jarray = BravivexApplication.getHelper(this).get_language_support();
			if (jarray != null) {
				show_lang_options(jarray);
			}
		}

		return super.onOptionsItemSelected(item);
	}
}
