/*
 * Shows a rating prompt and reports the user's choice back to whichever activity started it. When
 * launched with extras, it displays the passed "deviceid" and gives each of its three buttons a
 * listener. Each button puts an integer "MODE" (0, 1 or 5) into the launching intent, returns that
 * intent with RESULT_OK and closes the screen. The class also holds an email-format check and a
 * centred long-toast helper.
 */
package bravivex.waktusolat.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class RegistrationRating extends Activity {
	private Activity mAct;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAct = this;
		setContentView(R.layout.register_rating);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Without extras no listener is attached, so the three buttons do nothing when tapped.
		if (extras != null) {
			
			String deviceid;

			deviceid = extras.getString("deviceid"); 
	       ((TextView)findViewById(R.id.deviceid)).setText("DeviceId:"+deviceid);
	       Button btn = (Button)findViewById(R.id.i_love_it);
	       btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
		           	// The result is the launching intent itself, so the caller gets back its own
		           	// extras, such as "deviceid", together with MODE.
		           	Intent intent = mAct.getIntent();
					intent.putExtra("MODE",0);
					setResult(RESULT_OK, intent);
					mAct.finish();
					
				}
			});
	       btn = (Button)findViewById(R.id.needs_work);
	       btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
		           	Intent intent = mAct.getIntent();
					intent.putExtra("MODE",1);
					setResult(RESULT_OK, intent);
					mAct.finish();
					
				}
			});
	       btn = (Button)findViewById(R.id.maybe_later);
	       btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
		           	Intent intent = mAct.getIntent();
					intent.putExtra("MODE",5);
					setResult(RESULT_OK, intent);
					mAct.finish();
					
				}
			});
	      
			

		}

	}
	
	/**
	 * Returns false for null; otherwise the whole sequence must match Android's built-in email
	 * address pattern.
	 */
	public final static boolean isValidEmail(CharSequence target) {
	    if (target == null) {
	        return false;
	    }
	    return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}
	
	 private void showMsg(String msg){
			Context context = RegistrationRating.this;
			int duration = Toast.LENGTH_LONG;

			Toast toast = Toast.makeText(context, 
					msg, 
					duration);

			// Halves the toast's default offsets, so it sits at the centre, slightly nudged by
			// half those offsets.
			toast.setGravity(Gravity.CENTER, 
					toast.getXOffset() / 2, 
					toast.getYOffset() / 2);
			toast.show();
		}
}
