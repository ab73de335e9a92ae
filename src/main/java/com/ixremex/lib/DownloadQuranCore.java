/*
 * Runs as a background intent service that picks one job for each queued intent from its
 * "download_type" extra: a recitation audio file together with its sura's verse and translation
 * text, a clock theme file, a background theme file, or a committee list with member photos that
 * it then draws into PNG pages. Each file download streams over HTTP into a temporary file named
 * from the current time in the app's external directory, and only then is renamed onto its target.
 * Target paths are first checked with isInside so they stay under their folder. Server lists come
 * back from get_post_method as a JSON array, and saved state lives in DatabaseHandler and
 * QuranDBHandler metadata. Progress and results go out as broadcasts limited to this package:
 * publishResults and direct intents use the NOTIFICATION action, and the committee pages use a
 * "SERVICE_UPDATE" intent.
 */
package com.ixremex.lib;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.QuranDBHandler;
import com.bravivex.lib.BravivexApplication;

import de.ailis.pherialize.MixedArray;
import de.ailis.pherialize.Pherialize;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService runs onHandleIntent on its single worker thread, one intent at a time, so each job
 * below finishes before the next queued intent starts.
 */
public class DownloadQuranCore extends IntentService {

	static String deviceId;
	static String sharedPrefDbName = "SOLAT";
	/**
	 * Action string for every progress and result broadcast sent by publishResults and by the
	 * theme handlers, so receivers filter on it.
	 */
	public static final String NOTIFICATION = "DOWNLOAD_PROGRESS";
	public static final String URL = "urlpath";
	public static final String FILENAME = "filename";
	public static final String FILEPATH = "filepath";
	public static final String RESULT = "result";

	/**
	 * Set only inside download_quran_voice once the sura list parses, and cleared in that method's
	 * finally block.
	 */
	private boolean isDownloading = false;
	/**
	 * Holds the "download_type" of the intent now being handled; a missing extra gives 0, the
	 * recitation download.
	 */
	int download_type = 0;

	public DownloadQuranCore() {
		// DownloadQuran is the name of the worker thread
		super("DownloadQuran");
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// startFore and stopFore have empty bodies here and are public, so a subclass can override
		// them to hook service creation and destruction.
		startFore();
		Log.d("myTag", "Service onCreate()");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopFore();
	}

	public void startFore()
	{

	}
	public void stopFore()
	{

	}

	/**
	 * Looks up a string resource by its name. An unknown name makes getIdentifier return 0, and
	 * getString(0) then throws, so the catch turns a missing resource into "".
	 */
	public String getStringResourceByName(Context context,String aString) {
		//get context of the app
		String packageName = context.getPackageName();
		//get the string value, if it exists
		try {
			int resId = context.getResources().getIdentifier(aString, "string", packageName);
			return context.getString(resId);
		}
		catch (Exception e) {
			return "";
		}
	}


	/**
	 * Packs one progress report: keyID identifies the item (the file name), result is the status
	 * code, progress is a whole percent and download_progress is the same share as a fraction from
	 * 0 to 1.
	 */
	private void publishResults(String keyID,String outputPath, int result,int progress,float download_progress) {
		Intent intent = new Intent(NOTIFICATION);
		intent.putExtra(DownloadQuranCore.FILEPATH, outputPath);
		intent.putExtra(DownloadQuranCore.RESULT, result);
		intent.putExtra("PROGRESS", progress);
		intent.putExtra("download_progress", download_progress);
		intent.putExtra("KEY", keyID);
		// setPackage limits delivery to receivers inside this app.
		intent.setPackage(getPackageName());
        sendBroadcast(intent);
	}
	
	/**
	 * A null intent or an unknown download_type does nothing. Case 4 makes no network call: it
	 * redraws the committee pages from the list that download_committee last saved in full.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null)
		{
			download_type = intent.getIntExtra("download_type",0);
			Log.d("committee","download_type:"+download_type);
			switch (download_type)
			{
				case 0:{
					download_quran_voice(intent);
					break;
				}
				case 1:{
					download_clock_theme(intent);
					break;
				}
				case 2:{
					download_backround_theme(intent);
					break;
				}
				case 3:{
					download_committee(intent);
					break;
				}
				case 4:{
					DatabaseHandler db = BravivexApplication.getHelper(this);
					String venueid = db.get_meta_data("venueid","committee_list");
					// A list that was never saved gives an empty string here and skips drawing. An
					// unparsable one throws JSONException and is ignored.
					if(venueid.length() > 0)
					{
						try {
							JSONArray ja = new JSONArray(venueid);
							generate_committe_images(ja);
						} catch (JSONException e) {

						}
					}
					break;
				}
			}
		}

	}

	/**
	 * Posts the venue and device id to the server and expects a JSON array of committee entries,
	 * each with a "filename" and a "link" for its photo. A null reply returns with nothing
	 * changed.
	 */
	void download_committee(Intent intent)
	{
		String venue_id = intent.getStringExtra("venueid");
		Log.d("committee",venue_id);
		String url=BravivexApplication.getHelper(this).get_nearby_svr()+"actif_functions.php";
		String param = "id=" + "2000"+"&venueid="+venue_id+"&deviceid="+BravivexApplication.getDeviceId(this);
		JSONArray JA = get_post_method(url,param);
		if(JA != null)
		{
			Log.d("committee",JA.toString());
		}
		else
			return;

		// Photos are saved as "committee"+filename, for example "a.jpg" becomes "committeea.jpg".
		// The first failed download returns early, so neither the list nor the pages are replaced.
		// An entry that is not a JSON object is skipped.
		for(int i=0;i<JA.length();i++) {
			try {
				JSONObject JO = JA.getJSONObject(i);
				// download_file returns true without fetching when the target already exists as a
				// regular file, so photos already on disk are not fetched again.
				if (!download_file("committee" + JO.optString("filename"), JO.optString("link"))) {// Failed
					return;
				}
			}
			catch (JSONException e)
			{

			}
		}
		// Saved only after every photo succeeded, so case 4 of onHandleIntent always redraws from
		// a list whose photos were all fetched.
		DatabaseHandler db = BravivexApplication.getHelper(this);
		db.save_meta_data("venueid","committee_list",JA.toString());

		generate_committe_images(JA);



	}
	/**
	 * Draws one member block on the page canvas. The circular photo goes at x 0 and y_offset. The
	 * name is drawn at x 210, the position below it, and the "details" category in yellow at x
	 * 200. is_list "1" selects the larger list style.
	 */
	void drawPic(Canvas dest_canvas,Bitmap pic,JSONObject JO,float y_offset,String is_list)
	{
		Bitmap circle_bitmap = pic;
		circle_bitmap = GLClockDesign.getCirclularBitmap(pic);
		if(circle_bitmap != null)
		{
			Paint part_paint = new Paint();
			part_paint.setAntiAlias(true);
			dest_canvas.drawBitmap(circle_bitmap,0,y_offset,part_paint);
			// The bitmap returned by getCirclularBitmap is recycled as soon as it is drawn, so it
			// cannot be drawn again.
			circle_bitmap.recycle();

			TextPaint text_paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			// 511-20 gives a wrap width of 491 pixels, used by all three text blocks.
			int width = 511-20;
			Typeface font = Typeface.createFromAsset(getResources().getAssets(), "Fonts/PTF75F.ttf");
			text_paint.setColor(Color.WHITE);
			text_paint.setTypeface(font);
			text_paint.setShadowLayer(5f, 2f, 2f, Color.rgb(15,15,15));
			String text = JO.optString("committee_name");
			Log.d("doctor_list", text);

			float text_size;
			if(is_list.equals("1"))
				text_size = 48;
			else
				text_size = 34;
			StaticLayout mTextLayout;
			// Shrinks the name by 0.5 until it fits. In list style it starts at 48 and must be at
			// most 200 pixels tall. Otherwise it starts at 34 and must fit on one line. Size 10 is
			// the floor: at 10.5 the test 10.5-0.5 < 10 is false, so the size drops to 10, and at
			// 10 the test 9.5 < 10 breaks.
			while(true)
			{
				text_paint.setTextSize(text_size);
				mTextLayout = new StaticLayout(text, text_paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
				// ok we have an ok size ~depending on text~
				// lets verify the height
				if(is_list.equals("1"))
				{
					if (mTextLayout.getHeight() <= 200)
						break;
				}
				else
				{
					if(mTextLayout.getLineCount() == 1)
						break;
				}
				if(text_size - 0.5f < 10)
					break;
				text_size-=0.5f;
			}
			float height = mTextLayout.getHeight();


			String position = JO.optString("committee_position");
			dest_canvas.save();
			float top = 15;
			// List style centers the name block on y_offset+100. For a height of 60 the top is
			// y_offset + 15 + (85 - 30) = y_offset + 70, and its middle falls at y_offset + 100.
			if(is_list.equals("1"))
				dest_canvas.translate(210, y_offset+top+((100-15)-height/2));
			else
				dest_canvas.translate(210, y_offset+top);
			mTextLayout.draw(dest_canvas);
			dest_canvas.restore();


			font = Typeface.createFromAsset(getResources().getAssets(), "Fonts/PTF76F.ttf");
			text_paint.setTypeface(font);
			text = position;
			Log.d("doctor_list", text);
			// The position starts 4 below the final name size, for example 30 after a name at 34,
			// and shrinks in 0.5 steps until it fits one line or the size drops below 10.
			text_size = text_size-4;
			text_paint.setColor(Color.WHITE);
			while(text_size >= 10)
			{
				text_paint.setTextSize(text_size);
				mTextLayout = new StaticLayout(text, text_paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

				if(mTextLayout.getLineCount() == 1)
					break;
				text_size-=0.5f;
			}
			float position_height = mTextLayout.getHeight();
			dest_canvas.save();
			top = 15;
			// Placed 4 pixels below the name block, whose top is y_offset + 15.
			dest_canvas.translate(210, height+top+y_offset+4);
			mTextLayout.draw(dest_canvas);
			dest_canvas.restore();

			//<phase>
			String phase = "";
			// "details" holds a PHP-serialized array read by Pherialize. Only its "category" entry
			// is used, and when the entry or the whole field is missing, the category text stays
			// empty.
			if (JO.has("details")) {
				String tmp = JO.optString("details");
				MixedArray serialized_data = Pherialize.unserialize(tmp).toArray();

				if (serialized_data.containsKey("category")) {
					phase = serialized_data.getString("category");
				}
			}

			font = Typeface.createFromAsset(getResources().getAssets(), "Fonts/PTF75F.ttf");
			text = phase;
			Log.d("doctor_list", text);
			text_size = 34;

			text_paint.setColor(Color.YELLOW);
			text_paint.setTypeface(font);
			// The category shrinks from 34 until it fits one line. ALIGN_OPPOSITE right-aligns it
			// within the 491-pixel width.
			while(text_size >= 10)
			{
				text_paint.setTextSize(text_size);
				mTextLayout = new StaticLayout(text, text_paint, width, Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, true);

				if(mTextLayout.getLineCount() == 1)
					break;
				text_size-=0.5f;
			}
			{
				dest_canvas.save();

				// Drawn 44 pixels below the position block.
				dest_canvas.translate(200, height+top+y_offset+4 + position_height+44);
				mTextLayout.draw(dest_canvas);
				dest_canvas.restore();
			}

		}

	}

	/**
	 * Builds one 712x408 page per step. An entry whose "title" is "1" gets a page to itself, drawn
	 * in list style. Otherwise it shares the page with the next entry, drawn at y 200, when that
	 * entry is not a list entry either. Each page is written as uploads/doclist<n>.png, and its
	 * details go into a JSON array sent with the "SERVICE_UPDATE" broadcast. An empty input sends
	 * no broadcast.
	 */
	void generate_committe_images(JSONArray JA)
	{
		File dir = BravivexApplication.get_external_path();

		JSONArray JA_doctor_list = new JSONArray();
		int page_count = 0;
		if(JA.length()>0)
		{
			int i=0;
			for(i=0;i<JA.length();i++)
			{

				try {
					Bitmap pic = null;
					JSONObject doctor_list = JA.getJSONObject(i);
					String doctor_id = doctor_list.optString("id");
					String is_list = "0";
					String doctor_id2="";
					int j = i + 1;
					int total_doctor = 0;

					int width = 712;
					int height = 408;
					Bitmap tp_bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					Paint mPaint = new Paint();
					mPaint.setAntiAlias(true);
					mPaint.setColor(Color.rgb(255, 255, 255));
					Canvas mCanvas = new Canvas(tp_bitmap);


					if(doctor_list.has("title"))
						is_list = doctor_list.optString("title");

					File pic_path = new File(dir,"committee"+doctor_list.optString("filename"));
					// total_doctor counts photo files that exist, even when one fails to decode.
					// An undecodable file is deleted so the next download_committee fetches it
					// again, because download_file skips targets that already exist.
					if(pic_path.exists()) {
						++total_doctor;
						pic = BitmapFactory.decodeFile(pic_path.getAbsolutePath());
						if(pic != null)
						{
							drawPic(mCanvas,pic,doctor_list,0,is_list);
						}
						else
							pic_path.delete();
					}


					JSONObject doctor_list2=null;
					// Pairing example: for entries A (title "0"), B ("0") and C ("1"), i advances
					// past B here, giving page 0 for A+B and page 1 for C alone. If B were "1", i
					// is not advanced and B gets its own page on the next pass.
					if(!is_list.equals("1") && j < JA.length() )
					{
						doctor_list2 = JA.getJSONObject(j);
						doctor_id2 = doctor_list2.optString("id");
						if(doctor_list2.has("title"))
							is_list = doctor_list2.optString("title");
						if(!is_list.equals("1"))
						{
							++i;
							pic_path = new File(dir,"committee"+doctor_list2.optString("filename"));
							if(pic_path.exists()) {
								++total_doctor;
								pic = BitmapFactory.decodeFile(pic_path.getAbsolutePath());
								if(pic != null)
								{
									drawPic(mCanvas,pic,doctor_list2,200,is_list);
								}
								else
									pic_path.delete();
							}
						}
					}
					JSONObject page_info = new JSONObject();
					// Page files are numbered by page_count from 0 up, so each rebuild overwrites
					// the files of the last one.
					File f = new File(dir, "uploads/doclist"+page_count+".png");
					page_info.put("file",f.getAbsolutePath());
					page_info.put("total_doctor",total_doctor);
					page_info.put("docid1",doctor_id);
					page_info.put("duration",(double)5000);
					page_info.put("always_inner_view",false);
					if(doctor_list!=null)
						page_info.put("js1",doctor_list.toString());
					page_info.put("docid2",doctor_id2);
					if(doctor_list2!=null)
						page_info.put("js2",doctor_list2.toString());

					try {
						// tp_bitmap is recycled only after the PNG is written, because compress
						// reads its pixels.
						FileOutputStream rankingFile = new FileOutputStream(f);
						tp_bitmap.compress(Bitmap.CompressFormat.PNG, 100, rankingFile);
						rankingFile.flush();
						rankingFile.close();
						tp_bitmap.recycle();
					} catch (IOException e) {

					}
					JA_doctor_list.put(page_info);
					++page_count;
				}
				catch (JSONException e)
				{
					break;
				}
			}

			Intent intent = new Intent("SERVICE_UPDATE");
			intent.putExtra("update_type", 26);
			intent.putExtra("plugginid", "committee");
			intent.putExtra("jarray", JA_doctor_list.toString());
			intent.putExtra("enlarge_scale", (float)1.0);
			intent.putExtra("always_inner_view", false);

			intent.setPackage(getPackageName());
			sendBroadcast(intent);



		}
	}

	/**
	 * meta_value is a PHP-serialized array with "id_cmd", "enable", "fileloc" and "link". id_cmd
	 * 103, 104 and 121 choose the metadata key ("clock", "count_down", "solat_time") under
	 * "backgnd_theme". The file is fetched only when enable is "1".
	 */
	public void download_backround_theme(Intent intent)
	{

		String meta_value = intent.getStringExtra("meta_value");
		if(meta_value.length() > 0) {
			MixedArray serialized_data = Pherialize.unserialize(meta_value).toArray();
			int id_cmd = serialized_data.getInt("id_cmd");
			String link = "",fileloc="";
			String enable = serialized_data.getString("enable");
			boolean flag = false;
			DatabaseHandler db = BravivexApplication.getHelper(this);
			if(enable.equals("1")) {
				flag = true;
			}

			switch (id_cmd) {
				case 103: {
					fileloc = serialized_data.getString("fileloc");
					link = serialized_data.getString("link");
					if(flag) {
						download_file("backgnd_theme" + fileloc,link);
					}
					// The metadata is saved and result 1000 is broadcast whatever download_file
					// returned. Any id_cmd other than these three saves nothing and only logs.
					db.save_meta_data("backgnd_theme","clock",meta_value);
					Intent i = new Intent(NOTIFICATION);
					i.putExtra("result",1000);
					i.setPackage(getPackageName());
					sendBroadcast(i);

					break;
				}
				case 104: {
					fileloc = serialized_data.getString("fileloc");
					link = serialized_data.getString("link");
					if(flag) {
						download_file("backgnd_theme" + fileloc,link);
					}
					db.save_meta_data("backgnd_theme","count_down",meta_value);
					Intent i = new Intent(NOTIFICATION);
					i.putExtra("result",1000);
					i.setPackage(getPackageName());
					sendBroadcast(i);
					break;
				}
				case 121: {

					fileloc = serialized_data.getString("fileloc");
					link = serialized_data.getString("link");
					if(flag) {
						download_file("backgnd_theme" + fileloc,link);
					}
					db.save_meta_data("backgnd_theme","solat_time",meta_value);
					Intent i = new Intent(NOTIFICATION);
					i.putExtra("result",1000);
					i.setPackage(getPackageName());
					sendBroadcast(i);
					break;
				}
			}
			Log.d("service","enable:"+enable+" id_cmd:"+id_cmd+" fileloc:"+fileloc+" link:"+link);
		}
	}
	/**
	 * Fetches link into fileloc under the external directory and returns false when the path
	 * leaves that directory or the transfer throws. A target that already exists as a regular file
	 * is kept and the call returns true without any network access.
	 */
	boolean download_file(String fileloc,String link)
	{
		try {
			File dir = BravivexApplication.get_external_path();
			File dir_download = new File(dir, fileloc);
			if(!isInside(dir, dir_download))
				return false;
			// A directory at the target path is first emptied of its files and removed, so the
			// download can take its name.
			if(dir_download.exists() && dir_download.isDirectory())
			{
				String[] children = dir_download.list();
				for (int i = 0; i < children.length; i++)
				{
					File file = new File(dir_download, children[i]);
					if(!file.isDirectory()) {
						Log.d("service","Delete File" +file.getPath());
						if (!file.delete())
							Log.d("service","DELETE FAIL");
					}

				}
				dir_download.delete();
			}
			if (!dir_download.exists())
			{
				// Creates missing parent folders when fileloc contains subfolders.
				if(!dir_download.getParentFile().exists()) {
					String dir_name = dir_download.getParent();
					File file = new File(dir_name+"/");
					file.mkdirs();
				}

				InputStream in = null;
				OutputStream out = null;
				File partial_file = null;
				try {

					Log.d("download", link);
					// The temporary file sits in the root of the external directory and is named
					// from the current time, so a partial file never appears under the target
					// name.
					String tmpfile = System.currentTimeMillis() + ".prefix";
					partial_file = new File(dir, tmpfile);
					if(partial_file.exists())
						partial_file.delete();
					Log.d("service", "Start downloading..." + link);
					HttpURLConnection con = null;
					URL u=new URL(link);
					con= (HttpURLConnection) u.openConnection();
					con.setRequestMethod("GET");
					con.setDoOutput(false);
					Log.d("service","Start downloading...1.."+link);
					con.connect();
					Log.d("service","Start downloading...2.."+link);

					in=con.getInputStream();
					out=new FileOutputStream(partial_file.getPath());
					byte[] buffer = new byte[1024];
					long total_size = 0;
					long bytesRead;
					long write_size = 0;
					// Logs a running total each time more than 20 KB have been written since the
					// last log. With a 1024-byte buffer that is every 21 full reads (21504 >
					// 20480).
					while ((bytesRead = in.read(buffer)) > 0) {
						out.write(buffer, 0, (int)bytesRead);
						write_size+=bytesRead;
						total_size += bytesRead;
						if(write_size > 20*1024)
						{
							Log.d("service", "size:"+total_size);
							write_size = 0;
						}
					}
					Log.d("service", ""+total_size);
					out.close();
					Log.d("service", ""+total_size);
					// The target is removed before renameTo so the rename does not meet an
					// existing file.
					if(dir_download.exists()){
						dir_download.delete();
					}
					Log.d("service", ""+total_size);
					partial_file.renameTo(dir_download);

					if(dir_download.exists()){
						Log.d("servcie", "done:"+total_size);
					}
					else{
						Log.d("service", "failed:"+total_size);
					}
				} catch (IOException e) {
					return false;
				}
				catch (Exception ey)
				{
					ey.printStackTrace();
					return false;
				}
				finally {
					// After a successful rename the temporary file no longer exists and nothing is
					// deleted. After a failure the partial file is removed.
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (partial_file!=null && partial_file.exists())
							partial_file.delete();
					}
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (partial_file!=null && partial_file.exists())
							partial_file.delete();
					}
				}


			}
			return true;
		}
		finally {

		}
	}

	/**
	 * Downloads a clock theme file into clock_theme/<filename> from download_theme.php. It sends a
	 * start, periodic progress and a done broadcast, then saves the intent's "meta_value". Unlike
	 * download_file, this method fetches again even when the file already exists.
	 */
	protected void download_clock_theme(Intent intent_param)
	{
		try {
			if (intent_param != null) {
				String meta_value = "";
				String filename = intent_param.getStringExtra("filename");
				int id = intent_param.getIntExtra("id", 0);
				String venueid = intent_param.getStringExtra("venueid");
				if (venueid == null) {
					venueid = "";
				}
				String venueid_design = intent_param.getStringExtra("venueid_design");
				if (venueid_design == null) {
					venueid_design = "";
				}
				String userid = intent_param.getStringExtra("userid");
				if (userid == null) {
					userid = "";
				}

				File dir = BravivexApplication.get_external_path();
				File subdir = new File(dir, "clock_theme");
				if (!subdir.exists()) {
					subdir.mkdir();
				}

				File theme_file = new File(dir, "clock_theme/" + filename);
				// Rejects a filename that resolves outside clock_theme, for example one starting
				// with "../", before anything is fetched or saved.
				if (!isInside(subdir, theme_file)) {
					return;
				}
				InputStream in = null;
				OutputStream out = null;
				File partial_file = null;

				DatabaseHandler db = BravivexApplication.getHelper(this);

				Log.i("meta_value_save", intent_param.getStringExtra("meta_value"));
				Log.i("venueid", venueid);

				// With no venue design, the file of the theme stored before is deleted once the new
				// one is saved, so a failed download keeps it.
				File old_file = null;
				if (venueid_design.length() == 0) {
					meta_value = db.get_meta_data("clock_theme", "theme_data");
					if (meta_value.length() > 0)
					{
						MixedArray serialized_data = Pherialize.unserialize(meta_value).toArray();
						if (serialized_data.containsKey("url")) {

							old_file = new File(dir, "clock_theme/" + serialized_data.getString("filename"));
						}
					}
				} else {
					// it is the design in location venueid_design
					meta_value = db.get_meta_data("clock_venue_design", venueid_design);
					if (meta_value.length() > 0)
					{
						MixedArray serialized_data = Pherialize.unserialize(meta_value).toArray();
						if (serialized_data.containsKey("url")) {
						}
					}
				}
					getApplicationContext().getCacheDir();
						HttpURLConnection con = null;
						try {
							String url = BravivexApplication.getHelper(this).get_nearby_svr()+"apps/" + "download_theme.php?id=" + id + "&deviceid=" + BravivexApplication.getDeviceId(this) + "&userid=" + userid;
							// venueid was turned into "" above when missing, so this parameter is
							// always appended, empty when no venue was given.
							if (venueid != null)
								url += "&venueid=" + venueid;

							Log.d("download", url);
							String tmpfile = System.currentTimeMillis() + ".prefix";
							partial_file = new File(dir, tmpfile);
							if (partial_file.exists())
								partial_file.delete();
							Log.d("WS", "Start downloading..." + url);
							URL u = new URL(url);
							con = (HttpURLConnection) u.openConnection();

							con.setRequestMethod("GET");
							con.setDoOutput(false);
							Log.d("WS", "Start downloading...1.." + url);
							con.connect();
							Log.d("WS", "Start downloading...2.." + url);

							in = con.getInputStream();
							out = new FileOutputStream(partial_file.getPath());
							byte[] buffer = new byte[1024];
							long total_size = 0;
							long bytesRead;
							long write_size = 0;
							publishResults(filename, theme_file.getAbsolutePath(), 2000, 0, 0);// 2000 starting download

							while ((bytesRead = in.read(buffer)) > 0) {
								out.write(buffer, 0, (int) bytesRead);
								write_size += bytesRead;
								total_size += bytesRead;
								// Sends a progress report each time more than 100000 bytes have
								// gone by. With full 1024-byte reads that is every 98 reads
								// (100352 bytes), since 97 reads give only 99328.
								if (write_size > 100000) {
									Log.d("dwn", "size:" + total_size);
									publishResults(filename, theme_file.getAbsolutePath(), 1500, 150, 0);// <1999 in progress
									write_size = 0;
								}
							}
							Log.d("dwn", "" + total_size);
							out.close();

							// The old file is replaced only after the full body has been written
							// to the temporary file, so a broken transfer leaves the previous
							// theme in place.
							if (theme_file.exists()) {
								theme_file.delete();
							}
							partial_file.renameTo(theme_file);

							Log.i("meta_value_save", intent_param.getStringExtra("meta_value"));

							if (venueid_design.length() == 0) {
								db.save_meta_data("clock_theme", "theme_data", intent_param.getStringExtra("meta_value"));
								// The previous theme is deleted only when it is inside
								// clock_theme, exists and is not the file just written, so a theme
								// fetched again under the same name survives.
								if (old_file != null && isInside(subdir, old_file) && old_file.exists() && !old_file.equals(theme_file))
									old_file.delete();
								publishResults(filename, theme_file.getAbsolutePath(), 1000, 100, 1);// 1000 done download
								} else {
								// A venue design is stored under its own key, and its broadcast
								// also carries the file path and meta_value so the receiver can
								// apply that design.
								db.save_meta_data("clock_venue_design", venueid_design, intent_param.getStringExtra("meta_value"));

								Intent intent = new Intent(NOTIFICATION);
								intent.putExtra(DownloadQuranCore.FILEPATH, theme_file.getAbsolutePath());
								intent.putExtra(DownloadQuranCore.RESULT, 1000);
								intent.putExtra("PROGRESS", 100);
								intent.putExtra("KEY", filename);
								intent.putExtra("file", theme_file.getAbsolutePath());
								intent.putExtra("meta_value", intent_param.getStringExtra("meta_value"));
								intent.setPackage(getPackageName());
								sendBroadcast(intent);
							}

							} catch(IOException e){
						} catch(Exception ey){
							ey.printStackTrace();
						} finally{
							if (in != null) {
								try {
									in.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
								if (partial_file != null && partial_file.exists())
									partial_file.delete();
							}
							if (out != null) {
								try {
									out.close();
								} catch (IOException e) {
									e.printStackTrace();
							}
							if (partial_file != null && partial_file.exists())
								partial_file.delete();
							}
						}

			}
		}
		finally {

		}
	}


	
	/**
	 * total_size 0 does nothing. Otherwise the method makes sure the sura list is cached and
	 * fetches the audio file into adzans/<voice>/<filename> when it is missing. It then fills in
	 * the verse text and the translation of suraID and sends a final report. A value of 1 means
	 * the size must be asked from the server first.
	 */
	protected void download_quran_voice(Intent intent_param) {
		try {
			int suraID = 1;
			if (intent_param != null) {

				String VOICE = intent_param.getStringExtra("voice");
				String filename = intent_param.getStringExtra("filename");

				long total_size = intent_param.getLongExtra("total_size", 0);

				suraID = intent_param.getIntExtra("suraID", 1);

				if (VOICE == null) {
					VOICE = "alafasy";
				}
				// The flag is set once a sura download starts and is cleared when this method ends,
				// so a later intent is refused only while a download is still running.
				if (isDownloading == true) {
					Log.d("WS", "downloading in progress....");
					return;
				}

				
				if (total_size > 0) {
					new Random().nextInt(2);
					QuranDBHandler db_quranic = BravivexApplication.getQuranDB(this);
					String sura_list = db_quranic.get_meta_data("quranic","sura_list");

					// The sura list is fetched from the server only once and then read from
					// quranic/sura_list metadata.
					if(sura_list.length() == 0)
					{

						String base_url = BravivexApplication.getHelper(this).get_nearby_svr();
						String url = base_url + "apps/sc_functions.php";
						int id = 154;
						String param = "function_id=" + String.valueOf(id) + "&userid=" + 1 + "&DatabaseID="+String.valueOf(1)+"&suraID="+String.valueOf(2)+"&TranslationID="+String.valueOf(200);
						JSONArray JA = get_post_method(url,param);
						if(JA!=null)
						{
							db_quranic.save_meta_data("quranic","sura_list",JA.toString());
							sura_list = JA.toString();
						}
						Log.d("get",url+param);

					}
					Log.d("sura_list",sura_list);

					JSONArray sura_list_JA = null;
					try {
						// If the list is still empty because the fetch failed, parsing "" throws
						// JSONException. The catch below then skips all work, and the finally
						// block clears the flag.
						sura_list_JA = new JSONArray(sura_list);
						isDownloading = true;

						int i = 0;

						File dir = BravivexApplication.get_external_path();
						File subdir = new File(dir, "adzans/" + VOICE);
						// A voice name that climbs out of adzans, such as one containing "..",
						// stops the method before any folder is made.
						if (!isInside(new File(dir, "adzans"), subdir)) {
							return;
						}
						if (!subdir.exists()) {
							subdir.mkdirs();
						}
						File audio_mp3 = new File(dir, "adzans/" + VOICE + "/" + filename);
						if (!isInside(subdir, audio_mp3)) {
							return;
						}
						if (!audio_mp3.exists()) {
							// A tsize that is missing or not a number comes back from optLong as
							// 0, which skips the audio download below while the text steps still
							// run.
							if(total_size == 1)
							{
								String param = "reciter="+VOICE+"&fileid="+filename+"&deviceid="+BravivexApplication.getDeviceId(this);
								JSONArray JA = get_post_method(BravivexApplication.getHelper(this).get_nearby_svr()+"apps/get_file_size.php",param);
								total_size = 0;
								if(JA != null)
								{
									Log.d("debug_mesg",JA.toString());
									if(JA.length() > 0)
									{
										try {
											JSONObject JO = JA.getJSONObject(0);
											total_size = JO.optLong("tsize");
										}
										catch (JSONException e)
										{

										}
									}
								}
							}

							if (total_size > 0) {
							InputStream in = null;
							OutputStream out = null;
							File partial_file = null;
							try {
								getApplicationContext().getCacheDir();
								long i_mp3 = 0;
								String url = BravivexApplication.getHelper(this).get_nearby_svr() + "apps/" + "download_voice.php?reciter=" + VOICE + "&fileid=" + filename+"&deviceid="+BravivexApplication.getDeviceId(this);
								Log.d("download", url);
								String tmpfile = System.currentTimeMillis() + ".prefix";
								partial_file = new File(dir, tmpfile);
								if (partial_file.exists())
									partial_file.delete();
								Log.d("WS", "Start downloading..." + url);
								HttpURLConnection con = null;
								URL u=new URL(url);
								con= (HttpURLConnection) u.openConnection();

								con.setRequestMethod("GET");
								con.setDoOutput(false);
								Log.d("WS","Start downloading...1.."+url);
								con.connect();
								Log.d("WS","Start downloading...2.."+url);

								in=con.getInputStream();
								out=new FileOutputStream(partial_file.getPath());

								byte[] buffer = new byte[1024];
								long write_size = 0;
								long bytesRead;
								Log.d("dwn", "tsize:" + total_size);
								publishResults(filename, audio_mp3.getAbsolutePath(), 200, 0, 0);// <1999 in progress
								while ((bytesRead = in.read(buffer)) > 0) {
									out.write(buffer, 0, (int) bytesRead);
									write_size += bytesRead;
									i_mp3 += bytesRead;

									if (write_size > 100000) {
										Log.d("dwn", i_mp3 + "/" + total_size);
										// Example: after 100352 of 1000000 bytes, percent_double
										// is 0.100352 and percent is 10.
										double percent_double = ((double) i_mp3 / (double) total_size);
										int percent = (int) (100 * ((double) i_mp3 / (double) total_size));
										publishResults(filename, audio_mp3.getAbsolutePath(), 150, percent, (float) percent_double);
										write_size = 0;
									}
								}


								Log.d("dwn", i_mp3 + "/" + total_size);
								out.close();

								if (audio_mp3.exists()) {
									audio_mp3.delete();
								}
								// The previous file is deleted and replaced only after the whole
								// body has been received.
								partial_file.renameTo(audio_mp3);
								publishResults(filename, audio_mp3.getAbsolutePath(), 150, 100, 1);

							} catch (IOException e) {
							} catch (Exception ey) {
								ey.printStackTrace();
							} finally {
								if (in != null) {
									try {
										in.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
									if (partial_file != null && partial_file.exists())
										partial_file.delete();
								}
								if (out != null) {
									try {
										out.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
									if (partial_file != null && partial_file.exists())
										partial_file.delete();
								}
							}
							}
						}

						DatabaseHandler db = BravivexApplication.getHelper(this);
						// Counts the Arabic verses already stored (DatabaseID 1) and compares them
						// with the "count" field of sura_list entry suraID-1. suraID 1 reads index
						// 0, and an index past the end throws, skipping the rest, including the
						// final report.
						int exits = is_exist(1, suraID);
						int total_ayah = sura_list_JA.getJSONObject(suraID-1).getInt("count");
						if (exits < total_ayah) {
							publishResults(filename, "", 200, 0, 0); //<2000 don't know about this file yet
							String userid = db.get_meta_data("profile","user_id");
							String enable_index = db.get_meta_data("quranic","lang_use");
							int TranslationID = 200;
							// "lang_use" selects the translation database. It defaults to 200, and
							// a value that is not a number throws NumberFormatException here.
							if(enable_index.length() > 0)
								TranslationID = Integer.valueOf(enable_index);
							String base_url = BravivexApplication.getHelper(this).get_nearby_svr();
							String url = base_url + "apps/sc_functions.php";
							int id = 155;
							String param = "function_id=" + String.valueOf(id) + "&userid=" + userid + "&DatabaseID="+String.valueOf(1)+"&suraID="+String.valueOf(suraID)+"&TranslationID="+String.valueOf(TranslationID);
							JSONArray JA = get_post_method(url,param);
							if(JA!=null)
							{

								for (i = 0; i < JA.length(); i++) {
									try {
										JSONObject JO = JA.getJSONObject(i);
										int databaseID = JO.optInt("DatabaseID");
										int suraID_tmp = JO.optInt("SuraID");
										int VerseID = JO.optInt("VerseID");
										String ayahText = JO.optString("AyahText");
										db_quranic.save_quranic_verse(databaseID, suraID_tmp, VerseID, ayahText);
										// A row for verse 1 also carries the Bismillah, which is
										// saved as verse 1 of sura 1 under the translation id.
										if(JO.optInt("VerseID") == 1)
											db_quranic.save_quranic_verse(TranslationID, 1, 1, JO.optString("Bismillah"));
										db_quranic.save_quranic_verse(TranslationID, JO.optInt("SuraID"), JO.optInt("VerseID"), JO.optString("Translation"));
										// Reports activity on rows 0, 10, 20 and so on, so long
										// suras keep the receiver updated without a broadcast for
										// every verse.
										if (i % 10 == 0)
										{
											publishResults(filename, "", 150, 0, 0); //<2000 don't know about this file yet
										}


									} catch (JSONException e) {

									}

								}
								// Done markers are written only when the server answered, even if
								// some rows were skipped as malformed.
								db_quranic.save_meta_data("quranic","1_"+suraID,"done");
								db_quranic.save_meta_data("quranic",TranslationID+"_"+suraID,"done");
							}

						} else {
							publishResults(filename, "", 200, 0, 0); //<2000 don't know about this file yet
							// download translation

							String enable_index = db.get_meta_data("quranic","lang_use");
							int TranslationID = 200;
							if(enable_index.length() > 0)
								TranslationID = Integer.valueOf(enable_index);

							int exits_langid = is_exist(TranslationID, suraID);
							// The translation is fetched only when fewer translated verses than
							// Arabic verses are stored for this sura.
							if(exits_langid < exits)
							{

								String userid = db.get_meta_data("profile","user_id");
								String base_url = BravivexApplication.getHelper(this).get_nearby_svr();
								String url = base_url + "apps/sc_functions.php";
								int id = 157;
								String param = "function_id=" + String.valueOf(id) + "&userid=" + userid + "&DatabaseID="+String.valueOf(TranslationID)+"&suraID="+String.valueOf(suraID);
								JSONArray JA = get_post_method(url,param);
								if(JA!=null)
								{
									for (i = 0; i < JA.length(); i++) {
										try {
											JSONObject JO = JA.getJSONObject(i);
											if(JO.optInt("VerseID") == 1)
											{
												db_quranic.save_quranic_verse(JO.optInt("DatabaseID"), 1, 1, JO.optString("Bismillah"));
											}

											db_quranic.save_quranic_verse(JO.optInt("DatabaseID"), JO.optInt("SuraID"), JO.optInt("VerseID"), JO.optString("AyahText"));

											if (i % 10 == 0)
											{
												publishResults(filename, "", 150, 0, 0); //<2000 don't know about this file yet
											}


										} catch (JSONException e) {

										}

									}
									db_quranic.save_meta_data("quranic",TranslationID+"_"+suraID,"done");
								}
							}
						}

						// Reached whenever the sura list parsed and no JSON error occurred,
						// whether or not the audio or text steps fetched anything.
						publishResults(filename, "", 100, 100, 1); // 1000 done download
					}
					catch (JSONException e)
					{

					}

				}
			}
		}
		finally {
			isDownloading = false;
		}
	}

	/**
	 * POSTs param as a form body and returns the reply parsed as a JSON array. The result is null
	 * for a bad URL, an I/O error, any status other than 200 or a body that is not a JSON array.
	 * Redirects are not followed, so a 3xx reply also gives null.
	 */
	protected JSONArray get_post_method(String url, String param) {
		HttpURLConnection c = null;
		JSONArray array =null;
		StringBuilder response = new StringBuilder();


		try {

			Log.d("trace","start...1");
			// getBytes uses the platform default charset, and Content-Length is the byte count of
			// that encoding, not the character count.
			byte[] postData = param.getBytes();
			int postDataLength = postData.length;
			c = (HttpURLConnection)new URL(url).openConnection();

			c.setDoOutput(true);
			c.setInstanceFollowRedirects(false);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			Log.d("trace","start...3");

			c.setRequestProperty( "charset", "utf-8");
			c.setRequestProperty( "Content-Length", Integer.toString( postDataLength ));
			c.setUseCaches( false );
			Log.d("trace",url + param);

			DataOutputStream wr = new DataOutputStream(c.getOutputStream ());
			wr.write(postData);
			Log.d("trace","start...6");
			// getResponseCode completes the request and waits for the reply, so the body must
			// already be written before this call.
			int responsecode = c.getResponseCode();
			Log.d("trace","start...7");
			Log.i("POST", "HTTP Response is : "+c.getResponseMessage() + ": " + responsecode );
			wr.flush();
			wr.close();
			if(responsecode!=HttpURLConnection.HTTP_OK ) {
				System.out.println( c.getResponseMessage() );
				c.disconnect();
				return null;
			}


			BufferedReader in=new BufferedReader(new InputStreamReader(c.getInputStream(),"utf-8"));

			String line;

			while ((line = in.readLine()) != null) {

				// Lines are joined with "\n", which keeps the text valid JSON for the parse below.
				response.append(line+"\n");
				Log.d("WS", line);
			}

			in.close();

			try {
				Log.d("WS", "f="+response.toString());
				array = new JSONArray(response.toString());

			} catch (JSONException e) {
				Log.e("log_tag", "Error parsing data "+e.toString());
			}
			System.out.println( ""+response.toString() );
			if(c!=null)
				c.disconnect();
			return array;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			if(c!=null)
				c.disconnect();
		} catch (IOException e) {

			e.printStackTrace();
			if(c!=null)
				c.disconnect();
		}
		return null;
	}

	/**
	 * Returns how many verses are stored for one database id and sura. COUNT yields one row even
	 * when nothing matches, giving 0, and a missing "total" column also leaves 0.
	 */
	public int is_exist(int DatabaseID, int suraID) {

		String q = "Select count(VerseID) as total from quran where DatabaseID='" + DatabaseID + "' and SuraID='" + suraID + "'";
		QuranDBHandler dbhandler = BravivexApplication.getQuranDB(this);
		Cursor cursor = dbhandler.getReadableDB().rawQuery(q, null);
		int total = 0;
		if (cursor.moveToFirst()) {
			 int col_index = cursor.getColumnIndex("total");
			if (col_index >=0)
				total = cursor.getInt(col_index);
		}
		cursor.close();
		return total;
	}
	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The base gets a trailing
	 * separator, so "/a/bc" does not count as inside "/a/b" and the base itself is never inside.
	 * An IOException while resolving returns false.
	 */
	private static boolean isInside(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return file.getCanonicalPath().startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Copies src to dst in 1024-byte chunks, creating or overwriting dst. read returns -1 at the
	 * end of the file, which ends the loop.
	 */
	public void copy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	
}
