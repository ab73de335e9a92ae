/*
 * Shows an order cart. When extras exist, onCreate builds an OrderProfile over the content view
 * with the user, venue and order ids, a read-only flag and a column width of a third of the
 * screen. The profile posts coded messages to activity_handleMessage. Codes 600 and 700 open a
 * MenuItemFragment to add or edit an item, and when the fragment replies with 601 or 701, its
 * quantity, menu id, take-away value and notes go to addMenuItem. Code 610 opens a dialog for the
 * charge rates, currency and no_decimal_pre, which are saved through update_setting.
 */
package com.ixremex.lib;

import com.bravivex.lib.BravivexApplication;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import org.json.JSONObject;

public class OrderActivity extends baseActivity
{
	private String venueid,userid;
	private OrderProfile orderprofile;
	private String nearby_svr="https://www.service.example/";
	/**
	 * Holds the view inflated by Setting, which the dialog listener reads back when Yes is
	 * pressed.
	 */
	private View Charges;
	/**
	 * Keeps the item view whose edit was opened under code 700, so the 701 reply updates that same
	 * view.
	 */
	private View active_ll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.myorder);
		nearby_svr = BravivexApplication.getHelper(this).get_nearby_svr();
		Bundle extras = getIntent().getExtras();
		actionBar.setSubtitle("Order cart");
		
		// Without extras no profile is built and userid, venueid and orderprofile stay unset.
		if(extras!=null)
		{
			userid=extras.getString("userid","");
			venueid=extras.getString("venueid","");
			orderprofile = new OrderProfile(this,findViewById(android.R.id.content),userid,nearby_svr);
			orderprofile.userid=userid;
			orderprofile.venueid=venueid;
			// A missing order id falls back to "DRAFT".
			orderprofile.orderid=extras.getString("orderid","DRAFT");
			orderprofile.view_only=extras.getBoolean("ORDER_READONLY",false);
			// Integer division, so a 1080-pixel-wide display gives a viewWidth of 360.
			int window_size=getWindowManager().getDefaultDisplay().getWidth();
			orderprofile.viewWidth=window_size/3;
			orderprofile.site="apps";
			orderprofile.profile_id=extras.getString("profile_id","");
			// An absent or empty profile_id is replaced by the user id.
			if(orderprofile.profile_id.length()==0)
				orderprofile.profile_id=userid;
			orderprofile.mHandler = mUpdateHandler;
			orderprofile.actionBar=actionBar;        
			orderprofile.firstLoad();
			View mView=findViewById(R.id.title_first_page);
		}
	}

	/**
	 * Converts each dp value to pixels with the display density, then truncates to int; for
	 * example, 8 dp at density 2.0 gives 16 px. Views whose layout params carry no margins are
	 * left unchanged.
	 */
	public void setMargins (View v, int l, int t, int r, int b) 
	{
		Resources rs = getResources();
	    float scale_l = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,l, rs.getDisplayMetrics());
	    float scale_t = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,t, rs.getDisplayMetrics());
	    float scale_r = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,r, rs.getDisplayMetrics());
	    float scale_b = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,b, rs.getDisplayMetrics());
	    if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
	      ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
	      p.setMargins((int) scale_l, (int) scale_t, (int) scale_r, (int) scale_b);
	      v.requestLayout();
	    }
	  }
	
	public void Setting()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Setting:");
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE); 
		// The fields are filled from the profile's current values, so pressing Yes without edits
		// writes the same values back.
		Charges = layoutInflater.inflate(R.layout.charges,null);
		((EditText)Charges.findViewById(R.id.id_service_charge)).setText(String.valueOf(orderprofile.service_charge_rate));
		((EditText)Charges.findViewById(R.id.id_govt_tax)).setText(String.valueOf(orderprofile.govt_tax_rate));
		((EditText)Charges.findViewById(R.id.id_currency)).setText(String.valueOf(orderprofile.currency));
		((CheckBox)Charges.findViewById(R.id.no_decimal_pre)).setChecked(orderprofile.no_decimal_pre);
		
		builder.setView(Charges);
		// This message replaces the earlier "Setting:", because the builder keeps only the last
		// message set.
		builder.setMessage("Select this?").setPositiveButton("Yes", dialogClickListener)
				.setNegativeButton("No", dialogClickListener).show();
	}
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// Only Yes copies the fields into the profile; No leaves it untouched.
			switch (which){
			case DialogInterface.BUTTON_POSITIVE:
				EditText et;
				et=(EditText)Charges.findViewById(R.id.id_service_charge);
				// A blank or non-numeric entry keeps the previous rate.
				try {
					orderprofile.service_charge_rate=Double.valueOf(et.getText().toString());
				} catch (NumberFormatException e) {}
				et=(EditText)Charges.findViewById(R.id.id_govt_tax);
				try {
					orderprofile.govt_tax_rate=Double.valueOf(et.getText().toString());
				} catch (NumberFormatException e) {}
				et=(EditText)Charges.findViewById(R.id.id_currency);
				// The currency is copied exactly as typed, including empty text.
				orderprofile.currency=et.getText().toString();
				
				CheckBox cb=(CheckBox)Charges.findViewById(R.id.no_decimal_pre);
				orderprofile.no_decimal_pre=cb.isChecked();

				// Runs after every field is copied, so the update sees the whole new set.
				orderprofile.update_setting();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				break;
			}
		}
	};
	
    @Override
    protected void activity_handleMessage(Message msg) 
    {
    	try
    	{
			// Code 600 opens the item picker only when changes are neither locked nor disabled,
			// and save_id tells the fragment to reply with 601.
			if (msg.what==600) 
			{
				if(!orderprofile.lock_change && !orderprofile.edit_disabled)
				{
					MenuItemFragment MenuItemFragment = new MenuItemFragment();
					MenuItemFragment.mContext = getApplicationContext();
					MenuItemFragment.mHandler=mUpdateHandler;
					MenuItemFragment.venueid=venueid;
					MenuItemFragment.bsimple=true;
					MenuItemFragment.save_id=601;
					MenuItemFragment.tableid=orderprofile.tableid;
					MenuItemFragment.userid=userid;
					MenuItemFragment.show(getSupportFragmentManager(),"MyDF");
				}else
				{
					orderprofile.showMsg("change locked!");
				}
				
			}else if (msg.what==601)
			{
				// Quantity defaults to 1 and the text fields to empty; this path passes no view to
				// addMenuItem, while 701 passes active_ll.
				Bundle data = msg.getData();
				orderprofile.tableid=data.getString("tableid");
				// Shows the header progress indicator before the item is added.
				orderprofile.TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
				orderprofile.addMenuItem(data.getDouble("quantity",1), data.getString("menuid",""), data.getString("take_away",""), data.getString("notes",""),null);
			}else if (msg.what==700) 
			{
				// Code 700 carries the tapped item view, whose tag holds the item's JSON; the
				// fragment is filled from it and told to reply with 701.
				active_ll=(View) msg.obj;
				JSONObject jso=(JSONObject) active_ll.getTag();
				MenuItemFragment itemdetail = new MenuItemFragment();
				itemdetail.mContext = getApplicationContext();
				itemdetail.userid=userid;
				itemdetail.jsonobj=jso;
				itemdetail.ll=active_ll;
				itemdetail.save_id=701;
				itemdetail.menuid=jso.optString("menuid");
				itemdetail.id_2=jso.optString("id");
				itemdetail.share=jso.optInt("share");
				itemdetail.menu_type=jso.optString("menu_category");
				itemdetail.sub_category=jso.optString("sub_category");
				itemdetail.active_status=jso.optString("menu_status");
				itemdetail.mHandler=mUpdateHandler;
				itemdetail.venueid=jso.optString("venueid");
				itemdetail.Menuname=jso.optString("name");
				itemdetail.menu_desc=jso.optString("menu_desc");
				itemdetail.tableid=orderprofile.tableid;
				itemdetail.bsimple=true;
				// Both values are parsed from text, so a missing or non-numeric value throws, the
				// catch below drops the message, and no fragment is shown.
				itemdetail.price_unit=Double.valueOf(jso.optString("price_unit"));
				itemdetail.def_quantity=Double.valueOf(jso.optString("def_quantity"));
				itemdetail.show(getSupportFragmentManager(), "MyDF");
			}else if (msg.what==701)
			{
				Bundle data = msg.getData();
				orderprofile.tableid=data.getString("tableid");
				orderprofile.TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
				orderprofile.addMenuItem(data.getDouble("quantity",1), data.getString("menuid",""), data.getString("take_away",""), data.getString("notes",""),active_ll);
			}else if(msg.what==610)
			{
    			Setting();
			}
    	}catch(Exception e)
    	{
    		
    	}
    }
	@Override
	public void onLocationChanged(Location location) 
	{
		mCurrentLocation = location;
		// The fix is stored either way, but updates stop and the profile is told only once the
		// user id is non-empty.
		if(mCurrentLocation!=null && userid.length()>0)
		{
			stopLocationUpdates();
			if(orderprofile!=null)
				orderprofile.LocationChanged(mCurrentLocation);
		}
	}
}
