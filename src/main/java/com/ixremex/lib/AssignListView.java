/*
 * A scrolling list of specialists for one venue, built on genericScroller. getUrl picks the URL
 * per command: 171 loads the list, 174 adds or removes a doctor. InsertItems handles each returned
 * JSON object. For the list and for adds it inflates a row through insertSpecialistLayer; for
 * removes it drops the row held in lview. action_type and lview keep the values of the most recent
 * add or remove, and the response handling reads them.
 */
package com.ixremex.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.genericScroller;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignListView extends genericScroller {
	
	public static String APP_ID = "mymasjid";
	public String country_code = "";
	private View lview = null;
	private JSONArray json = null;
	public String profile_id = "";
	public String site = "";
	public String venueid = "";
	private String tag = "assignListView";
	protected int action_type = 0;
	
	public AssignListView(Context mContext, View pageView,String muserid,String msvr) {
		super(mContext, pageView, (MyScrollView)pageView.findViewById(R.id.fragment_scroll_id), (LinearLayout)pageView.findViewById(R.id.big_frame),muserid,msvr);
		bot_scroll = false;
		top_scroll = false;
		list_type = 0;
	}

	/**
	 * type is 1 to add and 0 to remove. querystr is built here because case 174 in getUrl only
	 * sets the URL. For example, type 0 with docid "d7" ends the query with "&type=0&docid=d7".
	 * lview is handed to do_svr_action so that a removal can find its row.
	 */
	void add_remove_doctor(String docid,int type)
	{
		action_type = type;//1-add or 0-remove
    	querystr = "function_id="+String.valueOf(174)+"&profile_id="+profile_id+"&venueid="+venueid+"&type="+type+"&docid="+docid;
    	do_svr_action(174, lview, null, true);
    }
	
	@Override
	protected String getUrl(int cmd,View mview)
	{
		String url = null;
		switch(cmd)
	  	{
	  	// profile_id is sent as userid, together with the current mode and id_2. list_type records
	  	// that the list command ran.
	  	case 171:
			url = nearby_svr + site + "/sc_functions.php";
			querystr = "function_id="+String.valueOf(cmd)+"&userid="+profile_id+"&venueid="+venueid+"&mode="+String.valueOf(mode)+"&id="+String.valueOf(id_2);
			querystr += "&country_code="+country_code;
			list_type = cmd;
			break;
		// This path is fixed to "apps" whatever site holds, and it keeps the querystr set by
		// add_remove_doctor.
		case 174:
			url = nearby_svr+"apps/sc_functions.php";
			break;
	  	}
		// For any other cmd, url stays null and null is returned.
		Log.d(tag,url+"?"+querystr);
		return url;
	}
	
	/**
	 * Tags chain the data: the row holds its JSON and the remove button holds the row. The click
	 * handler recovers both from the view passed to it.
	 */
	void insertSpecialistLayer(JSONObject jso){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);          	  
		final View row=inflater.inflate(R.layout.specialist_layout,null);	
		AQuery aq = new AQuery(row);
		row.setTag(jso);
		
		Button btnRemove = (Button)row.findViewById(R.id.remove_id);
		btnRemove.setTag(row);
		btnRemove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// lview is set when the button is clicked, before the user confirms, so it names
				// the row that InsertItems removes after the reply.
				lview = (View)v.getTag();
				JSONObject jso = (JSONObject)lview.getTag();
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
				alertDialogBuilder.setTitle("Remove?");
				alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						JSONObject jso = (JSONObject)lview.getTag();
						add_remove_doctor(jso.optString("docid"),0);
					}
				});
				alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				alertDialogBuilder.show();
			}
		});
		//load specialist profile picture
    	String doclink = jso.optString("doclink");
    	// Crops the downloaded picture to a circle before it is shown.
    	BitmapAjaxCallback cb2 = new BitmapAjaxCallback() {
            @Override
            public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {           	
                iv.setImageBitmap(GLClockDesign.getCirclularBitmap(bm));               
            }
        };
        cb2.url(doclink).animation(-1).ratio(1);
        aq.id(R.id.doc_profile_img).image(cb2);
        
        String docname = jso.optString("title")+" "+jso.optString("name");
		aq.id(R.id.doctor_name).text(docname);
		
		String spec = jso.optString("subclinic");
		aq.id(R.id.doctor_clinic).text(spec);
		
		// In mode 2 with more than two children, the row goes before the last child. With 3
		// children it is inserted at index 2. Otherwise it is appended.
		if(mode==2)
		{
			if(rl.getChildCount()>2) rl.addView(row, rl.getChildCount()-1);
			else rl.addView(row,rl.getChildCount());
		}
		else
			rl.addView(row,rl.getChildCount());
	}
	
	@Override
	protected void InsertItems(int cmd,View mView,JSONArray my_array,int i)
	{
		try {
			switch(cmd)
			{
			case 171:
				insertSpecialistLayer(my_array.getJSONObject(i));
				break;
			case 174:
				// On remove, mView is the lview passed in add_remove_doctor. On add, the returned
				// object at i becomes a new row.
				if(action_type==0) rl.removeView(mView);
				else if ( action_type==1) insertSpecialistLayer(my_array.getJSONObject(i));
				break;
			}
		} catch (JSONException e) {
		}
	}
	
	@Override
	protected void onPostAction(int cmd,View mView,boolean ok)
	{
		// Only commands 169, 170 and 171 hide TitleView; 174 leaves it as it is.
		switch(cmd)
		{
		case 169:
		case 170:
		case 171:
			if(TitleView!=null)TitleView.setVisibility(View.GONE);
			break;
		}
	}
}
