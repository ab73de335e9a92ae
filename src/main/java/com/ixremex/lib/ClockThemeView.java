/*
 * Shows a scrolling list of clock themes, one row per entry. In theme mode the rows come from
 * server command 160. In design mode they come from locally saved meta_data rows, and both paths
 * build rows through InsertLayer. Each row keeps its JSON as its tag, so update_view,
 * start_update_view and update_view_stop can find a row by its "filename" and swap its progress
 * bar and download button. The shared downloading flag blocks a second download click until
 * update_view_stop clears it. save_signage_clock_theme builds the query for command 164, and
 * onPostAction then reports the result through send_message with the saved cmd_id.
 */
package com.ixremex.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.OBase64;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.baseScroller;

import de.ailis.pherialize.MixedArray;
import de.ailis.pherialize.Pherialize;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the baseScroller hooks that supply the request URL (getUrl), check the reply
 * (onPreprocess), build each row (InsertLayer) and finish the request (onPostAction).
 */
public class ClockThemeView extends baseScroller {
	protected String site="apps"; 
	public boolean started=true;	
	public String venueid="";	
	/**
	 * Paging value. onPreprocess sets it from each command-160 reply's "id", getUrl sends it as
	 * "idd", and both mode buttons reset it to 0.
	 */
	private int id_2=0;	
	/**
	 * Set true when a download starts or a row shows progress, and set false only in
	 * update_view_stop. While it is true, download clicks only show a message.
	 */
	public boolean downloading=false;
	public View ThemeTypeView=null;
	
	public boolean design_mode=false;
	/**
	 * Holds the unencoded value last passed to save_signage_clock_theme.
	 */
	public String meta_value="";	
	/**
	 * Id of the last save request, returned through send_message when command 164 finishes.
	 */
	protected int cmd_id=0; 
	protected String nearby_svr;
	public ClockThemeView(Context context, View view,	 
		String code_id,
		String nearby_svr) {
	    super(context, view,
	    	(MyScrollView) view.findViewById(R.id.fragment_scroll_id),
			(LinearLayout) view.findViewById(R.id.big_frame),
			code_id, "id", true, true,	true);
	    hide_title=false;
		top_scroll=false;
		this.nearby_svr=nearby_svr;
				
		// Starts in theme mode, which matches the themes button's own reset.
		init_cmd=160;
		mOpenHelper=BravivexApplication.getHelper(context);	
    }
	@Override
	public View InsertTitle()
	{
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The loading layout serves as the title, with its layoutday row widened to match the
		// parent.
		View view=inflater.inflate(com.bravivex.lib.R.layout.loading, null);
		((LinearLayout)view.findViewById(com.bravivex.lib.R.id.layoutday)).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		LinearLayout layout=(LinearLayout)view.findViewById(R.id.event_list_buttons0);
		ThemeTypeView=inflater.inflate(R.layout.theme_selection, null);
		// Clears the list, restarts paging at id_2 0, switches both list settings to 160, moves
		// the highlight to this button and fetches the first page.
		ThemeTypeView.findViewById(R.id.id_themes).setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {	
				Clear();
				id_2=0;
				design_mode=false;
				init_cmd=160;
				list_type=160;
				ThemeTypeView.findViewById(R.id.id_design_theme).setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
				ThemeTypeView.findViewById(R.id.id_themes).setBackgroundResource(com.bravivex.lib.R.color.green);		
				do_server_action(160, null, null);
			}
		});
		// The design button is hidden, but its listener is still attached and works if the view is
		// made visible.
		ThemeTypeView.findViewById(R.id.id_design_theme).setVisibility(View.GONE);
		ThemeTypeView.findViewById(R.id.id_design_theme)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Ignored while a server load runs, so local rows don't mix with an
						// incoming page.
						if(!bloading){
							Clear();
							id_2=0;
							design_mode=true;
							init_cmd=0;
							list_type=0;
							ThemeTypeView.findViewById(R.id.id_design_theme).setBackgroundResource(com.bravivex.lib.R.color.green);
							ThemeTypeView.findViewById(R.id.id_themes).setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
							// Reads the locally saved themes in id order. Each row becomes a JSON
							// object shaped like a server entry.
							String query="Select * from meta_data where meta_id='local_clock_theme' order by id";
							Cursor cursor = mOpenHelper.getReadableDB().rawQuery(query, null);
							if (cursor.moveToFirst()) {
								do 
								{
									int idStr;
									idStr=cursor.getColumnIndex("meta_key");
									if(idStr>=0){
										String meta_key=cursor.getString(idStr);
										JSONObject subobj=new JSONObject();
										String meta_value="{}";
										idStr=cursor.getColumnIndex("meta_value");
										if(idStr>=0)
											meta_value=cursor.getString(idStr);
										 try {
											 idStr=cursor.getColumnIndex("id");
											 // The id falls back to "0" when the column is absent.
											 subobj.put("id",idStr>=0?cursor.getString(idStr):"0");
											 subobj.put("meta_id", "local_clock_theme");
											 subobj.put("meta_key", meta_key);
											 subobj.put("meta_value", meta_value);	

												// Each row is built through the case-160 branch of
												// InsertLayer, which returns null for any other id.
												View vv=InsertLayer(160,subobj);
												if(vv!=null)
												{
													// When BottomView is set and the list is not empty,
													// each row goes before the last child, so that child
													// stays at the end.
													if(BottomView!=null)
														if(rl.getChildCount()>0)
															rl.addView(vv,rl.getChildCount()-1);
														else
															rl.addView(vv,rl.getChildCount());
													else
														rl.addView(vv,rl.getChildCount());
												}	
										 }catch(JSONException e){}
									}
								}while (cursor.moveToNext());
							}
							// No server call ends this local load, so the header spinner is hidden
							// here.
							TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
						}
					}
				});
		layout.addView(ThemeTypeView);
		return view;
	}
	@Override
	protected boolean firstload_cond()
	{
		// Makes the title visible on every check. Returns true only when nothing is loaded or
		// loading yet and userid is known.
		if(TitleView!=null)
		    TitleView.setVisibility(View.VISIBLE);
		return !bfirst_loaded&&!bloading&&userid!=null;
	}
	
	@Override
	protected void onReachTop(int id)
	{
		// Re-derives list_type from design_mode, so scrolling keeps the current mode's list type.
		if(!design_mode)
			list_type=160;
		else
			list_type=0;
	}
	@Override
	protected void onReachBottom(int id)
	{
		if(!design_mode)
			list_type=160;
		else
			list_type=0;
		// Picks mode 0 while no page id has been received yet, and mode 2 after one has.
		if(id_2==0)
			mode=0;
		else
			mode=2;
	}
	@Override
	protected void onPostAction(int id,View v,boolean bsuccess){
		switch(id){
		case 160:
		    // Hides the header spinner after a theme reply, whatever bsuccess is.
		    if(TitleView!=null)
		    	TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
		break;

		case 164:{
			// Passes the command id and the cmd_id saved by save_signage_clock_theme to
			// send_message.
			send_message(id,1,cmd_id, null);
		}
		break;
			
		}
	}
	@Override
	protected boolean onPreprocess(int id,View v,JSONObject obj, boolean bSuccess){
		switch(id){
		case 160:{	
			try {
				// The id is recorded before bSuccess is checked, so a failed reply still advances
				// paging and returns true. For example, {"id":42} with bSuccess false sets id_2 to
				// 42 and returns true. If "id" is missing, getInt throws and the method returns
				// bSuccess.
				id_2=obj.getInt("id");
				if(!bSuccess)
					return true;
			}catch(JSONException e) {}	
		}
		}
		return bSuccess;
	}
	@Override
	protected String getUrl(int id,View v){
		String url=null;
		switch(id){
		case 160:{
			// Command 160 builds its own querystr. For example, userid "u7" and id_2 42 give
			// "id=160&userid=u7&idd=42".
			url=nearby_svr+"actif_functions.php";
			querystr="id="+String.valueOf(160)+"&userid="+userid+"&idd="+id_2;
			Log.d("gettheme",url+querystr);
			return url;
		}
		case 164:{
			// Command 164 relies on the querystr set in save_signage_clock_theme, so that method
			// must run first.
			return nearby_svr+site+"/"+"sc_functions.php";
		}
		}
		return url;					
	}
	/**
	 * Clears downloading and restores the download button on the first row whose tag has this
	 * filename. Rows without a tag are skipped.
	 */
	public void update_view_stop(String filename)
	{
		downloading=false;
		for(int i=0;i<rl.getChildCount();i++){
			View vv=rl.getChildAt(i);
			JSONObject obj=(JSONObject)vv.getTag();
			if(obj!=null&&obj.optString("filename").equals(filename))
			{
				vv.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
				vv.findViewById(R.id.download_button).setVisibility(View.VISIBLE);
				return;
			}
		}
	}
	/**
	 * Sets downloading and shows progress on the first matching row, the same steps as
	 * start_update_view.
	 */
	public void update_view(String filename)
	{
		downloading=true;
		for(int i=0;i<rl.getChildCount();i++){
			View vv=rl.getChildAt(i);
			JSONObject obj=(JSONObject)vv.getTag();
			if(obj!=null&&obj.optString("filename").equals(filename))
			{
				vv.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
				vv.findViewById(R.id.download_button).setVisibility(View.GONE);
				return;
			}
		}
	}
	public void start_update_view(String filename)
	{
		downloading=true;
		for(int i=0;i<rl.getChildCount();i++){
			View vv=rl.getChildAt(i);
			JSONObject obj=(JSONObject)vv.getTag();
			if(obj!=null&&obj.optString("filename").equals(filename))
			{
				vv.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
				vv.findViewById(R.id.download_button).setVisibility(View.GONE);
				return;
			}
		}
	}
	
	public DatabaseHandler mOpenHelper;
	/**
	 * Compares canonical paths, so a name such as "../x" that resolves outside clock_theme returns
	 * false. For example, "a.png" resolves to base/clock_theme/a.png, which starts with the base
	 * plus the separator, so it returns true. Null, an empty name (which resolves to the base
	 * itself) and I/O errors all return false.
	 */
	private static boolean inThemeFolder(File cacheDirectory, String filename) {
		if (filename == null)
			return false;
		try {
			String base = new File(cacheDirectory, "clock_theme").getCanonicalPath();
			String path = new File(cacheDirectory, "clock_theme/" + filename).getCanonicalPath();
			return path.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	public void save_signage_clock_theme(String venueid,int id,String metavalue){
		try{
		cmd_id=id;
		// meta_value is Base64-encoded before being appended to the query, which keeps its raw
		// characters out of the form string; on one line, as a line break cannot go in a URL. The
		// Base64 text is then URL-encoded, so the server does not read its '+' as a space.
		byte []b=OBase64.encode(metavalue.getBytes("UTF-8"),OBase64.NO_WRAP);
		// For example, venueid "v1" and id 3 give "function_id=164&userid=…&cmd_id=3&venueid=v1"
		// before meta_value is appended.
		querystr="function_id="+String.valueOf(164)+"&userid="+userid+"&cmd_id="+id+"&venueid="+venueid;
		String str;			
		str=new String(b,"UTF-8");	
		querystr=querystr+"&meta_value="+URLEncoder.encode(str,"UTF-8");
		meta_value=metavalue;
		// A false return from do_server_action is reported as busy. Otherwise a wait message is
		// shown until onPostAction runs.
		if(!do_server_action(164,null,null))
			showMsg("process busy!");
		else
		    showMsg("Wait...");
		}catch(UnsupportedEncodingException  e){}	
	}
	
	@Override
	public View InsertLayer(int id,final JSONObject jsonObj)
	{
		switch(id){
		case 160:{
			Log.d("gettheme","insert layer");
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vl;
			// Entries with "downloads" are server themes with download count and submitter. All
			// others use the design layout, which has a delete button.
			if(jsonObj.has("downloads"))
				vl=inflater.inflate(R.layout.clock_theme_item, null);
			else
				vl=inflater.inflate(R.layout.clock_theme_design, null);
			// The tag lets the update_view methods match this row by filename.
			vl.setTag(jsonObj);
			vl.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
			AQuery aq=new AQuery(vl);
			if(jsonObj.has("downloads"))
			{
				aq.id(R.id.downloads).text(jsonObj.optString("downloads"));
				aq.id(R.id.submittedby).text("Submitted by:"+jsonObj.optString("nickname"));			
				aq.id(R.id.profile_img).image(jsonObj.optString("profile_url"),true,true,800,0,null,-1,Float.MAX_VALUE);
			}else
			{
				// The delete button carries its row, so the dialog can remove the right view and
				// database row.
				vl.findViewById(R.id.theme_delete).setTag(vl);
				vl.findViewById(R.id.theme_delete).setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(final View vlll) {
						// the delete button carries its item view as tag
						final View item=(View)vlll.getTag();
						new AlertDialog.Builder(context)
					    .setTitle("Are you sure?")
					    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
							{
					        public void onClick(DialogInterface dialog, int whichButton) 
					         {
					        	// Only a confirmed tap removes the view and deletes the meta_data
					        	// row with the tagged id.
					        	rl.removeView(item);
								JSONObject tj=(JSONObject)item.getTag();
					        	mOpenHelper.getWritableDB().execSQL("Delete from meta_data where id=?", new Object[]{tj.optString("id")});
					         }
					    }).show();
					}
				});
			}
			if(!jsonObj.optString("meta_value").isEmpty())
			{
				Log.d("meta_value",jsonObj.optString("meta_value"));
				// meta_value is PHP-serialized. The preview image comes from icon_url if that key
				// exists, else from "file", else from "filename". Local names load only if they
				// stay inside clock_theme.
				MixedArray dict = Pherialize.unserialize(jsonObj.optString("meta_value")).toArray();
	    		if(dict!=null)
				{
					if(dict.containsKey("icon_url"))
					{	
						if(dict.get("icon_url")!=null)
						{
							Log.d("d",dict.getString("icon_url"));
							aq.id(R.id.imageviewid).progress(R.id.pbHeaderProgress).image(dict.getString("icon_url"),true,true,800,0,null,-1,Float.MAX_VALUE);
						}
					}
					else if(dict.containsKey("file"))
					{
						File cacheDirectory = BravivexApplication.get_external_path();
						String filename=dict.getString("file");
						if(inThemeFolder(cacheDirectory, filename))
						{
							File  finale = new File(cacheDirectory, "clock_theme/"+filename);
							aq.id(R.id.imageviewid).progress(R.id.pbHeaderProgress).image(finale.getAbsolutePath(),true,true,800,0,null,-1,Float.MAX_VALUE);
						}
					}
					else
					{
					    File cacheDirectory = BravivexApplication.get_external_path();
						String filename=dict.getString("filename");
						if(inThemeFolder(cacheDirectory, filename))
						{
							File  finale = new File(cacheDirectory, "clock_theme/"+filename);
						    aq.id(R.id.imageviewid).progress(R.id.pbHeaderProgress).image(finale.getAbsolutePath(),true,true,800,0,null,-1,Float.MAX_VALUE);
						}
					}
					try{
					// Copies the filename into the row's JSON, which the update_view methods match
					// on.
					jsonObj.put("filename", dict.getString("filename"));
					}catch(JSONException e) {}
				}
	    		ImageView dbutton=(ImageView)vl.findViewById(R.id.download_button);
				vl.setTag(jsonObj);
				dbutton.setTag(vl);
	    		dbutton.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {	
						// With a "url" the click starts a download service. Without one, it saves
						// the theme locally at once.
						if(!downloading)
						{
						    View vl=(View)v.getTag();
						    JSONObject tj=(JSONObject)vl.getTag();
						    if(!tj.optString("meta_value").isEmpty())
							{
								MixedArray dict = Pherialize.unserialize(jsonObj.optString("meta_value")).toArray();
					    		if(dict!=null)
								{
					    			if(dict.containsKey("url"))
									{
					    				// Refuses to download when the filename would leave the
					    				// clock_theme folder.
					    				if(!inThemeFolder(BravivexApplication.get_external_path(), dict.getString("filename")))
					    					return;
					    				downloading=true;
					    				Intent intent;
					    				// From Android O on, a service started from the background
					    				// must use startForegroundService.
					    				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
					    					intent = new Intent(context, DownloadQuran.class);
										else
											intent = new Intent(context, DownloadQuranLollipop.class);
										intent.putExtra("download_type", 1);
										intent.putExtra("userid",userid);
										intent.putExtra("id",tj.optInt("id"));
										intent.putExtra("filename",dict.getString("filename"));
										intent.putExtra("meta_value",tj.optString("meta_value"));
										intent.putExtra("url_link",dict.getString("url"));
										intent.putExtra("venueid_design",venueid);
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
											context.startForegroundService(intent);
										else
											context.startService(intent);
										// The row switches to its spinner now. update_view_stop
										// swaps it back when the download ends.
										vl.findViewById(R.id.download_button).setVisibility(View.GONE);
										vl.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
					    			}
									else
									{
										// Stores the serialized theme as clock_theme/theme_data,
										// then sends message 801.
										mOpenHelper.save_meta_data("clock_theme","theme_data",jsonObj.optString("meta_value"));
										showMsg("Done!");
										send_message(801,0, null);
									}

								}
							}
					    }else
					    {
					    	showMsg("Downloading in progress...");	
					    }
					}
				});
			}
			return vl;
		}
		}
		// Ids other than 160 build no row.
		return null;
	}

}
