/*
 * Shows one row per doctor for tomorrow's date at one venue and lets the user change that venue's
 * SMS reminder settings on the server. onCreate builds tomorrow's verify_date, creates a ChkServer
 * and sends cmd 2006; each cmd 2006 reply that reaches activity_handleMessage adds one row through
 * insertSpecialistLayer. Every row keeps its reply JSONObject as the view tag, and the row's
 * click, long-click and switch listeners read and update that same object. Switches and dialogs
 * send commands 2007, 2010, 2011 and 2020 through chkServer.svr_action with venueid. A long click
 * sends cmd 2009, and the reply updates the verify switch, coordinated with that switch's listener
 * through from_reply and previous_set.
 */
package com.ixremex.lib;

import com.bravivex.lib.BravivexApplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bravivex.lib.ChkServer;
import com.bravivex.lib.GLClockDesign;

import de.ailis.pherialize.MixedArray;

import java.util.Calendar;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSNotifyListActivity extends baseActivity {
	
    /**
     * onCreate overwrites both defaults with the helper's server before chkServer is built from
     * nearby_svr.
     */
    private String nearby_svr = "https://www.clinicapp.example/";
	private String nearby_svr2 = "https://www.clinicapp.example/";
	ChkServer chkServer;
	
	LinearLayout rl;
	/**
	 * userid and venueid come from the launching intent; verify_date is tomorrow as yyyy-MM-dd and
	 * goes with every date-scoped command and to the summary screen.
	 */
	private String userid="",venueid="",verify_date="";
	private boolean auto_change=false;
	/**
	 * True only while a cmd 2009 reply is checking a verify_status switch, so that switch's
	 * listener skips its confirmation dialog.
	 */
	private boolean from_reply=false;
	/**
	 * Time in milliseconds of the last confirmed verify; it stays 0 until then, so the reply
	 * handler's 10 second window cannot hold before the first confirmation.
	 */
	private long previous_set=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both servers are the one the settings name.
		nearby_svr = nearby_svr2 = BravivexApplication.getHelper(this).get_nearby_svr();
		setContentView(R.layout.sms_notify_activity);
		disable_ads();
		
    	Bundle extras = getIntent().getExtras();
    	// Without extras both userid and venueid stay empty; the resource venueid is used only
    	// when extras exist but lack that key.
    	if(extras != null)  
    	{
    		Random rand = new Random();
    		if(rand.nextInt(2)==1)
    		{
    			nearby_svr=nearby_svr2;
    		}
    		userid = extras.getString("userid","");
    		venueid = extras.getString("venueid",getResources().getString(R.string.venueid));
    	}

		Switch whole_release_status = (Switch) findViewById(R.id.whole_release_status);
		// Sends cmd 2010 with appt_sms_reminder 1 or 0. A cmd 1001 reply that calls setChecked
		// with a changed state also runs this listener and sends that value back. chkServer is
		// assigned further down in onCreate, so this must not fire before then.
		whole_release_status.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			  @Override
			  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				  if(isChecked)
				  {
					  
						MixedArray mixedArray = new MixedArray();
						mixedArray.put("cmd",2010);
						mixedArray.put("appt_sms_reminder","1");
						chkServer.svr_action(mixedArray,venueid);
				  }
				  else
				  {
						MixedArray mixedArray = new MixedArray();
						mixedArray.put("cmd",2010);
						mixedArray.put("appt_sms_reminder","0");
						chkServer.svr_action(mixedArray,venueid);				  
				  }
			  }
			});
		
		
    	rl = (LinearLayout) findViewById(R.id.big_frame);
    	
        // Built after the random choice above, so every later request goes to the chosen
        // nearby_svr.
        chkServer = new ChkServer(SMSNotifyListActivity.this,nearby_svr,"apps");
        
        // ChkServer gets mUpdateHandler so its results can come back to this activity; it must be
        // set before the first svr_action at the end of onCreate.
        chkServer.mHandler = mUpdateHandler;
        
        // Tomorrow's date. Calendar months start at 0, hence the +1, and single digits are
        // zero-padded. For example, month index 2 and day 7 give "03" and "07", so verify_date
        // ends in "-03-07".
        Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH)+1;
    	int d = c.get(Calendar.DAY_OF_MONTH);
    	String m_str=String.valueOf(m);
        if(m_str.length()<2)
        {
        	m_str="0"+m_str;
        }
        String d_str=String.valueOf(d);
        if(d_str.length()<2)
        {
        	d_str="0"+d_str;
        }    	
    	verify_date=String.valueOf(y)+"-"+m_str+"-"+d_str;
    	
		actionBar.setSubtitle("SMS Notification - "+verify_date);
			
		// Asks for tomorrow's rows; replies come back as cmd 2006 messages.
		MixedArray mixedArray = new MixedArray();
		mixedArray.put("cmd",2006);
		mixedArray.put("verify_date",verify_date);
		chkServer.svr_action(mixedArray,venueid);
		
	}
	
	/**
	 * Inflates one row from a cmd 2006 reply, fills it, wires its controls to server commands and
	 * appends it to rl. The same JSONObject is the tag of the row and of several child views, so
	 * edits made through any of them are seen by all of them and by the cmd 2009 lookup.
	 */
	void insertSpecialistLayer(JSONObject jso_msg)
	{
		LayoutInflater inflater;
		View feedlayout;
        inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        feedlayout = inflater.inflate(R.layout.specialist_control_list, null);
        final View vi = feedlayout;
        JSONObject temp_jso;
        temp_jso = jso_msg;
        vi.setTag(temp_jso);
        String doc_link = temp_jso.optString("doclink");
	    // Crops the downloaded picture to a circle before it is shown.
	    BitmapAjaxCallback callback = new BitmapAjaxCallback() {

			@Override
			public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
				bm = GLClockDesign.getCirclularBitmap(bm);
		        iv.setImageBitmap(bm);
			}

	    };
	    callback.url(doc_link).animation(-1).ratio((float) 1);
	    AQuery listAq = new AQuery(vi);
		listAq.id(R.id.doc_profile_img).image(callback);  		
		
        // Title and name joined by one space; if either is missing, optString gives an empty part.
        String doc_name=temp_jso.optString("title")+" "+temp_jso.optString("name");
        
		listAq.id(R.id.doctor_name).text(doc_name);
		listAq.id(R.id.doctor_clinic).text(temp_jso.optString("subclinic"));
		
		
		listAq.id(R.id.appointment_count).text(temp_jso.optString("appoint_count"));
		// optInt also gives 0 for a missing or non-numeric count, so such rows get the green badge
		// too.
		if(temp_jso.optInt("appoint_count")==0)
		{
			vi.findViewById(R.id.appointment_count).setBackgroundResource(R.drawable.badge_circle_green);
		}
		
		vi.findViewById(R.id.sms_time_format).setTag(temp_jso);
		// Opens a dialog prefilled from the row's JSON. The dialog edits the AM and PM strings and
		// the time format switch; "1" means checked.
		vi.findViewById(R.id.sms_time_format).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				final JSONObject t_jso = (JSONObject) v.getTag();
							
				AlertDialog.Builder builder = new AlertDialog.Builder(SMSNotifyListActivity.this);
				LayoutInflater inflater;
				View alert_v;
		        inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		        alert_v = inflater.inflate(R.layout.sms_time_format, null);		
		        final Switch time_format = (Switch) alert_v.findViewById(R.id.time_format);
		        if(t_jso.optInt("time_format")==1)
		        {
		        	time_format.setChecked(true);
		        }
		        
		        final EditText am_et = (EditText) alert_v.findViewById(R.id.am_time_string);
		        am_et.setText(t_jso.optString("am_time_string"));

		        final EditText pm_et = (EditText) alert_v.findViewById(R.id.pm_time_string);
		        pm_et.setText(t_jso.optString("pm_time_string"));
		        
				builder.setView(alert_v);

				builder.setTitle("SMS Time Format Setting:");
			
				
		        builder.setPositiveButton("OK",
			            new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			    				MixedArray mixedArray = new MixedArray();
			    				mixedArray.put("cmd",2020);
			    				mixedArray.put("am_time_string",am_et.getText().toString());

			    				// Writing the edits back into the shared tag makes the dialog show
			    				// them the next time it opens.
			    				try{
			    					t_jso.put("am_time_string",am_et.getText().toString());
			    					t_jso.put("pm_time_string",pm_et.getText().toString());
			    	        		if(time_format.isChecked())
			    	        		{
			    	        			t_jso.put("time_format","1");
			    	        		}
			    	        		else
			    	        		{
			    	        			t_jso.put("time_format","0");
			    	        		}
			    				} catch (JSONException e1) {
			    				}
			    				mixedArray.put("pm_time_string",pm_et.getText().toString());			    				
			    				if(time_format.isChecked())
			    				{
			    					mixedArray.put("time_format","1");
			    				}
			    				else
			    				{
			    					mixedArray.put("time_format","0");
			    				}
			    				// With docid the server knows which doctor's format to change.
			    				mixedArray.put("docid",t_jso.optString("docid"));			    				
			    				chkServer.svr_action(mixedArray,venueid);		    		
			                }
			            });
		        // Cancel leaves both the server and the tag unchanged.
		        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		            
		            }
		        });
		        builder.show();
			}
		});
		
		vi.findViewById(R.id.appointment_count).setTag(temp_jso);
		vi.findViewById(R.id.appointment_count).setOnClickListener(new OnClickListener() {
            public void onClick(View v) { 
        		JSONObject jsonObj = (JSONObject) v.getTag();		
		    	try
	    		{		
					Intent intent = new Intent(SMSNotifyListActivity.this,AppointmentSummaryActivity.class);
					intent.putExtra("userid",userid);
					intent.putExtra("venueid",venueid);
					intent.putExtra("docid",jsonObj.optString("docid"));
					// This adds profile_url to the shared tag object itself, so the row keeps it
					// after the summary screen is opened.
					jsonObj.put("profile_url",jsonObj.optString("doclink"));
		        	intent.putExtra("jso", jsonObj.toString());
		        	intent.putExtra("appt_date",verify_date);
		        	intent.putExtra("view_phone", true);
		        	startActivity(intent);
	    		}
		    	catch (JSONException e) 
		    	{
				
				}
            }
        }
		);
		
		final Switch set_marker = (Switch) vi.findViewById(R.id.set_marker);
		// Set before the listener is attached, so showing the server's state sends no request.
		if(temp_jso.optInt("set_marker")==1)
		{
			set_marker.setChecked(true);
		}
		set_marker.setTag(temp_jso);
		// Sends cmd 2011 with 1 or 0 for this docid and date; only the unchecked branch also
		// writes the new value into the tag.
		set_marker.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			  @Override
			  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				  JSONObject temp_jso = (JSONObject) buttonView.getTag();				  
				  if(isChecked)
				  {
					  
						MixedArray mixedArray = new MixedArray();
						mixedArray.put("cmd",2011);
						mixedArray.put("verify_date",verify_date);
						mixedArray.put("set_marker","1");
						mixedArray.put("docid",temp_jso.optString("docid"));
						chkServer.svr_action(mixedArray,venueid);
				  }
				  else
				  {
					  	try {
							temp_jso.put("set_marker",0);
						} catch (JSONException e) {
				 
						}
						MixedArray mixedArray = new MixedArray();
						mixedArray.put("cmd",2011);
						mixedArray.put("verify_date",verify_date);
						mixedArray.put("set_marker","0");
						mixedArray.put("docid",temp_jso.optString("docid"));
						chkServer.svr_action(mixedArray,venueid);		
				  }
			  }
		});
		
		final Switch verify_status = (Switch) vi.findViewById(R.id.verify_status);
		// Also set before its listener is attached, for the same reason as set_marker.
		if(temp_jso.optInt("verify_status")==1)
		{
			verify_status.setChecked(true);
		}
	    // Sends cmd 2009 for this row's docid; returning true consumes the long click. The reply
	    // is handled in the cmd 2009 branch of activity_handleMessage.
	    vi.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				JSONObject temp_jso = (JSONObject) v.getTag();
				MixedArray mixedArray = new MixedArray();
				mixedArray.put("cmd",2009);
				mixedArray.put("docid",temp_jso.optString("docid"));
				chkServer.svr_action(mixedArray,venueid);					
				return true;
			}    	
        });
		
		verify_status.setTag(temp_jso);
		// Checking asks for confirmation before sending cmd 2007 with 1; unchecking writes 0 into
		// the tag and sends cmd 2007 with 0 at once.
		verify_status.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			  @Override
			  public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				 final JSONObject js = (JSONObject) buttonView.getTag();
				 // A check applied from a cmd 2009 reply is already the server's state.
				 if(isChecked && from_reply) return;
			  	  if(isChecked)
				  {
			  		  AlertDialog.Builder builder = new AlertDialog.Builder(SMSNotifyListActivity.this);					
					    builder.setTitle("Are you sure?"); 

					    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {

								MixedArray mixedArray = new MixedArray();
								mixedArray.put("cmd",2007);
								mixedArray.put("verify_date",verify_date);
								mixedArray.put("verify_status","1");
								mixedArray.put("docid",js.optString("docid"));
								chkServer.svr_action(mixedArray,venueid);	

								// Starts the 10 second window in which a status-0 reply for a row
								// does not uncheck its switch.
								previous_set=System.currentTimeMillis();
					       }
					    });
					    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					        @Override
					        public void onClick(DialogInterface dialog, int which) {					
					        	// Unchecking runs this listener again with isChecked false, so the
					        	// else branch stores 0 and sends cmd 2007 with status 0.
					        	auto_change=true;
					        	verify_status.setChecked(false);
					        }
					    });
					    builder.show();		  	  
				  }
				  else
				  {
					  	try {
							js.put("verify_status",0);
						} catch (JSONException e) {
							
						}
						MixedArray mixedArray = new MixedArray();
						mixedArray.put("cmd",2007);
						mixedArray.put("verify_date",verify_date);
						mixedArray.put("verify_status","0");
						mixedArray.put("docid",js.optString("docid"));
						chkServer.svr_action(mixedArray,venueid);		
				  }
			  }			  
		});

		// Rows are appended at the end, so they appear in the order the replies arrive.
		rl.addView(vi,rl.getChildCount());	       					
	}

    @Override
    protected void activity_handleMessage(Message msg)
	{
	   	// Any exception, such as a failing getInt or cast, is swallowed and that message is
	   	// dropped.
	   	try { 
	   		// Only what 7000 with arg1 0 is handled, and obj must be a JSONObject.
	   		if(msg.what==7000 && msg.arg1==0)
	   		{
	   			JSONObject jso_msg = (JSONObject) msg.obj;
		   		if(jso_msg.has("cmd"))
		   		{
		   			Log.d("actif",jso_msg.toString());
			   		int cmd = jso_msg.getInt("cmd"); 
			   		// Shows the venue-wide reminder setting on the master switch.
			   		if(cmd==1001)
			   		{
						Switch whole_release_status = (Switch) findViewById(R.id.whole_release_status);

						if(jso_msg.optInt("appt_sms_reminder")==1)
						{
							whole_release_status.setChecked(true);
						}
						else
						{
							whole_release_status.setChecked(false);
						}
			   		}
			   		else if(cmd==2006)
			   		{
			   			// Each reply adds a new row; a second reply for the same docid is not
			   			// merged.
			   			insertSpecialistLayer(jso_msg);
			   		}
			   		else if(cmd==2009)
			   		{
			   			JSONObject temp_jso = null;
			   			View v = null;
			   			// Finds the row whose tag has the reply's docid and stops at the first
			   			// match.
			   			for(int i=0;i<rl.getChildCount();i++)
			   			{
			   				v = rl.getChildAt(i);
			   				temp_jso = (JSONObject) v.getTag();
			   				if(temp_jso.optString("docid").equals(jso_msg.optString("docid")))
			   				{
			   					temp_jso.put("verify_status",jso_msg.optInt("verify_status"));
			   					temp_jso.put("release_status",jso_msg.optInt("release_status"));
						   		Switch verify_status = (Switch) v.findViewById(R.id.verify_status);
						   		if(temp_jso.optInt("verify_status")==1)
								{
						   			// setChecked calls the listener at once, so clearing the flag
						   			// right after it covers that call only. If the switch is
						   			// already checked, the listener does not run.
						   			from_reply=true;
						   			verify_status.setChecked(true);
						   			from_reply=false;
						   			
								}
								else
								{
									// only uncheck if not confirmed locally within the last 10 seconds
									if((System.currentTimeMillis()-previous_set)>10000)
									{
										// Example: OK is tapped at 0 ms. A status-0 reply at 4000
										// ms leaves the switch checked, since 4000 is not over
										// 10000. The same reply at 12000 ms unchecks it, and the
										// listener then sends cmd 2007 with 0.
										verify_status.setChecked(false);
									}
								}
								break;
			   				}
			   			}
			   		}
		   		}
	   		}
		} 
		catch (Exception e) 
	  	{	
		} 
 	}   
}
