/*
 * Shows a user profile through a UserProfileView and turns the numeric messages that the view and
 * its renderer post into actions. Those actions include follow requests, a phone verification
 * dialog, menu and profile edit dialogs, and image pickers. A picked or captured image is decoded
 * in a LoadImageUriTask, then sampled, rotated, scaled and center-cropped. The task posts the
 * result as message 912, which writes crop_img.png and opens CropResizeActivity. The crop result
 * is copied to a unique cache file, uploaded through UploadService and linked in the database
 * under the key that messages 911 and 913 later read. The profile_img flag, set from the options
 * menu, decides whether this image flow targets the profile picture or the background.
 */
package com.ixremex.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.TextureObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * activity_handleMessage overrides a hook declared by baseActivity. The actionBar, mUpdateHandler
 * and mCurrentLocation fields used below are not declared here, so they come from that superclass.
 */
public class MyProfileActivity extends baseActivity{

	/**
	 * Request codes passed to startActivityForResult. REQUEST_PICK_CAMERA is shared by the system
	 * camera intent and ActivityCamera2. onActivityResult also handles the literal codes 150 and
	 * 160.
	 */
	private static final int REQUEST_PICK_IMAGE = 1;
	private static final int REQUEST_PICK_CAMERA = 2;
	private static final int REQUEST_PICK_CROP_IMAGE = 3;
	View actionmenu;
	/**
	 * Copied from the "edit" extra. It allows the profile edit dialog and both image menu items.
	 * It also makes a tap on the follow texture do nothing.
	 */
	private boolean edited;
	private String userid = "";
	private String profile_id = "";
	/**
	 * Created only in onCreate, and only when the intent carries extras. Without extras it stays
	 * null.
	 */
	private UserProfileView userprofile;
	/**
	 * View inflated for the menu edit dialog in message 300. Its tag holds the tapped View, and
	 * that View's tag holds the menu JSON. dialogClickListener and request codes 150 and 160 read
	 * it back through these tags.
	 */
	private View lview = null;
	private String solat_svr="https://www.server.example/";
    private GPUImageView mGPUImageView = null;
    /**
     * Only its sleep method is called, from handleImage on the GPUImageView path.
     */
    private SavingHandler mSavingHandler = new SavingHandler();
	private String nearby_svr = "https://www.server.example/";
	/**
	 * Edit profile dialog view, inflated by message 602 or the settings item and read by
	 * dialogClickListener2 when Yes is pressed.
	 */
	private View profile_edit = null;
	PopupMenu sub_menu = null;
	/**
	 * True when the image flow targets the profile picture and false for the background. It
	 * chooses the crop aspect ratio, the upload query and the database link key.
	 */
	private boolean profile_img = false;
	private DataUpdateReceiver dataUpdateReceiver = null;
	/**
	 * Non-null while the verification dialog is open. Each button handler resets it to null, which
	 * lets the next verify-0 message open a fresh dialog.
	 */
	AlertDialog.Builder mbuilder = null;
	Vibrator vb = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the temp photo path so that onActivityResult can still find the camera file if
		// the activity is recreated while the camera app runs.
		if (savedInstanceState != null)
			mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
		setContentView(R.layout.user_profile);
		Log.d("actif","user_profile:1");
		vb = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		Log.d("actif","user_profile:2");
		activate_ads();
		Log.d("actif","user_profile:3");
		Bundle extras = getIntent().getExtras();


		actionBar.setSubtitle("User Profile");
		Log.d("actif","user_profile:4");
		if(extras != null)	{
			Log.d("actif","user_profile:5");
			userid = extras.getString("userid", "");
			Log.d("actif","user_profile:6" + userid);
			profile_id = extras.getString("profile_id","");

			if(profile_id == null){
				Log.d("prof","null");
			}
			else{
				Log.d("prof1",profile_id );
			}
			edited = extras.getBoolean("edit",false);
			userprofile = new UserProfileView(this, findViewById(android.R.id.content),profile_id,nearby_svr);
			userprofile.userid = userid;
			userprofile.profile_id = profile_id;
			// The handler is set before firstLoad so that messages from this view reach
			// activity_handleMessage of this activity.
			userprofile.mHandler = mUpdateHandler;
			if (UserProfileView.mRenderer != null) // made in firstLoad (with mHandler) on a first open
				UserProfileView.mRenderer.mMsgHandler = mUpdateHandler;

			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// Read before firstLoad; "MY" is used when no country code has been stored.
			userprofile.country_code = sharedPref.getString("countrycode", "MY");
            userprofile.firstLoad();
			userprofile.edited = edited;
		}
	}
	@Override
	protected void activity_handleMessage(Message msg) {
		
		Intent lIntent = null;
		try{
			switch (msg.what) {
			case 62:
				// Does nothing when the profile's jarray is empty or no EditText came with the
				// message.
				if(userprofile.jarray.length() > 0 && msg.obj != null)
					userprofile.softnetclass.show_user_info(userprofile.jarray,(EditText)msg.obj);
				return;

			case 168:
				// A message without an object is treated as {"verify":0}, that is, as a request to
				// open the code entry dialog.
				JSONObject joption = (JSONObject)msg.obj;
				if(joption == null){
					joption = new JSONObject();
					joption.put("verify",0);
				}
				// The dialog opens only for verify 0 with no dialog already showing. Any other
				// message, including a verify-0 message that arrives while the dialog is open,
				// goes to the result branch below and is judged by its "verified" field.
				if(joption.optInt("verify") == 0 && mbuilder == null){	// first request
					// Stores the time as epoch milliseconds in text form, for example "1000" one
					// second after the epoch.
					String last_request = String.valueOf(System.currentTimeMillis());
					userprofile.mOpenHelper.save_meta_data(profile_id,"last_request",last_request);  // to remember the last time verification request has send


					mbuilder = new AlertDialog.Builder(this);
					mbuilder.setTitle("Verification Code:");

					// Set up the input
					final EditText input = new EditText(this);
					// Plain text input for the verification code
					input.setInputType(InputType.TYPE_CLASS_TEXT );
					mbuilder.setView(input);
					// Not cancelable, so the dialog can only be closed with OK or Cancel, and each
					// of them clears mbuilder.
					mbuilder.setCancelable(false);
					// Set up the buttons
					mbuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// An empty entry closes the dialog and only shows a hint. The code is
							// sent only when it is non-empty.
							if(input.getText().toString().length() > 0){
								// hideSoftKeyboard runs only after the code has been sent, because
								// it also sets the field's input type to TYPE_NULL.
								userprofile.verify_phone_code(input.getText().toString(),false);
								hideSoftKeyboard(input);
								mbuilder = null;
								dialog.dismiss();

							}
							else {
								showMsg("Please enter verification code.");
								mbuilder = null;
							}
						}
					});
					mbuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling turns the verify switch back off, so the UI does not stay
							// in a half-started verification.
							Switch verify_phone = (Switch)userprofile.UserInput.findViewById(R.id.verify_phone);
							verify_phone.setChecked(false);
							mbuilder = null;
							dialog.cancel();

						}
					});

					mbuilder.show();
					return;
				}
				else{
					// On success the switch is disabled so the number cannot be verified again. On
					// failure it is turned off but stays enabled for a retry. The state is saved
					// as "1" or "0" in either case.
					if(joption.optInt("verified") == 1){
						TextView verified_status = (TextView)userprofile.UserInput.findViewById(R.id.verified_status);
						verified_status.setText("Verified");
						userprofile.mOpenHelper.save_meta_data(profile_id,"phone_verified","1");
						Switch verify_phone = (Switch)userprofile.UserInput.findViewById(R.id.verify_phone);
						verify_phone.setEnabled(false);
					}
					else{
						userprofile.showMsg("Incorrect verification code!");
						Switch verify_phone = (Switch)userprofile.UserInput.findViewById(R.id.verify_phone);
						TextView verified_status = (TextView)userprofile.UserInput.findViewById(R.id.verified_status);
						verified_status.setText("Unverified");
						userprofile.mOpenHelper.save_meta_data(profile_id,"phone_verified","0");
						verify_phone.setChecked(false);
						verify_phone.setEnabled(true);
					}
					return;
				}
			case 300:



				// msg.obj is the tapped menu item's View, and its tag is that item's JSON. The
				// dialog is prefilled from that JSON.
				View v = (View)msg.obj;
				JSONObject mJson = (JSONObject) v.getTag();
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Editing");

				LayoutInflater m_inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				lview = m_inflater.inflate(R.layout.menu_edit_layout, null);
				// Keeps the source View on the dialog view so that dialogClickListener can find
				// the JSON to update.
				lview.setTag(v);
				CheckBox menu_share = (CheckBox)lview.findViewById(R.id.id_share);

				EditText et = (EditText)lview.findViewById(R.id.menu_name);
				et.setText(mJson.optString("name"));
				menu_share.setVisibility(View.GONE);

				EditText desc = (EditText)lview.findViewById(R.id.menu_desc_id);
				if(desc != null)
					desc.setText(mJson.optString("menu_desc"));

				desc = (EditText)lview.findViewById(R.id.sub_category);
				if(desc != null)
					desc.setText(mJson.optString("sub_category"));

				RadioGroup radiogrp = (RadioGroup)lview.findViewById(R.id.myRadioGroup);
				// Any category other than "FOOD", including a missing one, selects the drink
				// button.
				if(mJson.optString("menu_category").equals("FOOD"))
					radiogrp.check(R.id.food_id);
				else
					radiogrp.check(R.id.drink_id);

				desc = (EditText)lview.findViewById(R.id.price_unit);
				desc.setText(mJson.optString("price_unit"));
				builder.setView(lview);
				// Add the buttons
				builder.setMessage("Edit Menu").setPositiveButton("Yes", dialogClickListener)
						.setNegativeButton("No", dialogClickListener).show();

				return;

			case 330:



				// msg.obj is the touched texture, and its id string selects the action.
				TextureObject tmp = (TextureObject) msg.obj;

				if(tmp.id.equals("follow"))	{
					// Follow acts only while viewing someone else's profile after its data has
					// loaded and while no load is running.
					if(!edited && !userprofile.bloading && userprofile.data_loaded) {
						userprofile.command_type = 19;
						// Server action 19 follows or unfollows when access is open or already
						// following. A closed profile instead shows "Requesting" and sends action
						// 85. A false return from do_svr_action means another request is still
						// running.
						if(!userprofile.access_denied || userprofile.following){
							if(!userprofile.do_svr_action(19,null,null,true))
								userprofile.showMsg("process busy!");

						}
						else{
							UserProfileView.mRenderer.tm.putText("follow_label", "Requesting");
							if(!userprofile.do_svr_action(85,null,null,true))
								userprofile.showMsg("process busy!");
						}
					}
				}
				else if(tmp.id.equals("gallery"))	{
				    Intent pickIntent = new Intent(Intent.ACTION_PICK);
				    pickIntent.setType("image/*");
				    // The picked URI comes back to onActivityResult as REQUEST_PICK_IMAGE.
				    // Clearing menu_mode hides the image menu that the options items toggle on.
				    startActivityForResult(pickIntent, REQUEST_PICK_IMAGE);
				    UserProfileView.mRenderer.menu_mode = false;
				}
				else if(tmp.id.equals("camera"))	{
					Log.d("actif","camera....");
					File photoFile = null;
					try {
						// createImageFile also sets mCurrentPhotoPath, which onActivityResult
						// falls back to. On IOException photoFile stays null, so no camera starts,
						// but menu_mode is still cleared.
						photoFile = createImageFile();
					} catch (IOException endDate) {
					}
					// Continue only if the File was successfully created
					if (photoFile != null) {
						Intent pickIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera app writes into the FileProvider URI. The authority string
						// comes from R.string.file_provider.
						pickIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						pickIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								FileProvider.getUriForFile(this,
										getResources().getString(R.string.file_provider ),
										photoFile));
						startActivityForResult(pickIntent, REQUEST_PICK_CAMERA);
					}
					UserProfileView.mRenderer.menu_mode = false;
				}

				else if(tmp.id.equals("event"))	{
					// The event, post and menu lists are not requested while a load is running.
					// The follower and following lists are requested regardless.
					if(userprofile.bloading == false)
						userprofile.get_event_list();
				}
				else if(tmp.id.equals("post"))	{
					if(userprofile.bloading == false)
						userprofile.get_my_posting();
				}
				else if(tmp.id.equals("follower"))	{
					userprofile.get_follower();
				}
				else if(tmp.id.equals("following"))	{
					userprofile.get_following();
				}
				else if(tmp.id.equals("menu"))	{
					if(userprofile.bloading == false)
						userprofile.get_menu_list();
				}
				// Vibrates for 150 ms after every texture tap, including ids that match no branch.
				vb.vibrate(150);
				return;

			case 345:
				lIntent = new Intent(this, ActivityGallery.class);
				lIntent.putExtra("camera",false);
				lIntent.putExtra("target_id",profile_id);
				// Needs mCurrentLocation to be set, which onLocationChanged does. While it is null
				// the call throws and the outer catch handles it.
				lIntent.putExtra("lat",mCurrentLocation.getLatitude());
				lIntent.putExtra("lng",mCurrentLocation.getLongitude());
				lIntent.putExtra("userid",userid);
				startActivity(lIntent);
				return;

			case 3000:
			   	// 3000 and 3001 are handled the same way: the EditText's tag is a JSONArray of
			   	// users to show.
			   	EditText user_name = (EditText)msg.obj;
				JSONArray jobj = (JSONArray)user_name.getTag();
			   	userprofile.softnetclass.show_user_info(jobj, user_name);
				return;
			case 3001:
			   	user_name = (EditText)msg.obj;
				jobj = (JSONArray)user_name.getTag();
				userprofile.softnetclass.show_user_info(jobj, user_name);
				return;


				case 600:


					// ActivityCamera2 reuses REQUEST_PICK_CAMERA. Its file comes back through
					// data.getData() in onActivityResult.
					Intent inte = new Intent(this, ActivityCamera2.class);

					inte.putExtra("camera",true);
					startActivityForResult(inte, REQUEST_PICK_CAMERA);

					return;


				case 602:
					// Same dialog as the settings menu item. The fields are prefilled from the
					// JSON kept as TitleView's tag.
					if(edited){
						builder = new AlertDialog.Builder(this);

						m_inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

						profile_edit = m_inflater.inflate(R.layout.edit_profile, null);

						JSONObject jtmp = (JSONObject)userprofile.TitleView.getTag();

						et = (EditText)profile_edit.findViewById(R.id.nickname);

						et.setText(jtmp.optString("nickname"));

						EditText user_motto = (EditText)profile_edit.findViewById(R.id.user_motto);

						user_motto.setText(jtmp.optString("user_motto"));



						builder.setView(profile_edit);
						// Add the buttons
						builder.setMessage("Edit Profile").setPositiveButton("Yes", dialogClickListener2)
								.setNegativeButton("No", dialogClickListener2).show();
					}
					else
						userprofile.showMsg("Can't edit!");
					return;

				case 601:
				   	// Same gallery pick as the texture menu, but menu_mode is left as it is.
				   	Intent pickIntent = new Intent(Intent.ACTION_PICK);
				    pickIntent.setType("image/*");
				    startActivityForResult(pickIntent, REQUEST_PICK_IMAGE);
					return;
				case 911:
					// Builds the profile picture texture. msg.obj may be null, in which case the
					// bitmap is decoded from the file linked to profile_id+"_profile", which
					// onActivityResult saves after a crop.
					Bitmap normal_img = (Bitmap)msg.obj;
					Bitmap obj = null;

					File extpath = BravivexApplication.get_external_path();
					String img_path = "";
					boolean file_exist = false;
					DatabaseHandler mOpenHelper = BravivexApplication.getHelper(this);
					img_path = mOpenHelper.get_link_file_by_id(profile_id+"_profile");

					if(img_path.length() > 0){
						File m_file = new File(extpath,img_path);
						file_exist = m_file.exists();

						if(normal_img == null){
							normal_img = BitmapFactory.decodeFile(m_file.getAbsolutePath());
						}
						// getCirclularBitmap may return its input. The original is recycled only
						// when a new bitmap came back, so the bitmap still in use is never
						// recycled.
						obj = GLClockDesign.getCirclularBitmap(normal_img);
						if(obj != normal_img){
							normal_img.recycle();
							normal_img = obj;
						}

					}
					else{
						if(normal_img != null){
							obj = GLClockDesign.getCirclularBitmap(normal_img);
							if(obj != normal_img){
								normal_img.recycle();
								normal_img = obj;
							}
						}
					}

					// With no linked file on disk, the given bitmap is written to the fixed name
					// profile.png and that name becomes the texture's filename. If the write
					// throws, file_exist stays false and no texture is added.
					if(!file_exist && normal_img != null){
						img_path = "profile.png";
						File image_file = new File(extpath,"profile.png");
				     	FileOutputStream fop = null;
				     	try{

				     		fop = new FileOutputStream(image_file);
				     		normal_img.compress(Bitmap.CompressFormat.PNG, 100, fop);
				        	fop.flush();
				        	fop.close();
				        	file_exist = true;
				     	}
				     	catch(IOException io){};
					}

				   	if(file_exist)
				   	{
				   		try{
							// bitmap_list is shared with the renderer, so the add happens while
							// holding its _mutex.
							UserProfileView.mRenderer._mutex.lock();
							BitmapTexture bt = new BitmapTexture(null,"");
							if(normal_img != null)
								bt.bmp = normal_img;
					        bt.x = 0.0f;
					        bt.y = 0.0f;
					        bt.w = 1.0f;
					        bt.h = 1.0f;
					        // The texture fills normalized coordinates 0..1 on both axes. z_order
					        // 0 places it above the background's -1.
					        bt.mode = 5;
					        bt.z_order = 0;
					        bt.visible = true;
							bt.resource_file = false;
							bt.filename = img_path;
							bt.ServiceID = "profile_img";
							bt.touch_filtered = false;

							// reinit is set to false only when the bitmap is handed over directly.
							// Without a bitmap it keeps its default, and only the filename is
							// given.
							if(normal_img != null)
								bt.reinit = false;

							UserProfileView.mRenderer.bitmap_list.add(bt);
							UserProfileView.mRenderer._mutex.unlock();
				   		}
						catch(Exception e){
							e.printStackTrace();
							return;
						}
				   	}

			   		return;

				case 913:

					// Background counterpart of 911, using the link key
					// profile_id+"_backgnd_profile" and the fallback file profile_backgnd.png.
					obj = (Bitmap)msg.obj;
			   		extpath = BravivexApplication.get_external_path();
					img_path = "";
					file_exist = false;
			   		mOpenHelper = BravivexApplication.getHelper(this);
					img_path = mOpenHelper.get_link_file_by_id(profile_id+"_backgnd_profile");

					if(img_path.length() > 0){
						File m_file = new File(extpath,img_path);
						file_exist = m_file.exists();
						// When the linked file exists, the passed bitmap is recycled and the
						// texture gets only the filename, never bt.bmp.
						if(file_exist && obj != null) obj.recycle();

					}

					if(!file_exist && obj != null){
						img_path = "profile_backgnd.png";
						File image_file = new File(extpath,"profile_backgnd.png");
				     	FileOutputStream fop = null;
				     	try{

				     		fop = new FileOutputStream(image_file);
				     		obj.compress(Bitmap.CompressFormat.PNG, 100, fop);
				        	fop.flush();
				        	fop.close();
				        	file_exist = true;
				     	}
				     	catch(IOException io){};
					}

			   		if(file_exist)
			   		{
			   			try{
							UserProfileView.mRenderer._mutex.lock();
							BitmapTexture bt = new BitmapTexture(null,"");

					        bt.x = 0.0f;
					        bt.y = 0.0f;
					        bt.w = 1.0f;
					        bt.h = 1.0f;
					        bt.mode = 5;
					        // -1 places the background below the profile picture texture, which
					        // uses 0.
					        bt.z_order = -1;
					        bt.visible = true;
							bt.resource_file = false;
							bt.filename = img_path;
							bt.ServiceID = "profile_backgnd";
							bt.touch_filtered = false;


							UserProfileView.mRenderer.bitmap_list.add(bt);
							UserProfileView.mRenderer._mutex.unlock();

			   		}
			   		catch(Exception e){
			   			e.printStackTrace();
						return;
			   		}
			   		}

			   		return;

			   	case 912:{
					// Result of LoadImageTask.onPostExecute, already sampled, rotated and cropped.
					// A null bitmap throws at compress, the outer catch takes it, and no crop
					// screen opens.
					Bitmap event_img = (Bitmap)msg.obj;
					try{

						extpath = BravivexApplication.get_external_path();
						File image_file = new File(extpath,"crop_img.png");
				     	FileOutputStream fop = null;


				     	try{
				     		fop = new FileOutputStream(image_file);
				     		event_img .compress(Bitmap.CompressFormat.PNG, 100, fop);
				        	fop.flush();
				        	fop.close();


						   	lIntent = new Intent(this, CropResizeActivity.class);

							lIntent.putExtra("file","crop_img.png");
							// The crop area starts at 80% of the width and may shrink to 65%. Its
							// aspect ratio is 1.0 for a round profile picture and the screen's
							// width-to-height ratio for a background.
							lIntent.putExtra("width_ratio", 0.80f);
							if(profile_img)
								lIntent.putExtra("aspect_ratio", 1.0f);
							else
								lIntent.putExtra("aspect_ratio", UserProfileView.mRenderer.mScreenWidth/UserProfileView.mRenderer.mScreenHeight);
							lIntent.putExtra("min_width_ratio", 0.65f);

						   	startActivityForResult(lIntent, REQUEST_PICK_CROP_IMAGE);
				     	}
				     	catch(IOException io){}

						// The bitmap has been written to crop_img.png by now, so it is no longer
						// needed in memory.
						event_img.recycle();
					}
					catch(Exception ex1){
						ex1.printStackTrace();
					}

			   	}
					return;
				default: break;
			}//switch (msg.what)
		}
		catch(Exception ex){
			Log.d("actif",ex.getMessage());
		}

	}
	/**
	 * Maps a URI to a path. For content URIs it reads the MediaStore DATA column of the first row,
	 * and returns "unknown" when there is no row. For file URIs it returns the path. For any other
	 * scheme it returns "unknown_" plus the last path segment.
	 */
	public static String getFileNameByUri(Context context, Uri uri)
    {
        String filepath = "";
        if (uri.getScheme().toString().compareTo("content") == 0)
        {
              Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
              if (cursor.moveToFirst())
              {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    Uri filePathUri = Uri.parse(cursor.getString(column_index));
                    filepath = filePathUri.getPath().toString();
              }
              else
              {
                    filepath = "unknown";
              }
        }
        else if (uri.getScheme().compareTo("file") == 0)
        {
              filepath = uri.getPath().toString();
        }
        else
        {
              filepath = "unknown_" + uri.getLastPathSegment();//unknown
        }
        return filepath;
    }

	@Override
	public void onPause() {
		// Always call the superclass method first
		super.onPause();

		// Pairs with the registration in onResume, so the receiver is active only while the
		// activity is in the foreground.
		unregisterReceiver(dataUpdateReceiver);
	}


	@Override
	public void onResume() {
		// Always call the superclass method first
		super.onResume();

		if(dataUpdateReceiver == null)
			dataUpdateReceiver = new DataUpdateReceiver();
		IntentFilter intentFilter = new IntentFilter("IMG_PROFILE");

		// From API 33 a receiver registered at runtime must state whether it is exported.
		// NOT_EXPORTED keeps other apps from sending IMG_PROFILE to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(dataUpdateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(dataUpdateReceiver, intentFilter);
		}
	}

	/**
	 * Reacts only to the IMG_PROFILE action, showing the upload-done message on the profile view.
	 */
	private class DataUpdateReceiver extends BroadcastReceiver {
		@Override

		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("IMG_PROFILE"))
			{
				userprofile.showMsg("Image profile uploaded ... done!");

			}
		}
	}
	/**
	 * Decodes an image twice: first for its bounds only, then with a sample size chosen from those
	 * bounds. It then rotates, scales and center-crops the result to the screen width, and posts
	 * it as message 912. Subclasses supply the decode source and the orientation in degrees.
	 */
	private abstract class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
		private Handler mHandler;
		private int mOutputWidth;
		private int mOutputHeight;
		private int mScaleType = CENTER_CROP;
		private static final int CENTER_CROP = 0;

		public LoadImageTask(final Handler handler) {
			mHandler = handler;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// Both targets start at the screen width, a square. loadResizedImage then derives the
			// height from the image's aspect ratio.
			mOutputWidth = (int)userprofile.mGLView.mRenderer.mScreenWidth;
			mOutputHeight = (int)userprofile.mGLView.mRenderer.mScreenWidth;
			return loadResizedImage();
		}

		@Override
		protected void onPostExecute(final Bitmap result) {
			super.onPostExecute(result);
			// Runs on the UI thread and sends even a null result, so 912 must cope with a missing
			// bitmap.
			Message msg = new Message();
			msg.what = 912;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}

		protected abstract Bitmap decode(final BitmapFactory.Options options);

		/**
		 * @return (0, 90, 180, 270)
		 */
		protected abstract int getImageOrientation() throws IOException;

		private Bitmap loadResizedImage() {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(options);

			// Bounds are read before rotation, so a 90 or 270 degree image swaps its sides. For a
			// 3000x4000 image and a target width of 1080, ratio is 1.333, giving a height of 1440
			// at 0 degrees and 810 at 90. On IOException the height stays square.
			float ratio = (float)options.outHeight / options.outWidth;
			try {
				final int orientation = getImageOrientation();
				switch (orientation) {
					case 90:
					case 270:
						mOutputHeight = (int) (mOutputWidth / ratio);
						break;
					case 0:
					case 180:
					default:
						mOutputHeight = (int) (ratio * mOutputWidth);
						break;
				}
			} catch (IOException e) {
				//default portrait
				e.printStackTrace();
			}


			int scale = 1;
			// Raises the divisor while both sides still exceed the target, then steps back one so
			// that neither side drops below it. For 3000x4000 and 1080x1440, scale 3 gives 1000 <
			// 1080, the loop stops, and 2 is used. An image already smaller ends at 0 and is reset
			// to 1.
			while (checkSize(options.outWidth / scale > mOutputWidth, options.outHeight / scale > mOutputHeight)) {
				scale++;
			}

			if (--scale < 1) {
				scale = 1;
			}

			options.inJustDecodeBounds = false;
			// BitmapFactory uses a power of two for inSampleSize and rounds other values down.
			options.inSampleSize = scale;
			// RGB_565 uses two bytes per pixel and has no alpha, halving memory compared with
			// ARGB_8888.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inTempStorage = new byte[32 * 1024];

			Bitmap bitmap = decode(options);
			if (bitmap == null) {
				return null;
			}

			bitmap = rotateImage(bitmap);
			return scaleBitmap(bitmap);
		}

		/**
		 * Asks for the orientation again. At 0 the same bitmap is returned. Otherwise a rotated
		 * copy replaces it and the source is recycled. On IOException the bitmap is returned
		 * unrotated.
		 */
		private Bitmap rotateImage(Bitmap bitmap) {

			if(bitmap == null) return null;
			try
			{
					Bitmap origin;
					int orientation = getImageOrientation();

					Log.d("WS","orientation:" + String.valueOf(orientation));

					if (orientation == 0) {
						origin = bitmap;
					}

					else {
						final Matrix matrix = new Matrix();
						matrix.postRotate(orientation);
						final int width = bitmap.getWidth();
						final int height = bitmap.getHeight();
						origin = bitmap;
						bitmap = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);

						origin.recycle();
						origin = null;
					}
			}catch (IOException e){
				e.printStackTrace();
			}
			return bitmap;

		}

		/**
		 * Scales so the bitmap covers the target on both sides, then cuts the centered
		 * target-sized area. For a 2000x1000 bitmap and a 1080x1080 target, the scale gives
		 * 2160x1080, x is 1080, and the crop starts at (540,0) with size 1080x1080.
		 */
		private Bitmap scaleBitmap(Bitmap bitmap) {
			final int[] size = getScaleSize(bitmap.getWidth(), bitmap.getHeight());
			Bitmap origin = Bitmap.createScaledBitmap(bitmap, size[0], size[1], true);
			// createScaledBitmap may return the same object when no scaling is needed. The source
			// is recycled only when a new one was made.
			if (origin != bitmap) {
				bitmap.recycle();
				bitmap = origin;
			}
			System.gc();
			if (mScaleType == CENTER_CROP) {
				final int x = size[0] - mOutputWidth;
				final int y = size[1] - mOutputHeight;
				origin = Bitmap.createBitmap(bitmap, x / 2, y / 2, size[0] - x, size[1] - y);
				if (origin != bitmap) {
					bitmap.recycle();
					bitmap = origin;
				}
			}
			return bitmap;
		}

		private int[] getScaleSize(final int width, final int height) {
			// For CENTER_CROP a bitmap wider than the target is fitted by height, and any other
			// bitmap by width. Either way the other side ends up at least as large as the target,
			// and both sides are rounded to whole pixels.
			final float bitmapRatio = (float)width / (float) height;
			final float outputRatio = (float)mOutputWidth / (float) mOutputHeight;
			float scaledWidth;
			float scaledHeight;
			if (mScaleType == CENTER_CROP ? bitmapRatio > outputRatio : bitmapRatio < outputRatio) {
				scaledHeight = mOutputHeight;
				scaledWidth = (float) width / (float) height * scaledHeight;
			} else {
				scaledWidth = mOutputWidth;
				scaledHeight = (float) height / (float) width * scaledWidth;
			}
			return new int[]{ Math.round(scaledWidth) , Math.round(scaledHeight) };
		}

		/**
		 * For CENTER_CROP, sampling continues only while both sides are larger than the target.
		 * The other mode continues while either side is.
		 */
		private boolean checkSize(final boolean widthLarger, final boolean heightLarger) {
			if (mScaleType == CENTER_CROP) {
				return widthLarger && heightLarger;
			}
			return widthLarger || heightLarger;
		}
	}
	/**
	 * Decodes from the given URI: http and https schemes through a URL stream, everything else
	 * through the ContentResolver. Any exception returns null.
	 */
	private class LoadImageUriTask extends LoadImageTask {
		private final Uri mUri;

		public LoadImageUriTask(Uri mUri, final Handler handler) {
			super(handler);
			this.mUri = mUri;
		}

		@Override
		protected Bitmap decode(final BitmapFactory.Options options) {
			try {
				InputStream is;
				final String scheme = mUri.getScheme();
				if (scheme.startsWith("http") || scheme.startsWith("https")) {
					is = new URL(mUri.toString()).openStream();
				} else {
					is = getContentResolver().openInputStream(mUri);
				}
				return BitmapFactory.decodeStream(is, null, options);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected int getImageOrientation() throws IOException {
			Log.d("WS","Get Image Orientation");
			final Cursor cursor = getContentResolver().query(mUri,
				new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

			if (cursor == null || cursor.getCount() != 1) {
				Log.d("WS","not found in MediaStore:" + mUri.getPath());
			    ExifInterface ei = new ExifInterface(mUri.getPath());
			    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			    switch(orientation) {
			        case ExifInterface.ORIENTATION_ROTATE_90:
			            return 90;

			        case ExifInterface.ORIENTATION_ROTATE_180:
			            return 180;

			        case ExifInterface.ORIENTATION_ROTATE_270:
			            return 270;

			        case ExifInterface.ORIENTATION_NORMAL:
			        default:
			            return 0;
			    }
			}

			cursor.moveToFirst();
			return cursor.getInt(0);
		}
	}

	/**
	 * Starts UploadService with a query carrying function_id 7 and the user id. For the background
	 * the query also carries profile_backgnd=1. The filename is the absolute path of the unique
	 * cache copy.
	 */
	private void saveImage(String filename){
		String querystr = "";
        userprofile.showMsg("Uploading profile image...wait!");
        querystr = "function_id="+String.valueOf(7)+"&"+"userid="+userid;


        if(profile_img == false)
        	querystr = querystr+querystr+"&"+"profile_backgnd=1";


		Intent intent = new Intent(this,UploadService.class);
		intent.putExtra("querystr",querystr);
		intent.putExtra("svr_url","apps/sc_functions.php?");
		intent.putExtra("id",100);
		intent.putExtra("delete",false); //remove after uploaded
		intent.putExtra("title","Profile Image...");
		intent.putExtra("filename", filename);
		Log.d("d","saving...3.1");
		startService(intent);
	}

    @SuppressLint("HandlerLeak")
	class SavingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

        }

        public void sleep(long delayMillis) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }
    /**
     * Copies in 1 KB chunks until read returns -1. dst is created or truncated, and both streams
     * are closed in finally blocks even when a read or write throws.
     */
    public void copy(File src, File dst) throws IOException {
     	InputStream in = new FileInputStream(src);
     	try {
          	OutputStream out = new FileOutputStream(dst);
          	try {
             	// Transfer bytes from in to out
             	byte[] buf = new byte[1024];
             	int len;
             	while ((len = in.read(buf)) > 0) {
                	out.write(buf, 0, len);
             	}
          	} finally {
             	out.close();
          	}
     	} finally {
          	in.close();
     	}
    }
    /**
     * Absolute path of the temp file from createImageFile, kept across recreation by
     * onSaveInstanceState.
     */
    String mCurrentPhotoPath;
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }
    /**
     * Routes picker, camera, lookup and crop results back into the profile. Images from the
     * gallery or camera go to handleImage.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

    	super.onActivityResult(requestCode, resultCode, data);

	    switch (requestCode) {
		    case REQUEST_PICK_IMAGE:
		    	if (resultCode == Activity.RESULT_OK) {
			        // On RESULT_OK the picker's intent carries the chosen image URI.
			        final Uri imageUri = data.getData();
			        handleImage(imageUri);
		    	}
                break;
		    case REQUEST_PICK_CAMERA:
		    	if (resultCode == Activity.RESULT_OK) {
			        // ActivityCamera2 (message 600) returns its file in the intent. The system
			        // camera writes to mCurrentPhotoPath, set by createImageFile before it starts.
			        final Uri photoUri = data != null && data.getData() != null ? data.getData()
			        		: mCurrentPhotoPath != null ? Uri.fromFile(new File(mCurrentPhotoPath)) : null;

			        if (photoUri != null)
			        	handleImage(photoUri);
		    	}
                break;
			
            case (150) : {
            	try{
	                if (resultCode == Activity.RESULT_OK) {


		            	if(data!= null){
		                    String venueid = data.getStringExtra("venueid");
		            		// lview's tag is the menu item View from message 300. Results 150 and
		            		// 160 store venueid or menuid in that JSON before asking the view to
		            		// update the menu.
		            		JSONObject jtmp = (JSONObject)lview.getTag();
		            		jtmp.put("venueid", venueid);
		            		userprofile.update_menu_by_venue(lview);
		            	}

	        		}
                }
            	catch(JSONException jx){};
            }
            break;
			case (160) : {
				if (resultCode == Activity.RESULT_OK) {


					if(data!= null){
						try{
							String menu_id = data.getStringExtra("menuid");
							JSONObject jtmp = (JSONObject)lview.getTag();
							jtmp.put("menuid", menu_id);
							userprofile.update_menu(lview);
						}
						catch(JSONException jx){};
					}

				}
            }
            break;

		    case REQUEST_PICK_CROP_IMAGE:
				if (resultCode == Activity.RESULT_OK) {
					try{
						/* to be safe by saving to unique filename */
						String unique_filename = "cache/"+String.valueOf(System.currentTimeMillis())+".png";
						File extpath = BravivexApplication.get_external_path();
						// Nothing is saved when the external directory does not exist.
						if(extpath.exists() == false){
							return;
						}
						if(extpath.exists() == false){
							if(extpath.exists() == false)
								extpath.mkdir();

						}
						File new_name = new File(extpath,unique_filename);

						// The cropped image is read from event_backgnd_crop.png under the external
						// path, copied to the unique name, and then uploaded.
						File crop_file = new File(extpath,"event_backgnd_crop.png");

						try{
							copy(crop_file,new_name);
							saveImage(new_name.getAbsolutePath());
							DatabaseHandler mOpenHelper = BravivexApplication.getHelper(this);

							// The link key matches what messages 911 and 913 read:
							// profile_id+"_backgnd_profile" for the background and
							// profile_id+"_profile" for the picture.
							if(!profile_img)
								mOpenHelper.save_link(profile_id + "_backgnd_profile",unique_filename,new_name.getAbsolutePath());
							else
								mOpenHelper.save_link(profile_id + "_profile",unique_filename,new_name.getAbsolutePath());

						}
						catch(IOException io){}

					}
					catch(Exception ex){
						ex.printStackTrace();
					}
           	}

                break;
		    default:
            break;
	    }
	}

    /**
     * createTempFile adds a unique middle part between the prefix and ".jpg" in the app's Pictures
     * directory. Its path is stored in mCurrentPhotoPath for the camera result.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "tempFileName";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",         /* suffix */
            storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }
    
    
    /**
     * With a GL view, the image goes through LoadImageUriTask, whose result arrives as message 912
     * and leads to the crop screen. Without one, the image is shown in the GPUImageView inside
     * TitleView at a 1:1 ratio and the plain profile image is hidden.
     */
    private void handleImage(final Uri imageUri) {
        if (userprofile.mGLView != null) {
            final LoadImageTask task = new LoadImageUriTask(imageUri, mUpdateHandler);
            task.execute();
        } else {
		    userprofile.TitleView.findViewById(R.id.gpuimage).setVisibility(View.VISIBLE);
		    userprofile.TitleView.findViewById(R.id.profile_img).setVisibility(View.GONE);

		    mGPUImageView = (GPUImageView)userprofile.TitleView.findViewById(R.id.gpuimage);
            if (mGPUImageView != null) {
                // File URIs are passed as a File and other schemes as a Uri.
                if("file".equals(imageUri.getScheme())) {
                    mGPUImageView.setImage(new File(imageUri.getPath()));
                } else {
                    mGPUImageView.setImage(imageUri);
                }

                // resize aspect ratio based
                mGPUImageView.setRatio(1f);

                mSavingHandler.sleep(2000);
            }
        }
    }
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.profile, menu);
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * Besides hiding the keyboard, it leaves the field's input type as TYPE_NULL.
	 */
	protected void hideSoftKeyboard(EditText ed) { // to hide soft keyboard manually
		ed.setInputType(InputType.TYPE_NULL);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ed.getWindowToken(), 0); 
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();


		if (id == R.id.action_setting) {
			if(edited){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				LayoutInflater m_inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				profile_edit = m_inflater.inflate(R.layout.edit_profile, null);

				JSONObject jtmp = (JSONObject)userprofile.TitleView.getTag();

				EditText et = (EditText)profile_edit.findViewById(R.id.nickname);

				et.setText(jtmp.optString("nickname"));

				EditText user_motto = (EditText)profile_edit.findViewById(R.id.user_motto);

				user_motto.setText(jtmp.optString("user_motto"));

				// Add the buttons
				builder.setView(profile_edit);
				builder.setMessage("Edit Profile").setPositiveButton("Yes", dialogClickListener2)
						.setNegativeButton("No", dialogClickListener2).show();
			}
			else
				userprofile.showMsg("Can't edit!");

		}
		else if (id == R.id.action_forgot_password) {

			Intent lintent = new Intent(Intent.ACTION_VIEW);

			// Opens the lost-password page of solat_svr in a browser.
			lintent.setData(Uri.parse(solat_svr+"apps/wp-login.php?action=lostpassword"));
			startActivity(lintent);
		}
		else if(id == R.id.profile_img_profile) {
			if(edited){
				// Selects the picture or background target and toggles the renderer's menu_mode.
				// The gallery and camera actions of message 330 clear it again. Both items require
				// edited.
				profile_img = true;
				UserProfileView.mRenderer.menu_mode = !UserProfileView.mRenderer.menu_mode;
			}
			else
				userprofile.showMsg("Can't edit!");
		}
		else if(id == R.id.profile_img_backgnd){

			if(edited){
				profile_img = false;
				UserProfileView.mRenderer.menu_mode = !UserProfileView.mRenderer.menu_mode;
			}
			else
				userprofile.showMsg("Can't edit!");
		}

		return super.onOptionsItemSelected(item);
	}
// Define the listener for dialog edit menu
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					JSONObject jobj_content;
					EditText et;
					View v = (View)lview.getTag();
					JSONObject mJson = (JSONObject) v.getTag();
					et = (EditText)lview.findViewById(R.id.menu_name);
					if(et.getText().toString().length() > 0){
						try {
							mJson.put("menu_name_temp",et.getText().toString());
							mJson.put("share",1);
							// jobj_content is the same object as mJson, so every temp key lands on
							// the item View's tag.
							jobj_content = mJson;

							et = (EditText)lview.findViewById(R.id.menu_desc_id);
							jobj_content.put("menu_desc_temp",et.getText().toString());

							et = (EditText)lview.findViewById(R.id.sub_category);
							jobj_content.put("sub_category_temp",et.getText().toString());

							et = (EditText)lview.findViewById(R.id.price_unit);
							// A price that is not a number throws NumberFormatException, which the
							// catch swallows. The keys already written remain, and no server call
							// is made.
							jobj_content.put("price_unit_temp",Double.valueOf(et.getText().toString()));

							RadioGroup radioGroup = (RadioGroup)lview.findViewById(R.id.myRadioGroup);

							if(radioGroup.getCheckedRadioButtonId() == R.id.food_id){
								jobj_content.put("menu_type_temp","FOOD");
							}
							else{
								jobj_content.put("menu_type_temp","DRINK");
							}


							if(!userprofile.do_server_action(9,v, null)){
								userprofile.showMsg("process busy!");
							}
							else
								userprofile.showMsg("Wait...");
						}
						catch (JSONException | NumberFormatException jsex){};
					}
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					//Do nothing
					break;
			}
		}
	};
	// Define the listener for dialog edit profile
	DialogInterface.OnClickListener dialogClickListener2 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					EditText et;
					// The nickname and motto are written into TitleView's JSON tag and copied to
					// the renderer before server action 35 sends that View.
					JSONObject jtmp = (JSONObject)userprofile.TitleView.getTag();
					et = (EditText)profile_edit.findViewById(R.id.nickname);

					try {
						jtmp.put("nickname",et.getText().toString());

						EditText desc_edit = (EditText)profile_edit.findViewById(R.id.user_motto);

						jtmp.put("user_motto",desc_edit.getText().toString());
						hideSoftKeyboard(et);
						hideSoftKeyboard(desc_edit);
						userprofile.mRenderer.profile_name = et.getText().toString();
						userprofile.mRenderer.profile_motto = desc_edit.getText().toString();
						if(!userprofile.do_server_action(35,userprofile.TitleView, null)){
							userprofile.showMsg("process busy!");
						}
						else
							userprofile.showMsg("Wait...");
					}
					catch (JSONException jsex){};
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					//Do nothing
					break;
			}
		}
	};

	/**
	 * Keeps the newest location. Once a non-null fix arrives with a non-empty userid, updates stop
	 * and the fix is passed to the profile view. With an empty userid, updates keep running.
	 */
	@Override
	public void onLocationChanged(Location location) {
		 
        // Assign the new location
        mCurrentLocation = location;

        if(mCurrentLocation != null){
        	  
			if(userid.length() > 0){
			 	stopLocationUpdates();
			 	if(userprofile!= null)
			 		userprofile.LocationChanged(mCurrentLocation);
			}
        }
        
	}

}
