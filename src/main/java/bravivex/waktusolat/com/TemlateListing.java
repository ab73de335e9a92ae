/*
 * Fetches one venue's templates from the server and shows each as a tappable card in a scrolling
 * list built on genericScroller. The constructor fixes a timestamp once, and getUrl sends it with
 * the venue, the user, mode, id_2 and the current location as request 118. onPreprocess copies the
 * reply's "id" into id_2, so the next request from getUrl carries it. InsertLayer inflates one
 * card per JSON item and stores the item in the view's tag. Taps read the item back from the tag
 * and either send it as message 100 or open the editor.
 */
package bravivex.waktusolat.com;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.androidquery.AQuery;
import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.genericScroller;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemlateListing extends genericScroller
{
	public String country_code = "";
	private View lview = null;
	private LinearLayout ll_linear = null; 
	public String site = "";

	private int ayear, amonth, aday, ahour, amin;
	private String adate;

	public String venueid = "";
	public boolean readony = false;

	public TemlateListing(Context amycontext, View view, String userid, String nearby_svr) 
	{
		super( amycontext, view, (MyScrollView) view.findViewById( R.id.fragment_scroll_id ), (LinearLayout) view.findViewById( R.id.big_frame ), userid, nearby_svr );
		// 118 is the only command getUrl turns into a URL.
		init_cmd = 118;
		
		// The clock is read once, at construction, so every request from this listing sends the
		// same date and time.
		Calendar c = Calendar.getInstance(); 
		ayear = c.get(Calendar.YEAR);
		amonth = c.get(Calendar.MONTH)+1;
		aday = c.get(Calendar.DAY_OF_MONTH);
		ahour = c.get(Calendar.HOUR_OF_DAY);
		amin = c.get(Calendar.MINUTE);

		String ss = String.valueOf(amonth);
		if ( ss.length()<2 )
			ss = "0" + ss;

		String dd = String.valueOf(aday);
		if ( dd.length()<2 )
			dd = "0" + dd;

		adate = String.valueOf(ayear) + "-" + ss + "-" + dd;
		// Seconds are always 0, and month, day, hour and minute are zero-padded, so 9:05 becomes
		// "09:05:00" after the date.
		adate = String.format("%02d-%02d-%02d %02d:%02d:%02d", ayear, amonth, aday, ahour, amin, 0);
	}


	/**
	 * venueid is checked for null first because the expression below calls length() on it. The
	 * first load waits until a location fix exists and a venue is set, and it runs only when no
	 * load is done or in progress.
	 */
	protected boolean firstload_cond() 
	{
		if ( venueid==null )
			return false;
			
		return (bfirst_loaded == false && bloading == false && (( mCurrentLocation != null ) & (venueid.length()>0) ) );
	}
	
	
	
	// must provide override
	protected String getUrl( final int ilist_type, View vview ) 
	{
		// Any list type other than 118 gets a null URL.
		switch ( ilist_type )
		{
		case 118:
			String Url = nearby_svr + site + "/sc_functions.php";
	
			// The query is stored in the inherited querystr field rather than returned. It reads
			// mCurrentLocation, which must be non-null here; firstload_cond checks this before the
			// first load.
			querystr = "function_id=" + String.valueOf(118) + 
					   "&date=" + adate +
					   "&userid=" + userid + 
					   "&venueid=" + venueid + 
					   "&mode=" + String.valueOf(mode) + 
					   "&id=" + String.valueOf(id_2) + 
					   "&lat=" + String.valueOf(mCurrentLocation.getLatitude()) + "&lng=" + String.valueOf(mCurrentLocation.getLongitude());				
			
			// Records which list type the pending request belongs to.
			list_type = ilist_type;		
			return Url;
		}
		
		return null;
	}

	public View InsertTitle()
	{	
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header is inflated without a parent and returned for the base class to place.
		View ll = inflater.inflate( R.layout.time_line, null);

		return ll;
	}

	protected void InsertItems(final int cmd, View vParent, JSONArray list_items, int last_index)
	{
		super.InsertItems(cmd, vParent, list_items, last_index);
	}


	protected View InsertLayer(final int ii, final JSONObject obj)
	{		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final View vg = inflater.inflate(R.layout.event_template, null);
		// The click listeners below get their item from this tag rather than from the captured
		// obj.
		vg.setTag(obj);

		AQuery aq = new AQuery(vg);
		
		if ( obj.has("backgnd_url") )
		{
			// The background loads only when the item has a "backgnd_url" key. It is cached in
			// memory and on disk, sampled to width 200 and keeps its aspect ratio.
			aq.id(R.id.backgnd_id).progress((ProgressBar)(null)).image(obj.optString("backgnd_url"), true, true, 200, 0, null, -1, AQuery.RATIO_PRESERVE);			
		}

		aq.id(R.id.entered_by).text("Entered by:" + obj.optString("nickname"));
		aq.id(R.id.template_name).text(obj.optString("name"));
		
		// isNull is true for a missing key or a JSON null. In that case the field is cleared and
		// hidden so it takes no space.
		if ( !obj.isNull("template_desc") )
			aq.id(R.id.template_details).text(obj.optString("template_desc"));
		else
		{
			aq.id(R.id.template_details).text("");
			vg.findViewById(R.id.template_details).setVisibility(View.GONE);
		}
		
		if ( !obj.isNull("category") )
			aq.id(R.id.template_category).text(obj.optString("category"));
		else
		{
			aq.id(R.id.template_category).text("");
			vg.findViewById(R.id.template_category).setVisibility(View.GONE);
		}
		
		
		// A long press always sends the item as message 100, whoever the user is.
		vg.setOnLongClickListener( new View.OnLongClickListener( ) 
		{
			@Override
			public boolean onLongClick( View v ) 
			{
				JSONObject obj = (JSONObject)v.getTag();;

				send_message( 100, null, obj );
				return true;
			}
		});    		    


		// For user "1" a tap opens the template editor with this item. For everyone else a tap
		// sends the item as message 100, as a long press does.
		if ( userid.equals("1") )
			vg.setOnClickListener( new View.OnClickListener( ) 
			{
				@Override
				public void onClick( View v ) 
				{
					JSONObject obj = (JSONObject)v.getTag();;

					Intent intent = new Intent(context, TemplateNewActivity.class);
					intent.putExtra("userid", userid);  
					intent.putExtra("venueid", venueid ); 
					// The whole item goes as a JSON string, and name, description and category
					// also go as separate extras.
					intent.putExtra("json", obj.toString() ); 
					intent.putExtra("venue_name", "" );  
					intent.putExtra("template_name", obj.optString("name") );  
					intent.putExtra("template_detail", obj.optString("template_desc") );  
					intent.putExtra("template_category", obj.optString("category") );

					context.startActivity(intent);
				}
			});    		    
		else
			vg.setOnClickListener( new View.OnClickListener( ) 
			{
				@Override
				public void onClick( View v ) 
				{
					JSONObject obj = (JSONObject)v.getTag();;

					send_message( 100, null, obj );
				}
			});    		    
		
		return vg;
	}


	protected boolean onPreprocess( final int cmd, final View vv, JSONObject jsonobj, boolean bbnew_search )
	{
		Log.d("SC", "onPreprocess cmd="+ String.valueOf(cmd));

		try 
		{
			// If "id" is present but is not an int, getInt throws and the catch below ignores it,
			// so id_2 keeps its old value.
			if ( jsonobj.has("id"))
			{
				id_2 = jsonobj.getInt("id");

				// In mode 0 or 1 a reply with an id always forces a new search. In any other mode
				// the caller's flag is returned as given, so mode 2 with false stays false.
				if ( mode == 0 )
				{
					if ( bbnew_search == false )
						bbnew_search = true;
				}

				if ( mode == 1 )
				{
					if ( bbnew_search == false )
						bbnew_search = true;
				}
			}
		} 
		catch ( JSONException e ){}

		Log.d("SC", "onPreprocess done cmd="+ String.valueOf(cmd));

		return bbnew_search;
	} 


	protected void onPostAction( final int cmd, final View vView, boolean bbnew_search  )
	{
		// Resets last_index and hides the header spinner before the base class does its own
		// post-processing.
		last_index = -1;
	    TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);

		super.onPostAction( cmd, vView, bbnew_search );
	}
	
	
	/**
	 * On the positive button the contact text is written into the item JSON. The JSON is reached
	 * through lview's tag, which holds the card view, and then that view's tag. Next the card's
	 * admin button turns green and server action 36 is started. If do_server_action returns false,
	 * only "process busy!" is shown. A JSONException from put is ignored.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
	{
	@Override
	public void onClick(DialogInterface dialog, int which) 
	    {
		if (which == DialogInterface.BUTTON_POSITIVE) 
		    {
			try 
				{
				EditText tv = (EditText) lview.findViewById( R.id.venue_contact );
	
				View vparent = (View)lview.getTag();
	    		JSONObject obj = (JSONObject)vparent.getTag();
	    		obj.put("venue_contact", tv.getText().toString() );
	    		
	    		Button bt = (Button) vparent.findViewById(R.id.admin_request);
	    		int col = Color.rgb(0,255,0);
	    		bt.setBackgroundColor(col);
	    		
				if ( do_server_action( 36, vparent, null ) == false )
				{
	        		showMsg("process busy!");
	        		return;
				}
				
				showMsg("Request to be administrator");
				} 
			catch (JSONException e) 
				{
				}
		    }
		}
	};	
}
