/*
 * Shows a dialog for entering or editing an event's name, description, speakers, duration and
 * start date and time, and saves it to a remote server. onCreateView fills the form from the
 * public fields, which a caller sets before showing the dialog. It also wires date and time
 * pickers that write back into mYear through mMinute. Pressing save copies the form into the same
 * fields, shows a spinner and runs SaveVenueTask, which posts them as a form to the server and
 * takes the returned eventid. On success the task posts message 100 to UpdateHandler, which closes
 * the spinner, sends the saved values in a Bundle to the caller's mHandler under save_id and
 * closes the dialog.
 */
package com.ixremex.lib;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.bravivex.lib.BravivexApplication;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventItemFragment extends DialogFragment  {
	
	/**
	 * Sent with every save; it must be non-null by then, since URLEncoder.encode throws on a null
	 * string.
	 */
	public  String userid;
	/**
	 * An empty name when the view is built titles the dialog New Event, any other name Edit Event;
	 * save refuses an empty name.
	 */
	public  String Eventname = "";
	 AlertDialog alert;
	/**
	 * Caller's handler that receives the saved values; when null the save still happens but no
	 * result message is sent.
	 */
	public Handler mHandler=null;
	public Context mContext=null;
	LinearLayout wrapper=null;
	   /**
	    * venueid and eventid are added to the request without URL encoding; an empty eventid is
	    * left out of the request, and the server's reply replaces eventid after a save.
	    */
	   public String venueid="",eventid="",event_desc="";
	   public int Duration=0;
	   public String speakers="";
	   public String id_2="",url_link="";
	   public File directory = null;
		private ProgressDialog mProgressDialog=null;
		private boolean bdelete=false;
		public boolean bsimple=false;
		private boolean bmake_active=false;
		public int share=0;
		public 	boolean no_image=false;
	/**
	 * The what of the result message sent to mHandler.
	 */
	public int save_id=100;
	/**
	 * Optional JSON record that a successful save updates in place with the saved fields and the
	 * returned eventid.
	 */
	public JSONObject jsonobj=null;
	
	public EditText et;
	
	/**
	 * Month is kept 1-based, unlike Calendar and DatePicker; mYear of 0 means unset, so
	 * onCreateView fills all five from the current time.
	 */
	public int mYear=0,mMonth=0,mDay=0,mHour=0,mMinute=0;
	/**
	 * Handed back as obj of the result message sent to mHandler.
	 */
	public View ll=null;
	/**
	 * Overwritten in onCreateView from the application helper, so saves go to that server rather
	 * than this default.
	 */
	private String nearby_svr="https://www.eventserver.example/";
	/**
	 * Created with the fragment, so it handles messages on the thread that constructed the
	 * fragment.
	 */
	private UpdateHandler mUpdateHandler=new UpdateHandler();
	static SharedPreferences settings;

    /**
     * Builds the form inside a fresh LinearLayout and returns it; it also sets mContext and
     * nearby_svr, which the save path needs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
             Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
    	
    	wrapper=new LinearLayout(getActivity());
       
    	LayoutInflater factory = inflater;
        
        // Attaches the layout to wrapper, so every later findViewById searches wrapper.
        factory.inflate(R.layout.event_dialog, wrapper,true);
        Calendar c = Calendar.getInstance();
        // Fills the defaults only when the caller set no date, so an edited event keeps its own
        // start.
        if(mYear==0) {
        mYear = c.get(Calendar.YEAR);
        // Calendar months run 0 to 11; adding 1 stores a Calendar month 2 as mMonth 3.
        mMonth = c.get(Calendar.MONTH)+1;
        mDay = c.get(Calendar.DAY_OF_MONTH);
     
        // HOUR_OF_DAY is the 24-hour field (0-23), matching what the time picker returns.
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        }
        
        final TextView txtDate=(TextView)(wrapper.findViewById(R.id.id_start_date));
        final TextView txtTime=(TextView)(wrapper.findViewById(R.id.id_start_time));
        // Zero-padded, so mMonth 3 and mDay 5 appear as -03-05.
        txtDate.setText(String.format("%04d-%02d-%02d", mYear,mMonth,mDay));
txtTime.setText(String.format("%02d:%02d:00", mHour,mMinute));
        nearby_svr=BravivexApplication.getHelper(getActivity().getApplicationContext()).get_nearby_svr();
        mContext=getActivity();
        directory = BravivexApplication.get_external_path();
		 if(directory.exists()) {
			   if(directory.exists()==false) {
				   directory.mkdir();
			   }
		 }
				   settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		
		
  final Button btn= (Button)(wrapper.findViewById(R.id.id_pick_start_date));
        
        btn.setOnClickListener(new View.OnClickListener() {
     	   
            @Override
             public void onClick(View v) {
       // Looked up again inside the listener; it finds the same view as the outer txtDate.
       final TextView txtDate=(TextView)(wrapper.findViewById(R.id.id_start_date));
            	// Launch Date Picker Dialog
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    
                    public void onDateSet(DatePicker view, int year, 
                            int monthOfYear, int dayOfMonth) {
                        // Display Selected date in textbox
                    	
                      	  mYear=year;
                      	  // DatePicker months are 0-based, so 1 is added here and mMonth-1 is
                      	  // passed when opening the picker.
                      	  mMonth=monthOfYear+1;
                      	  mDay=dayOfMonth;
                        	txtDate.setText(String.format("%04d-%02d-%02d", mYear,mMonth,mDay));
                        		

                    }
                }, mYear, mMonth-1, mDay).show();
             }
             

     	   });

  final Button btn1= (Button)(wrapper.findViewById(R.id.id_pick_start_time));
  
  btn1.setOnClickListener(new View.OnClickListener() {
 	   
      @Override
       public void onClick(View v) {
 final TextView txtTime=(TextView)(wrapper.findViewById(R.id.id_start_time));
      	// Launch Time Picker Dialog
          new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
              
              public void onTimeSet(TimePicker view, int hour, 
                      int minute) {
              	  // The picker reports hours 0 to 23 even in 12-hour display mode (the false
              	  // below), which matches the 24-hour format used for start_date.
              	  mHour=hour;
              	  mMinute=minute;
              	  txtTime.setText(String.format("%02d:%02d:00", mHour,mMinute));
              		

              }
          }, mHour, mMinute, false).show();
      
             
       }
       

	   });
  
  
        // et is a shared field; each lookup replaces it, and the save listener reuses it the same
        // way.
        et=(EditText)wrapper.findViewById(R.id.event_name);
        et.setText(Eventname);
        // The description, speaker and duration fields may be absent from the layout; a missing
        // one is skipped here and on save.
        et=(EditText)wrapper.findViewById(R.id.event_desc_id);
        if(et!=null) {
        	et.setText(event_desc);
        }
        et=(EditText)wrapper.findViewById(R.id.speaker_id);
        if(et!=null) {
        	et.setText(speakers);
        }
        et=(EditText)wrapper.findViewById(R.id.id_duration);
        if(et!=null) {
        	et.setText(String.valueOf(Duration));
        }
        
         // Needs the fragment shown as a dialog, since getDialog supplies the window that gets the
         // title.
         if(Eventname.length()==0) {
        	 getDialog().setTitle("New Event");
         }else{
        	 getDialog().setTitle("Edit Event");
         }
        
         final Button btn_save= (Button)(wrapper.findViewById(R.id.btn_save));
         btn_save.setOnClickListener(new View.OnClickListener() {
        	 
     @Override
            public void onClick(View v) 
            {	
    	
	   		    // Reads the form back into the fields in order; each early return keeps the dialog
	   		    // open without sending anything.
	   		    et=(EditText)wrapper.findViewById(
			   				R.id.event_name);
	   		   Eventname=et.getText().toString();
	   		   
	   		  if(Eventname.length()==0) { 
	   			  showMsg("Please enter event name!");
	   			  return;
	   		  }
	   		  
	   		  if(mYear==0) { 
	   			  showMsg("Select Date!");
	   			  return;
	   		  }
	   		  
	   		  et=(EditText)wrapper.findViewById(
		   				R.id.event_desc_id);
	   		  // A missing description field clears event_desc, while a missing speaker field keeps
	   		  // the previous speakers value.
	   		  if(et!=null) { 
		   		   event_desc=et.getText().toString();
	   		  }else{
	   			event_desc="";
	   		  }
	   		  
	   		  et=(EditText)wrapper.findViewById(
	   				R.id.speaker_id);
		   		  if(et!=null) { 
		   			  speakers=et.getText().toString();
		   		  }
	   		  
	   		  et=(EditText)wrapper.findViewById(
		   				R.id.id_duration);
			   		  if(et!=null) { 
				   			  // An empty or non-numeric entry leaves the dialog open with nothing
				   			  // sent.
				   			  try {
				   				  Duration=Integer.valueOf(et.getText().toString());
				   			  } catch (NumberFormatException e) {
				   				  showMsg("Please enter duration!");
				   				  return;
				   			  }
				   		  }
	   		  
	   		   		   
			   		   // Created before the task so UpdateHandler can dismiss it on success; it is
			   		   // cancelable, so the user may hide it while the request continues.
			   		   mProgressDialog = new ProgressDialog(mContext);
			   		   mProgressDialog.setMessage("Saving data...");
			   		   mProgressDialog.setIndeterminate(false);
			   		   mProgressDialog.setMax(100);
			   		   mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			   		   mProgressDialog.setCancelable(true);
			   		   mProgressDialog.show();
			   		   
			   		   
			   		   
			   		   // The thread pool executor lets this save run alongside other AsyncTasks;
			   		   // 100 is the message the task posts to UpdateHandler on success.
			   		   new SaveVenueTask(100)
			   		   .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,mContext  );
            }
         });

    	
    	return wrapper;
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    
	private void doFileUpload(String filename){
		
		    try {

	 
			 String urlParameters="venueid="+URLEncoder.encode (venueid,"UTF-8");
			 urlParameters+="&userid="+URLEncoder.encode (userid,"UTF-8");;
			 urlParameters+="&event_name="+URLEncoder.encode (Eventname,"UTF-8");
			 urlParameters+="&event_desc="+URLEncoder.encode (event_desc,"UTF-8");
			 
			if(bdelete==true) {
				urlParameters+="&delete=1";
			}
			if(bmake_active==true) {
				urlParameters+="&active=1";
			}	
			if(eventid.length()>0) {
				urlParameters+="&eventid="+URLEncoder.encode (eventid,"UTF-8");
			}
	Intent msgIntent = new Intent(getActivity(), UploadService.class);

	msgIntent.putExtra("querystr", urlParameters);
	msgIntent.putExtra("svr_url", "apps/upload_menuitem.php?");
	msgIntent.putExtra("filename", filename);
	
		}
		 catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
            
                
		return;
	}
	
	  /**
	   * Handles the result of a save on the handler's thread: messages 100 and 101 forward the
	   * data and close the dialog, 102 updates progress.
	   */
	  class UpdateHandler extends Handler {

	    	        @Override
	    	        public void handleMessage(Message msg) {
	    	        	
	    	        	try{
	    	           switch (msg.what) {
	    	        	 
	    	            // Message 100 is what SaveVenueTask(100) posts after a successful save.
	    	            case 100:
	    	            	
	    	            	Log.d("WS","here....1");
	    	            	if(mProgressDialog!=null && (mProgressDialog.isShowing() )) {
	    					   		   
		    	            		mProgressDialog.dismiss();
		    	            	}
	    					   		   
	    					   		   // Keys the caller reads; start_date uses year-month-day
	    					   		   // hour:minute:00, so month 3, day 5, 14:07 gives ...-03-05
	    					   		   // 14:07:00.
	    					   		   Bundle b = new Bundle();
										 Log.d("MYMASJID","eventid="+eventid);
										b.putString("eventid",eventid);
										b.putString("venueid",venueid);
										b.putString("event_name",Eventname);
										b.putString("event_desc",event_desc);
										b.putInt("duration",Duration);
										b.putString("speakers",speakers);
										b.putString("start_date",String.format("%02d-%02d-%02d %02d:%02d:00", mYear,mMonth,mDay,mHour,mMinute));
										b.putBoolean("event",true);
										 
										Message message=new Message();
							   		    message.what=save_id;
							   		    message.obj=ll;
							   		    Log.d("SC","setData");
							   		    message.setData(b);
							   		    
							   		    // The bundle goes out before dismiss, so a null mHandler
							   		    // drops the result but the dialog still closes.
							   		    if(mHandler!=null) mHandler.sendMessage(message);

	    	                dismiss();
	    	                break;
	    	                
	    	            // Like 100 but also sends id_2 under id and leaves out event_desc; this
	    	            // fragment itself starts the task only with 100.
	    	            case 101:
	    	            	
	    	            	if(mProgressDialog.isShowing()) {
		    					   		   
		    					   		 mProgressDialog.dismiss();
		    					   		   }
		    					   		   
		    					   		   Bundle b1 = new Bundle();
		    					   		     Log.d("MYMASJID","eventid="+eventid);
											b1.putString("venueid",venueid);
											b1.putString("event_name",Eventname);
											b1.putString("eventid",eventid);
											b1.putInt("duration",Duration);
											b1.putString("speakers",speakers);
											b1.putString("start_date",String.format("%02d-%02d-%02d %02d:%02d:00", mYear,mMonth,mDay,mHour,mMinute));
										b1.putString("id",id_2);
											b1.putBoolean("event",true);
											 
											dismiss();
											Message message1=new Message();
									   		    message1.what=save_id;
									   		     message1.setData(b1);
									   		    message1.obj=ll;
									   		    if(mHandler!=null) mHandler.sendMessage(message1);
											
											 break;
	    	            	

	    	            case 102:
	    	            	
	    	            	// Expects obj to be a decimal string; anything else throws and lands
	    	            	// in the catch below.
	    	            	String mstr=(String)msg.obj;
	    	            	if(mProgressDialog!=null ) {
	    	            		mProgressDialog.setProgress(Integer.valueOf(mstr));;
	    	            	}
	    	            	break;
	    	       }
	    	    }catch (Exception e) {
	    	    	 // An exception in any case is only logged with the message what, so the
	    	    	 // dialog stays open.
	    	    	 Log.e("CBACT","Message Handler="+String.valueOf(msg.what)+" err="+e.getMessage());
				}
	    	        }
	    	    }
	


	
	/**
	 * Posts the form fields to the server off the main thread; nextid is the UpdateHandler message
	 * sent on success, and 0 or less sends none.
	 */
	public class SaveVenueTask extends AsyncTask<Context, Void, Boolean>{
		int nextid;
	 
		SaveVenueTask(int nextid) {
			this.nextid=nextid;
		}
		
		/*
		 * (non-Javadoc)
		 *
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Boolean doInBackground(Context... params) {
	    	JSONArray json=null;
	    	
				try {
					int i_prefix=32;
					// Text values are URL-encoded; duration is a plain int, and venueid and
					// eventid are added as they are.
					String urlParams="function_id="+
							URLEncoder.encode (String.valueOf(i_prefix),"UTF-8");
					urlParams+="&userid="+URLEncoder.encode (userid,"UTF-8");;
					
					 urlParams+="&event_name="+URLEncoder.encode (Eventname,"UTF-8");
					 urlParams+="&event_desc="+URLEncoder.encode (event_desc,"UTF-8");
					
					 urlParams+="&speakers="+URLEncoder.encode (speakers,"UTF-8");
					urlParams+="&duration="+Duration;
					String start_date=String.format("%02d-%02d-%02d %02d:%02d:00", mYear,mMonth,mDay,mHour,mMinute);
						 urlParams+="&start_date="+URLEncoder.encode (start_date,"UTF-8");
					urlParams+="&venueid="+venueid;
					// An empty eventid leaves the key out, and the server's reply supplies eventid
					// for the record.
					if(eventid.length()>0) {
						urlParams+="&eventid="+eventid;
					}
					
					Log.d("WS",nearby_svr+"apps/update_eventitem.php?"+urlParams);
					json=get_post_method( nearby_svr+
							"apps/sc_functions.php",
							urlParams);
					  
					// Success needs only a non-empty array; the first object's eventid replaces
					// the stored one, or becomes empty if the key is absent, since optString
					// returns "" then.
					if(json!=null && json.length()>0) {
						try {
							JSONObject jobj=json.getJSONObject(0);
							
							eventid=jobj.optString("eventid");
							if(jsonobj!=null) {
								jsonobj.put("event_name", Eventname);
								jsonobj.put("event_desc", event_desc);
								jsonobj.put("start_date",start_date);
								jsonobj.put("duration",Duration);
								jsonobj.put("speakers",speakers);
								jsonobj.put("eventid", eventid);
							}
							if(bdelete) {
								save_id=100;
							}
						}catch(JSONException e) {
							
					}
				   		// Reached even when reading the reply object threw, so such a reply still
				   		// counts as a saved event.
				   		Log.d("WS",urlParams+" ok"+venueid);

						return true;	
					
					} 
					 
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
			}
			if (json!=null && json.length()>0) {// If everything goes
																// well
					
					return true;
				}

			// Reached when the reply was missing, not a JSON array, or empty.
			return false;
		}
		

		
		/*
		 * (non-Javadoc)
		 *
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(final Boolean success) {
			// Runs on the main thread after doInBackground returns.
			if(success) {
				 if ( nextid>0 ) {
			      Message msg=new Message();
			      msg.what=nextid;
			      mUpdateHandler.sendMessage(msg);
				 }
		      return;
			}

			// Any failed save, including a network error, shows this toast while the spinner stays
			// up until cancelled.
			showMsg("Login failed!");
		}
		
		/*
		 * (non-Javadoc)
		 *
		 * @see android.os.AsyncTask#onCancelled()
		 */
		@Override
		protected void onCancelled() {
	
		}


		/**
		 * Sends urlParam as a form-encoded POST body and returns the reply parsed as a JSON array,
		 * or null on a non-200 status, a redirect (not followed), an I/O error or a body that
		 * isn't an array.
		 */
		protected JSONArray get_post_method(String theUrl,String urlParam) {
		
			Log.d("WS",theUrl+" "+"querystr="+urlParam);
			// Content-Length is the byte count of this array, so it matches exactly what is
			// written.
			byte[] Data =urlParam.getBytes();
			HttpURLConnection conn=null;
			URL url;
			int responsecode = 0;
			StringBuilder sb=new StringBuilder();
			JSONArray jsonobj=null;
			try {
				
			url = new URL(theUrl);
			conn = (HttpURLConnection) url.openConnection();//

			conn.setDoOutput(true);
			conn.setInstanceFollowRedirects(false);
			conn.setRequestMethod("POST");

			conn.setRequestProperty("Content-Type",
			"application/x-www-form-urlencoded");
			conn.setRequestProperty("charset", "utf-8");
			conn.setRequestProperty("Content-Length",	Integer.toString(Data.length));
			
			conn.setUseCaches(false);

			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			wr.write(Data);

			// Reading the status completes the request, so the body has to be written before this
			// call.
			responsecode = conn.getResponseCode();
			Log.i("POST", "HTTP Response is : "
			+ conn.getResponseMessage() + ": " + responsecode);

			wr.flush();
			wr.close();
			
			if (responsecode != 200) {
			System.out.println(conn.getResponseMessage());
			} else {
			String line;
			BufferedReader reader = new BufferedReader(new InputStreamReader(
			conn.getInputStream(), "utf-8"));

			// Lines are rejoined with newlines before parsing; the JSON parser treats them as
			// whitespace.
			while ((line = reader.readLine()) != null) {
				sb.append(line+"\n");
				Log.d("WS", line);
			}
			reader.close();
			try {
				Log.d("WS","f="+sb.toString());
				 jsonobj=new JSONArray(sb.toString());
			}catch(JSONException e) {
				Log.e("log_tag", "Error parsing data "+e.toString());
		}
		System.out.println("" + sb.toString());
			}
		} catch (MalformedURLException mue) {
		 
			mue.printStackTrace();
		 
		} catch (IOException ioe) {
		ioe.printStackTrace();
		} finally {
		// Releases the connection on every path, including after an exception.
		if (conn != null) {
			conn.disconnect();
		}
		}
		return jsonobj;
	}
		

	}
	
	

	/**
	 * Shows a long toast in the centre of the screen, with half the default offsets.
	 */
	private void showMsg(String m) {
		 Toast toast=
			      Toast.makeText(mContext, m, Toast.LENGTH_LONG);
			      toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
				          toast.getYOffset() / 2);
			      toast.show();
		
	}

	 
    
}
