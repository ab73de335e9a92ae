/*
 * Shows a scrolling list of rows, one per date with a total amount, fetched from the server with
 * function 81. getUrl builds the query from the user, GMT offset, mode, the current tarikh and the
 * month/monthly flags. onPreprocess saves the tarikh returned by the server for the next request.
 * Tapping a row stores its tarikh in click_tarikh and sends message 300, or 301 in month mode, to
 * mHandler.
 */
package com.ixremex.lib;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.genericScroller;

import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyProfile extends genericScroller {
	
	public String tarikh = "";
	public boolean bmonthly = false;
	public String click_tarikh = "";
	public boolean bmonth = false;
	
	public DailyProfile(Context ctx, View rootView, String init_querystr, String dir) {
		super(ctx, rootView, ((MyScrollView)rootView.findViewById(R.id.fragment_scroll_id)), 
				(LinearLayout)rootView.findViewById(R.id.big_frame), init_querystr, dir);
        // 81 is the only function id handled by getUrl, onPreprocess and onPostAction.
        init_cmd  = 81; 
	}

	@Override
	protected View InsertLayer(int function_id, JSONObject o) {
		View result = null;
		try{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = (View)inflater.inflate(R.layout.daily_grid, null);
			// The row keeps its JSON as its tag, so the click handler can read back that row's
			// tarikh.
			layout.setTag(o);
			layout.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View button_view) {
					JSONObject o;
					try {
						o = (JSONObject)button_view.getTag();
						click_tarikh = o.getString("tarikh");
						if (mHandler != null)
						{
							Message m = new Message();
							// bmonth chooses the message: 301 in month mode, 300 otherwise.
							if (bmonth)
							{
								m.what = 301;
							}
							else
							{
								m.what = 300;
							}
							mHandler.sendMessage(m);
						}
					} catch (JSONException e) {
					}
				}
				
			});
			AQuery aq = new AQuery(layout);
			aq.id(R.id.tv_tarikh).text(o.optString("disp_tarikh"));
			// Two decimal places. optDouble gives NaN when the key is missing, which prints as
			// "NaN".
			aq.id(R.id.tv_total_amount).text(String.format("%.2f", o.optDouble("new_total_amount")));
			
			result = layout ;
		}
		catch (NullPointerException e)
		{
			
		}
		
		return result;
	}
	@Override
	protected void onPostAction(int function_id, View protolayer,
			boolean bsuccess) {
		if (function_id == 81)
		{
			if (TitleView != null)
			{
				TitleView.setVisibility(View.GONE);
			}
		}
		
	}
	@Override
	protected String getUrl(int function_id, View scrollViewContent) {
		String url = null;
		switch (function_id) {
		
		case 81:
		{
			TimeZone tz = TimeZone.getDefault();
			// Offset in hours at the current moment, including daylight saving. For example,
			// 28800000 ms gives 8.0, and half-hour zones give values such as 5.5.
			float gmt_off = (float)tz.getOffset(new Date().getTime())/3600000.0f;
			url = nearby_svr + "apps/sc_functions.php";
			querystr = "function_id=" + String.valueOf(function_id) +
			"&userid=" + userid +
			"&gmt_offset=" + String.valueOf(gmt_off) +
			"&mode=" + String.valueOf(mode)+
			"&tarikh=" + tarikh;
			if (bmonth)
			{
				querystr += "&month=1";
			}
			else
			{
				querystr += "&month=0";
			}
			if (bmonthly)
			{
				querystr+="&monthly=1";
			}
			else
			{
				querystr+="&monthly=0";
			}
			break;
		}
		}
		return url;
	}
	@Override
	protected boolean onPreprocess(int function_id, View protolayer, JSONObject new_result, boolean isjsonresult) {
		switch (function_id)
    	{
	    	case 81:
	    	{
	    		// The stored tarikh is replaced only when the response contains one.
	    		if (new_result.has("tarikh"))
				{
					tarikh = new_result.optString("tarikh");
				}
	    		break;
	    	}
    	}
		return isjsonresult;
	}

}
