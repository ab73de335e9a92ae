/*
 * Login screen that hands the sign-in exchange to a LoginProcedure and reacts to its replies,
 * which reach activity_handleMessage as messages. A reply with a non-empty user_id is stored in
 * the default shared preferences and in the helper's profile metadata. A reply without one opens a
 * dialog that asks for an id and passes it back to create_fb_identity for another round. The
 * activity ends with RESULT_OK either right after storing on code 45 or when code 47 arrives.
 */
package bravivex.waktusolat.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.coreActivity;
import com.ixremex.lib.LoginProcedure;

import org.json.JSONObject;

public class FaceBookLogin extends coreActivity {
	final String TAG = "FB:prayertime";
	/**
	 * This server base is fixed here, not read from the application helper.
	 */
	private static final String nearby_svr="https://www.appserver.example/";
	private LoginProcedure loginProcedure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.ixremex.lib.R.layout.facebook_login);
		loginProcedure = new LoginProcedure(FaceBookLogin.this, nearby_svr, "apps");
		// LoginProcedure gets the activity's update handler so that its replies can come back as
		// messages.
		loginProcedure.mHandler = mUpdateHandler; 
		BravivexApplication.getHelper(this);		
	}

	/**
	 * Switching the field to TYPE_NULL before hiding the keyboard stops the field from taking
	 * further keyboard input; it is called once the dialog's id has been submitted.
	 */
	protected void hideSoftKeyboard(EditText input) {
		input.setInputType(InputType.TYPE_NULL);
	    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}	
	
	@Override
	protected void activity_handleMessage(Message msg)
	{
		// The try covers every case, so a msg.obj that is null or not a JSONObject throws and the
		// message is dropped without effect.
		try
		{
		 JSONObject json;
		 switch (msg.what){
		    // On this reply the success path finishes the screen at once.
		    case 45:
				json = (JSONObject) msg.obj;	
				// optString gives an empty string for a missing key, so a missing user_id and an
				// empty one both take the dialog branch.
				if(json.optString("user_id").length()>0)
				{
				 SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(FaceBookLogin.this);
				 String user_id = json.optString("user_id");
				 SharedPreferences.Editor editor = settings.edit();
				 editor.putString("point_value_section", "point_val");
				 // user_id_section names the key, user_id_1, under which the id itself is kept, so
				 // readers find the id through this indirection.
				 editor.putString("user_id_section", "user_id_1");
				 editor.putString("user_id_1", user_id);
				 editor.putBoolean("LOGIN_OK", true);
				 // commit writes synchronously, so the id is saved before the screen finishes.
				 editor.commit();
				 BravivexApplication.getHelper(FaceBookLogin.this).save_meta_data("profile", "user_id", user_id);
				 // The launching intent is returned as the result data.
				 setResult(Activity.RESULT_OK, getIntent());
				 finish();	
				}
				else
				{
				  AlertDialog.Builder builder = new AlertDialog.Builder(FaceBookLogin.this);
                  builder.setTitle("Enter userid:");
                  final EditText input = new EditText(FaceBookLogin.this);
                  input.setInputType(InputType.TYPE_CLASS_TEXT);
                  builder.setView(input);

                  // Set up the buttons
                  builder.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                    	  // The typed id goes back through LoginProcedure; the text is sent as
                    	  // entered, even if empty.
                    	  loginProcedure.create_fb_identity(input.getText().toString());
                    	  hideSoftKeyboard(input);
                    	  dialog.dismiss();
                      }
                  });
                  builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                    	  dialog.cancel();
                      }
                  });
                  builder.show();				
				}
		        break;
		    // This case stores the id exactly as case 45 does, but calls upload_profile_img and
		    // does not finish the activity itself.
		    case 46:
				json = (JSONObject) msg.obj;	
				if(json.optString("user_id").length()>0)
				{
				 SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(FaceBookLogin.this);
				 String user_id = json.optString("user_id");
				 SharedPreferences.Editor editor = settings.edit();
				 editor.putString("point_value_section", "point_val");
				 editor.putString("user_id_section", "user_id_1");
				 editor.putString("user_id_1", user_id);
				 editor.putBoolean("LOGIN_OK", true);
				 editor.commit();
				 BravivexApplication.getHelper(FaceBookLogin.this).save_meta_data("profile", "user_id", user_id);
				 loginProcedure.upload_profile_img(user_id);				
				}
				//ask for the username
				else
				{
				  AlertDialog.Builder builder = new AlertDialog.Builder(FaceBookLogin.this);
				  // The reply may supply the dialog title and a prefilled user_name; fixed
				  // defaults are used otherwise.
				  if(json.has("title"))
                    builder.setTitle(json.optString("title"));
				  else
                    builder.setTitle("Enter login id:");
                  final EditText input = new EditText(FaceBookLogin.this);
                  if(json.has("user_name"))
                    input.setText(json.optString("user_name"));
                  input.setInputType(InputType.TYPE_CLASS_TEXT);
                  builder.setView(input);

                  // Set up the buttons
                  builder.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                    	  loginProcedure.create_fb_identity(input.getText().toString());
                    	  hideSoftKeyboard(input);
                    	  dialog.dismiss();
                      }
                  });
                  builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                    	  dialog.cancel();
                      }
                  });
                  builder.show();							
				}
				break;
			 // Finishes with RESULT_OK without reading msg.obj.
			 case 47:
			 {
			    setResult(Activity.RESULT_OK, getIntent());
				finish();				
			 }
				break;
				
		  }
		 } catch (Exception e)
		 {
			 
		 }			
	}	
	 

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);    
	}	
	
}
