/*
 * Drives sign-in and sign-up against a server through a LoginProcedure, whose results come back as
 * messages that activity_handleMessage switches on. The verify button runs a small state machine
 * held in verify_id: 0 looks up an identity, 1 collects a name, 2 creates a login id, and 5 asks
 * for password recovery. The result handlers move between these states and re-enable the controls.
 * The sign-in button sends the id and password instead. Every successful identity result stores
 * the user id in the default SharedPreferences and in the database profile metadata, then finishes
 * with RESULT_OK.
 */
package bravivex.waktusolat.com;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.BravivexApplication;
import com.ixremex.lib.LoginProcedure;
import com.ixremex.lib.R;
import com.ixremex.lib.baseActivity;

import java.io.File;

import org.json.JSONObject;

public class SignUpActivity extends baseActivity {

	Toolbar toolbar;

	/**
	 * Current step of the verify button, starting at 0 as an int field. Both the click handler and
	 * activity_handleMessage set it, so a step only changes once its server answer arrives.
	 */
	int verify_id;

	LoginProcedure loginProcedure;
	private DatabaseHandler mOpenHelper;

	private String userid = "";

	final String TAG = "demoapp";

	private String nearby_svr, nearby_svr2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		nearby_svr = BravivexApplication.getHelper(this).get_nearby_svr();
		nearby_svr2 = nearby_svr;

		setContentView(R.layout.sign_up_activity);

		disable_ads();

		View pb = findViewById(R.id.pbHeaderProgress);
		pb.setVisibility(View.GONE);

		mOpenHelper = BravivexApplication.getHelper(this);
		// LoginProcedure gets this activity's handler to report through. The message codes 44 to
		// 47 and 145 in activity_handleMessage are read from it.
		loginProcedure = new LoginProcedure(this, nearby_svr2, "apps");
		loginProcedure.mHandler = mUpdateHandler;

		mOpenHelper.get_meta_data("profile", "user_id");

		// The logo is shown only when the venueid resource is non-empty and the stored
		// logo_profile names an existing file. The path is "uploads" + logo_profile with no
		// separator added, so "/logo.png" gives uploads/logo.png under the external path.
		if (getResources().getString(R.string.venueid).length() > 0) {
			String logo_profile = mOpenHelper.get_meta_data("venue_profile", "logo_profile");

			if (logo_profile.length() > 0) {
				File ext_path = BravivexApplication.get_external_path();

				File uploaded_file = new File(ext_path, "uploads"+logo_profile);

				if (uploaded_file.exists()) {
					BitmapAjaxCallback cb = new BitmapAjaxCallback() {
						@Override
						public void callback(String url, ImageView iv, Bitmap bitmap, AjaxStatus status) {
							// The loaded bitmap is cropped to a circle before it is set into
							// profile_img.
							iv.setImageBitmap(GLClockDesign.getCirclularBitmap(bitmap));
						}
					};

					cb.url(uploaded_file.getAbsolutePath()).animation(-1).ratio(1.0f);

					AQuery aq = new AQuery(this);
					aq.id(R.id.profile_img).image(cb);
				}
			}
		}

		toolbar = findViewById(R.id.toolbar);
		// Sets the Toolbar to act as the ActionBar for this Activity window.
		// Make sure the toolbar exists in the activity and is not null
		setSupportActionBar(toolbar);

		if (getSupportActionBar()!=null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}

		// Without extras neither layout branch runs: every control keeps its layout visibility,
		// the EULA button keeps its layout state, and eula stays "".
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			boolean signup = extras.getBoolean("signup", false);
			// In sign-up mode the password and sign-in controls are hidden, so the user first
			// enters an email or userid for lookup. Plain sign-in hides the verify button and the
			// info text instead.
			if (signup) {
				toolbar.setSubtitle("Sign-In/Sign-Up");
				findViewById(R.id.sign_in_button).setVisibility(View.GONE);
				findViewById(R.id.password_id).setVisibility(View.GONE);
				findViewById(R.id.password_label).setVisibility(View.GONE);
				TextView email_label = findViewById(R.id.email_label_id);
				email_label.setText("Email Addr (or userid):");
			} else {
				toolbar.setSubtitle("Sign-In");
				findViewById(R.id.info_id).setVisibility(View.GONE);
				findViewById(R.id.verify_email).setVisibility(View.GONE);
			}

			loginProcedure.venueid = extras.getString("venueid", "");
			eula=extras.getString("eula", "");
			Log.d(tag,eula);
			// The EULA button is offered only when the caller passed a non-empty eula extra.
			if (eula.isEmpty()) {
				findViewById(R.id.id_eula).setVisibility(View.GONE);
			} else {
				Button eula_bt = findViewById(R.id.id_eula);
				eula_bt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent eula_intent = new Intent(SignUpActivity.this, EULAActivity.class);
						SignUpActivity.this.startActivity(eula_intent);

					}

				});
			}
		}

		final Button verify_email = findViewById(R.id.verify_email);
		verify_email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				verify_email.setEnabled(false);

				EditText ed = findViewById(R.id.user_id);

				findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);

				// The button is disabled and the progress bar shown before this switch; the result
				// handlers in activity_handleMessage re-enable and hide them. States 1 and 2 with
				// empty input send no request, so they restore both here.
				switch (verify_id) {
					case 0:
						// Both branches send the same lookup. The email check only sets
						// valid_email and email_addr, which later decide in message 45 whether an
						// unknown id leads to sign-up. email_addr is also the address sent with
						// create in step 2.
						if (isEmailValid(ed.getText().toString())==true) {
							valid_email = true;
							email_addr = ed.getText().toString();
							loginProcedure.fb_id = "";
							loginProcedure.verify_identity(ed.getText().toString());
						} else {
							loginProcedure.fb_id = "";
							loginProcedure.verify_identity(ed.getText().toString());
						}
						break;
					// Step 1 sends no request. A non-empty name is kept on LoginProcedure.Name and
					// the step moves to 2, with the field pre-filled with the user_name suggested
					// by the lookup.
					case 1:
						verify_email.setEnabled(true);
						loginProcedure.Name = ed.getText().toString();
						if (loginProcedure.Name.length() > 0) {
							TextView email_label = findViewById(R.id.email_label_id);
							email_label.setText("Please enter loginid:");
							verify_id = 2;
							ed.setText(user_name);
							findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
						} else {
							findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
							loginProcedure.showMsg("Please enter your name.");
						}
						break;
					// Step 2 creates the identity from the typed login id plus the email captured
					// in step 0. Its answer is handled as message 46.
					case 2:
						if (!ed.getText().toString().isEmpty()) {
							loginProcedure.fb_id = "";
							loginProcedure.email_addr = email_addr;
							loginProcedure.create_fb_identity(ed.getText().toString());
						} else {
							verify_email.setEnabled(true);
							findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
							loginProcedure.showMsg( "Please enter loginid." );
						}
						break;
					// Step 5 is only reached after message 45 finds an existing email. It requests
					// recovery for the text still in the field.
					case 5:
						loginProcedure.fb_id = "";
						loginProcedure.recover_identity(ed.getText().toString());
						break;
				}

			}
		});

		final Button loginbut = findViewById(R.id.sign_in_button);
		loginbut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The button and both fields stay disabled until message 44 arrives. Failure
				// re-enables them; success finishes the activity.
				loginbut.setEnabled(false);

				EditText ed = findViewById(R.id.user_id);
				EditText ed_pwd = findViewById(R.id.password_id);

				findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);

				ed.setEnabled(false);
				ed_pwd.setEnabled(false);
				loginProcedure.validate_identity(ed.getText().toString(), ed_pwd.getText().toString());
			}
		});

	}

	public static boolean isEmailValid(String target)
	{
		if ( target == null || TextUtils.isEmpty(target)) {
			return false;
		}
		else {
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}

	// [START is_valid_email]
	private boolean isValidEmail(String email) {
		// Unlike isEmailValid, this has no null or empty guard before matching.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
	// [END is_valid_email]

	private boolean valid_email = false;

	/**
	 * email_addr holds the address from step 0, sent with create. user_name holds the lookup's
	 * suggested name, used to pre-fill the login id in step 1.
	 */
	private String email_addr="", user_name = "";

	private String eula = "";

	private String tag = "signUpActivity";

	@Override
	protected void activity_handleMessage(Message msg) {
		// msg.obj is cast to JSONObject for messages 44 to 46. An exception in any case ends
		// handling of that message with nothing logged.
		try {
			Log.d("demoapp", "activity_handleMessage:" + msg.what);
			JSONObject data;

			switch (msg.what) {
				// recovery email sent
				case 145:
					View pb = findViewById(R.id.pbHeaderProgress);
					pb.setVisibility(View.GONE);
					findViewById(R.id.info_id).setVisibility(View.VISIBLE);
					TextView tv = findViewById(R.id.info_id);
					tv.setText("An email has been sent to you inbox. Follow the instructions.");
					Button verify_bt = findViewById(R.id.verify_email);
					// After the recovery notice, the verify button is left disabled.
					verify_bt.setEnabled(false);
					break;
				// sign-in result
				case 44:
					// Sign-in succeeds only when "access" is exactly "OK". The id is read from the
					// key "ID" here, while 45 and 46 read "user_id".
					data = (JSONObject)msg.obj;
					String access = data.optString("access");
					if (access.equals("OK")) {
						userid = data.optString("ID");

						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
						prefs.edit();

						// The same keys are written in 44, 45 and 46. user_id_section names the
						// key user_id_1 that holds the id, and LOGIN_OK marks the login. apply()
						// writes in the background.
						SharedPreferences.Editor editor = prefs.edit();

						editor.putString("point_value_section", "point_val");
						editor.putString("user_id_section", "user_id_1");

						// store the user id in the SharedPreferences file
						editor.putString("user_id_1", userid);
						editor.putBoolean("LOGIN_OK", true);
						editor.apply();

						mOpenHelper.save_meta_data("profile", "user_id", userid);
						mOpenHelper.save_meta_data("profile", "logged", "1");

						Intent data1 = getIntent();
						// The launching intent is returned with RESULT_OK, so the caller receives
						// the sign-in result.
						setResult(RESULT_OK, data1);
						finish();
					} else {
						// The failure path restores exactly what the sign-in click disabled: both
						// fields, the button and the progress bar.
						EditText ed_usr = findViewById(R.id.user_id);
						EditText ed_pwd = findViewById(R.id.password_id);

						ed_usr.setEnabled(true);
						ed_pwd.setEnabled(true);

						loginProcedure.showMsg( "Login Failed!" );

						final Button loginbut = findViewById(R.id.sign_in_button);

						loginbut.setEnabled(true);

						View pb_header = findViewById(R.id.pbHeaderProgress);
						pb_header.setVisibility(View.GONE);

					}
					break;
				// identity lookup result
				case 45:
					// Lookup has three outcomes: an id was found, no id with a non-empty fb_id, or
					// no id without one.
					pb = findViewById(R.id.pbHeaderProgress);
					pb.setVisibility(View.GONE);

					data = (JSONObject) msg.obj;
					if (data.optString("user_id").length() > 0) {
						// A found id with a non-empty fb_id signs in directly, with no password.
						// Every request sent from this activity clears fb_id first, so this
						// activity never sets it non-empty.
						if (loginProcedure.fb_id.isEmpty() == false) {
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
							userid = data.optString("user_id");

							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("point_value_section", "point_val");
							editor.putString("user_id_section", "user_id_1");
							// store the user id in the SharedPreferences file
							editor.putString("user_id_1", userid);
							editor.putBoolean("LOGIN_OK", true);
							editor.apply();

							DatabaseHandler mOpenHelper = BravivexApplication.getHelper(this);
							mOpenHelper.save_meta_data("profile", "user_id", userid);
							mOpenHelper.save_meta_data("profile", "logged", "1");

							Intent data2 = getIntent();
							setResult(RESULT_OK, data2);
							finish();
						} else {
							// A found id without fb_id switches to password entry with the id
							// field locked. Email input also turns the verify button into Forget
							// Password and moves to step 5.
							toolbar.setSubtitle("Sign-In");
							EditText ed = findViewById(R.id.user_id);
							ed.setEnabled(false);
							findViewById(R.id.info_id).setVisibility(View.VISIBLE);
							findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
							findViewById(R.id.password_id).setVisibility(View.VISIBLE);
							findViewById(R.id.password_label).setVisibility(View.VISIBLE);
							TextView tv_info = findViewById(R.id.info_id);

							EditText user_pswd = findViewById(R.id.password_id);
							user_pswd.requestFocus();

							if (valid_email == true) {
								tv_info.setText("Email already exist. If you can't remember the password click on Forget Password button to recover it, or key-in password to sign-in.");
								verify_bt = findViewById(R.id.verify_email);
								verify_bt.setEnabled(true);
								verify_bt.setText("Forget Password");
								verify_id = 5;
							}
						}
					} else if (loginProcedure.fb_id.length() > 0) {
						// No id but an fb_id: a dialog asks for a userid, pre-filled with the
						// server's suggestion. OK sends create, whose answer comes back as message
						// 46.
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle("Enter userid:");

						final EditText input = new EditText(this);
						if (data.has("user_name"))
							input.setText(data.optString("user_name"));
						input.setInputType(InputType.TYPE_CLASS_TEXT);
						builder.setView(input);

						// Set up the buttons
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) {
								findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
								loginProcedure.create_fb_identity(input.getText().toString());
								hideSoftKeyboard(input);
								dialog.dismiss();
							}
						});
						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});

						builder.show();
					} else {
						// Email input that is not found starts sign-up: the field is cleared for a
						// name and the step becomes 1. Non-email input reports failure and returns
						// to step 0.
						if (valid_email == true) {
							TextView email_label = findViewById(R.id.email_label_id);
							email_label.setText("Sign-up, please enter your name:");
							if (data.has("user_name"))
								user_name = data.optString("user_name");
							findViewById(R.id.info_id).setVisibility(View.GONE);
							verify_bt = findViewById(R.id.verify_email);
							verify_bt.setEnabled(true);
							verify_id = 1;
							EditText ed = findViewById(R.id.user_id);
							ed.setText("");
						} else {
							// The verify button is re-enabled so the input can be corrected.
							verify_bt = findViewById(R.id.verify_email);
							verify_bt.setEnabled(true);
							verify_id = 0;
							loginProcedure.showMsg("Login Failed!");
						}
					}
					break;
				// identity creation result
				case 46:
					data = (JSONObject) msg.obj;
					// A user_id in the answer means the identity was created, and it is saved as
					// in sign-in. With an fb_id the profile image is uploaded next, and message 47
					// finishes. Otherwise an email notice is shown and the activity stays open.
					if (data.optString("user_id").length() > 0) {
						userid = data.optString("user_id");

						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
						SharedPreferences.Editor editor = prefs.edit();

						editor.putString("point_value_section", "point_val");
						editor.putString("user_id_section", "user_id_1");

						// store the user id in the SharedPreferences file
						editor.putString("user_id_1", userid);
						editor.putBoolean("LOGIN_OK", true);
						editor.apply();

						DatabaseHandler mOpenHelper = BravivexApplication.getHelper(this);
						mOpenHelper.save_meta_data("profile", "user_id", userid);
						mOpenHelper.save_meta_data("profile", "logged", "1");
						if (loginProcedure.fb_id.length() > 0)
							loginProcedure.upload_profile_img(userid);
						else {
							findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
							findViewById(R.id.info_id).setVisibility(View.VISIBLE);
							TextView email_label = findViewById(R.id.info_id);
							email_label.setText("An email with login details has been sent to your inbox. If it's not there please check your spam box.");
						}
					} else {
						// Creation was refused. With an fb_id the dialog is shown again, titled
						// from the server when it sends "title". Without one, the step stays at 2
						// and the field is pre-filled with the server's suggested login id.
						if (loginProcedure.fb_id.length()>0) {
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							if (data.has("title"))
								builder.setTitle(data.optString("title"));
							else
								builder.setTitle("Enter login id:");

							final EditText input = new EditText(this);
							if (data.has("user_name"))
								input.setText(data.optString("user_name"));
							input.setInputType(InputType.TYPE_CLASS_TEXT);
							builder.setView(input);

							// Set up the buttons
							builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override public void onClick(DialogInterface dialog, int which) {
									findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
									loginProcedure.create_fb_identity(input.getText().toString());
									hideSoftKeyboard(input);
									dialog.dismiss();
								}
							});
							builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								@Override public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});

							builder.show();
						} else {
							pb = findViewById(R.id.pbHeaderProgress);
							pb.setVisibility(View.GONE);
							findViewById(R.id.info_id).setVisibility(View.VISIBLE);
							tv = findViewById(R.id.info_id);
							tv.setText("loginid has already exist. Click Next to use recommended loginid.");
							if (data.has("title"))
								tv.setText(data.optString("title"));

							verify_bt = findViewById(R.id.verify_email);
							verify_bt.setEnabled(true);
							verify_id = 2;
							EditText ed = findViewById(R.id.user_id);
							if (data.has("user_name"))
								ed.setText(data.optString("user_name"));
						}
					}
					break;
				// profile image upload done
				case 47:
					// The email reminder appears only without an fb_id. The activity finishes with
					// RESULT_OK in both cases.
					if (loginProcedure.fb_id.length() == 0)
						loginProcedure.showMsg( "Please check your email." );

					Intent data3 = getIntent();
					setResult(RESULT_OK, data3);

					finish();
					break;
			}
		} catch (Exception ex) {
		}

	}

	protected void hideSoftKeyboard(EditText editText) {
		// TYPE_NULL is set before hiding, so the dialog field also stops accepting keyboard input
		// once OK is pressed.
		editText.setInputType(InputType.TYPE_NULL);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

}
