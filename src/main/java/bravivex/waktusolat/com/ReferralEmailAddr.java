/*
 * Dialog fragment that collects an email address and posts it, with the userid and phone fields
 * set by the caller, as URL query parameters to a referral endpoint. On Save, attemptLogin rejects
 * an empty field, shows a spinner and runs SaveVenueTask on the thread-pool executor. The task
 * stores the server's "result" text, and on success onPostExecute posts message 101 to
 * UpdateHandler. That handler closes the spinner, shows the text, dismisses the dialog and
 * forwards message 100 to the caller's mHandler if set. mContext must be set before Save, since
 * the spinner and toasts use it.
 */
package bravivex.waktusolat.com;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.bravivex.lib.JSONfunctions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferralEmailAddr extends DialogFragment {
 
    private EditText mEmailView;
 
    // Values for email
   private String mEmail;
    
    LinearLayout wrapper=null;
	/**
	 * phone, userid, mHandler and mContext are filled in by the caller after construction; the
	 * empty defaults still encode into the query.
	 */
	public String phone=""; 
	public String userid="";
	public Handler mHandler=null; 
	public Context mContext=null;
	private ProgressDialog mProgressDialog=null;
	/**
	 * Written in doInBackground and read by UpdateHandler after onPostExecute posts 101. It is an
	 * empty string when the reply lacks a "result" key.
	 */
	private String resultstr="";
	private String nearby_svr="https://www.api-host.example/";
	/**
	 * Built with the fragment, so its messages are handled on that thread's looper.
	 */
	private UpdateHandler mUpdateHandler=new UpdateHandler();
	
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        wrapper = new LinearLayout(getActivity());
        inflater.inflate(R.layout.referral_email, wrapper, true);
 
        this.mEmailView = (EditText)wrapper.findViewById(R.id.email);

        getDialog().setTitle("Add email address");
 
       
        Button btnDone=(Button)wrapper.findViewById(R.id.btn_save);
        btnDone.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
     		   attemptLogin();
        	}
        	});
        return wrapper;
    }
    
    /**
     * Looks up the upper-cased SIM country ISO in the CountryCodes array of "code,ISO" entries. It
     * returns the code of the first match, or "" if none match: an entry "c,XX" with SIM ISO "xx"
     * returns "c". Every entry needs a comma, or g[1] throws.
     */
    String GetCountryZipCode() {
	    String CountryID="";
	    String CountryZipCode="";

	    TelephonyManager manager = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
	    CountryID= manager.getSimCountryIso().toUpperCase();
	    String[] rl=getResources().getStringArray(R.array.CountryCodes);
	    for(int i=0;i<rl.length;i++){
	        String[] g=rl[i].split(",");
	        if(g[1].trim().equals(CountryID.trim())){
	            CountryZipCode=g[0];
	            break;
	        }
	    }
	    return CountryZipCode;
	}

 
    /**
     * Validates the entered email address and, if it is not empty,
     * saves the referral in the background.
     */
    public void attemptLogin() {

        // Reset errors.
        mEmailView.setError(null);


        // Store values at the time of the attempt.
        mEmail = mEmailView.getText().toString();

        // Check for a valid email address.
        if (TextUtils.isEmpty(mEmail)) {
            // Shows the error on the field and returns before any spinner or network work starts.
            mEmailView.setError("Enter Email");
            return;
        }

        // Show a progress spinner and post the referral in the background.
        mProgressDialog=new ProgressDialog(this.mContext);
	    mProgressDialog.setMessage("Saving data..."); mProgressDialog.setIndeterminate(false);
	    mProgressDialog.setMax(100);
	    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    mProgressDialog.setCancelable(true);
	    mProgressDialog.show();
        // 101 becomes the message code posted on success; the thread-pool executor lets this task
        // run alongside other AsyncTasks.
        new SaveVenueTask(101).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.mContext);
    
    }

	private void showMsg(String str) {
		Toast toast = Toast.makeText(mContext, str, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
		toast.show();
	}

    
 	/**
 	 * Handles only code 101. Any exception while closing dialogs or forwarding is caught and
 	 * logged with the message code.
 	 */
 	class UpdateHandler extends Handler {
	      @Override
	      public void handleMessage(Message msg) {
	    	  try {
	    	  switch(msg.what){
	    	  case 101:
	    		  if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
		    	  showMsg(resultstr);
			      dismiss();
			      Message message = new Message();
			      message.what=100;
			      // Tells the caller, if it supplied a handler, that the referral was saved, using
			      // code 100.
			      if (mHandler!=null) mHandler.sendMessage(message);
	    		  dismiss();
      	  }
	      } catch (Exception e)
	      {
	    	  Log.e("CBACT", "Message Handler="+String.valueOf(msg.what)+" err="+e.getMessage());
	      }
	      }
	  };

  // post referral asynchronously
    public class SaveVenueTask extends AsyncTask<Context, Void, Boolean> {
    	/**
    	 * Message code posted to UpdateHandler on success; 0 or less posts nothing.
    	 */
    	int nextid;
    	SaveVenueTask(int nextid) {
    		this.nextid=nextid;
    	}
          @Override
          protected Boolean doInBackground(Context... params) {

  			JSONfunctions jf= new JSONfunctions();
  			org.json.JSONArray aa = null;
  			 	   try {		
  					   String qry = "userid="+URLEncoder.encode(userid,"UTF-8");
  					  qry+="&referid="+URLEncoder.encode(mEmail,"UTF-8");
  					  qry+="&phone="+URLEncoder.encode(phone,"UTF-8");
  					   String slt =nearby_svr+"service/add_referral.php?"+qry;
  					   Log.d("WS",qry);
  					   aa = jf.getJSONfromURL(slt);
  					   // Returns true once the reply array has any element, even when the first
  					   // object lacks "result" or fails to parse.
  					   if (aa.length()>0)
  					   {
  						   JSONObject reader;
  							try {
  								reader = aa.getJSONObject(0);
  								resultstr = reader.optString("result");
  								
  								
  							} catch (JSONException e) {
  							}
  					   return true;
  					   }
  				} catch (UnsupportedEncodingException e) {
  					e.printStackTrace();
  				}
          	    // Reached when the array is empty, giving false, or after an encoding exception.
          	    if (aa.length()>0) return true; else return false;

          }

          @Override
          protected void onPostExecute(final Boolean success) {
              
              // Only success goes through UpdateHandler. On failure the spinner closes and a toast
              // appears, but the dialog stays open so the user can try again.
              if (success) {
  	        		if (nextid>0)
  	        		{
  	        			   Message message = new Message();
  	    			      message.what=nextid;
  	    			      mUpdateHandler.sendMessage(message);
  	        		}
              	  }
 	         else
  	          {
  	        	  if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
  	        	  showMsg("Saving failed!");
  	          }
          }

          @Override
          protected void onCancelled() {
          }
    }
  
  
}
