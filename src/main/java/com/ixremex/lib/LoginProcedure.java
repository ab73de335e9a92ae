/*
 * Wraps a set of account requests (password login, email verification, account recovery, creating
 * an account tied to a Facebook id, and uploading a Facebook profile picture) on top of the
 * coreAsync request machinery. Each public method fills the inherited querystr from its arguments
 * and the public fields, then starts a request with a numeric action id. getUrl, onPostAction and
 * InsertItems switch on that same id. Actions 44, 45, 145 and 46 post to the site's
 * sc_functions.php, and each response row is forwarded by send_message under the same id. Action
 * 47 instead saves the picture to a local PNG, then hands that file to UploadService in
 * onPostAction.
 */
package com.ixremex.lib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.coreAsync;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginProcedure extends coreAsync
{
	/**
	 * Callers set these fields before calling the request methods: fb_id goes into query strings,
	 * while fbid only builds the Graph picture URL in getUrl. email_addr is kept by
	 * verify_identity and recover_identity, so a later create_fb_identity sends the same address.
	 */
	public String fb_id = "", fbid = "", venueid = "", Name = "", email_addr = "", user_id = "";
	public File file = null;
	protected String nearby_svr;
	private String site;

	public LoginProcedure(Context ctx, String svr, String site)
	{
		super(ctx, true);
		nearby_svr = svr;
		this.site = site;
	}
	
	/**
	 * UTF-8 is a charset every Java runtime must support, so the empty catch never runs and
	 * querystr is always set before execute.
	 */
	public void validate_identity(String username, String password)
	{
		try
		{
			querystr = "user_name=" + URLEncoder.encode(username, "UTF-8") + "&pass_word=" + URLEncoder.encode(password, "UTF-8") + "&venueid=" + venueid;
			execute(44, null);
		}
		catch (UnsupportedEncodingException e)
		{
		}
	}
	
	/**
	 * Stores the email so that create_fb_identity can reuse it without being passed it again.
	 */
	public void verify_identity(String email)
	{
		email_addr = email;
		try
		{
			querystr = "fb_id=" + fb_id + "&email=" + URLEncoder.encode(email_addr, "UTF-8") + "&venueid=" + venueid;
			execute(45, null);
		}
		catch (UnsupportedEncodingException e)
		{
		}
	}

	/**
	 * Builds the same query as verify_identity; only action id 145 differs, which selects its own
	 * case in InsertItems.
	 */
	public void recover_identity(String email)
	{
		email_addr = email;
		try
		{
			querystr = "fb_id=" + fb_id + "&email=" + URLEncoder.encode(email_addr, "UTF-8") + "&venueid=" + venueid;
			execute(145, null);
		}
		catch (UnsupportedEncodingException e)
		{
		}
	}

	/**
	 * Depends on Name, fb_id and email_addr being set beforehand; an unset email_addr is sent as
	 * an empty email value.
	 */
	public void create_fb_identity(String username)
	{
		try
		{
			username = URLEncoder.encode(username, "UTF-8");
			String name = URLEncoder.encode(Name, "UTF-8");
			querystr = "fb_id=" + fb_id + "&name=" + name + "&user_name=" + username + "&venueid=" + venueid + "&email=" + URLEncoder.encode(email_addr, "UTF-8");
			execute(46, null);
		}
		catch (UnsupportedEncodingException e)
		{
		}
	}

	/**
	 * user_id is stored here because onPostAction builds the upload query from it after the
	 * picture has been saved.
	 */
	public void upload_profile_img(String userid)
	{
		user_id = userid;
		do_server_action(47, null, null);
	}
	
	@Override
	protected String getUrl(int action_id, View v)
	{
		// Every action except 47 uses this one endpoint; the server tells the actions apart by the
		// query each method built.
		String url = nearby_svr + site + "/sc_functions.php";
		switch(action_id)
		{
			case 47 :
				// download the Facebook picture into a local file; the upload follows in onPostAction
				String filename = System.currentTimeMillis() + ".png";
				try
				{
					String facebookUrl = "https://graph.facebook.com/" + fbid + "/picture?type=large";
					Log.d("CAFE", facebookUrl);
					URL fburl = new URL(facebookUrl);
					HttpURLConnection conn = (HttpURLConnection) fburl.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					Bitmap fb_pic = BitmapFactory.decodeStream(is);
					try
					{
						// GET IMAGE PATHS
						File dir = BravivexApplication.get_external_path();
						// file is assigned before writing; onPostAction checks that it exists
						// before uploading.
						file = new File(dir, filename);
						try
						{
							FileOutputStream fOut;
							Log.d("d", "saving...1");
							Log.d("d", "saving...2");
							// LET'S SAVE THE IMAGE
							fOut = new FileOutputStream(file);
							// PNG is lossless, so Android ignores the quality value 80 for this
							// format.
							fb_pic.compress(Bitmap.CompressFormat.PNG, 80, fOut);
						}
						catch (FileNotFoundException e)
						{
							e.printStackTrace();
						}
		
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				catch (IOException e)
				{
				}
				// Returns null rather than a server URL, because this action's work is the local
				// download above and the upload started in onPostAction.
				return null;
			case 46 :
			case 45 :
			case 44 :
			case 145 :
			default :
				break;
		}
		return url;
	}
	
	@Override
	protected void onPostAction(int action_id, View v, boolean a)
	{
		switch(action_id)
		{
			case 47 : // upload profile img
					// If the download or save failed, no file exists and nothing is uploaded or
					// reported.
					if(file != null && file.exists())
					{
						showMsg("Uploading profile image...wait!");
						String svr_url = site + "/sc_functions.php?";
						int function_id = 7;
						// The upload query carries the user_id stored by upload_profile_img.
						String upload_query = "function_id=" + String.valueOf(function_id) + "&userid=" + user_id;
						
						Intent uploadIntent = new Intent(context, UploadService.class);
						uploadIntent.putExtra("querystr", upload_query);
						uploadIntent.putExtra("svr_url", svr_url);
						uploadIntent.putExtra("id", 100);
						uploadIntent.putExtra("delete", true);
						uploadIntent.putExtra("title", "Profile Image...");
						// UploadService gets all of its inputs as extras, including the absolute
						// path of the saved PNG.
						uploadIntent.putExtra("filename", file.getAbsolutePath());
						Log.d("d", "saving...3.1");
						context.startService(uploadIntent);
						// startService returns at once, so this message reports that the upload
						// was started, not that it finished.
						send_message(47, null, null);
					}
					break;
			default : break;
		}
	}
	
	@Override
	protected void InsertItems(int action_id, View v, JSONArray jsonArray, int i)
	{
		// Row i of the reply is forwarded unchanged under the action id that requested it; a row
		// that is not a JSON object is dropped without notice.
		switch(action_id)
		{
			case 44 :	// validate
	            try
	            {
					JSONObject jso = jsonArray.getJSONObject(i);
					send_message(44, null, jso);
	            }
	            catch (JSONException e)
	            {
	            }
				break;
			case 45 :	// verify identity
	            try
	            {
					JSONObject jso = jsonArray.getJSONObject(i);
					send_message(45, null, jso);
	            }
	            catch (JSONException e)
	            {
	            }
				break;
			case 145 :	// recover identity
	            try
	            {
					JSONObject jso = jsonArray.getJSONObject(i);
					send_message(145, null, jso);
	            }
	            catch (JSONException e) {
	            }
				break;
			case 46 :	// create fb identity
	            try
	            {
					JSONObject jso = jsonArray.getJSONObject(i);
					send_message(46, null, jso);
	            }
	            catch (JSONException e) {
	            }
				break;
			default : break;
		}
	}
}
