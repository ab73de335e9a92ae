/*
 * Shows a dialog for creating, editing or deleting one menu item, filled from public fields the
 * caller sets before the view is built. Save and delete copy the form back into those fields and
 * post them as a form-encoded request from a background task. A success result moves on through
 * handler message 100. That step either hands a pending cropped image to an upload service, which
 * then posts 101, or dismisses the dialog. In both cases the caller is then told through its own
 * handler. Pictures come from the camera or gallery via onActivityResult and doCrop. They end up
 * in one fixed PNG file under directory, whose URI in mCropImagedUri marks an upload as pending.
 */
package com.ixremex.lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.bravivex.lib.BravivexApplication;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers fill the public fields (userid, venueid, menuid, Menuname, price_unit and so on) before
 * the dialog is shown, because onCreateView copies them into the widgets once.
 */
public class MenuItemFragment extends DialogFragment {
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell crop,
	 * camera and gallery results apart.
	 */
	private static final int CROP_FROM_CAMERA = 3;
	private static final int PICK_FROM_CAMERA = 4;
	private static final int PICK_FROM_FILE = 5;
	/**
	 * Static, so it is shared by every instance and reassigned each time a view is created.
	 */
	static SharedPreferences settings;
	/**
	 * Sent URL-encoded in both the save query and the upload query, so it has to be set before
	 * either runs.
	 */
	public String userid;
	public String Menuname = "";
	public String menu_type = "";
	/**
	 * Receives the final result message whose what is save_id and whose obj is ll; when null the
	 * dialog closes without telling anyone.
	 */
	public Handler mHandler = null;
	public Context mContext = null;
	private boolean localdb = true;
	LinearLayout wrapper = null;
	private AlertDialog.Builder builder;
	private ArrayAdapter<String> adapter;
	private String[] items;
	AlertDialog alert;
	public EditText et;
	protected AQuery listAq;

	public Uri mImageCaptureUri = null;
	public Uri mCropImagedUri = null;
	public ImageView mImageView = null;
	public String venueid = "";
	public String menuid = "";
	public String tableid = "";
	public String menu_desc = "";
	public String notes = "";
	public String sub_category = "";
	/**
	 * Parsed from the price field on save; onCreateView shows it through String.valueOf, so 1.00
	 * appears as "1.0".
	 */
	public double price_unit = 1.00;
	/**
	 * Quantity from the number picker in the simple layout, otherwise forced to 1. The save task
	 * moves it into new_quantity and resets it to 1 before sending.
	 */
	public double def_quantity = 1.00;
	/**
	 * Holds the quantity chosen before the last save. It is returned to the caller as "quantity";
	 * for example, picker 3 gives new_quantity 3 while the request carries def_quantity 1.0.
	 */
	public double new_quantity = 1.00;
	public String active_status = "";
	/**
	 * When non-empty the delete button is hidden, and the value is returned to the caller under
	 * "id".
	 */
	public String id_2 = "";
	/**
	 * Remote image shown through AQuery with rounded corners when no captured image URI is set.
	 */
	public String url_link = "";
	/**
	 * Folder that holds the crop output file "~temp_wide2.png". It is chosen in onCreateView and
	 * read by doCrop and by handler message 100.
	 */
	public File directory = null;
    /**
     * When true, handler message 100 deletes the captured camera file before uploading the crop.
     * Gallery picks and inline crop results clear it.
     */
    private boolean delete_crop = true;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Set only by the delete button; adds delete=1 to the requests and makes a successful save
	 * reset save_id to 100.
	 */
	private boolean bdelete = false;
	/**
	 * Selects the layout with the number picker and makes the handler attach the result bundle to
	 * the caller's message.
	 */
	public boolean bsimple = false;
	/**
	 * Set only in the positive branch of dialogClickListener; adds active=1 to both the save and
	 * the upload queries.
	 */
	private boolean bmake_active = false;
	private boolean edited = false;
	public int share = 0;
	public boolean no_image = false;
	/**
	 * The what value of the message sent to mHandler, so the caller can tell which dialog
	 * finished.
	 */
	public int save_id = 100;
	/**
	 * Optional object updated in place with the saved values after the server accepts a save.
	 */
	public JSONObject jsonobj = null;
	/**
	 * Handed back untouched as the obj of the result message.
	 */
	public View ll = null;
	/**
	 * Default base address, replaced in onCreateView by the value from the application helper;
	 * request paths are appended to it.
	 */
	private String nearby_svr = "https://www.menu-server.example/";
	static String LOG_TAG = "WS";


	/**
	 * Built with the no-argument Handler constructor at field initialisation, so it runs on the
	 * looper of the thread that creates the fragment.
	 */
	private UpdateHandler mUpdateHandler = new UpdateHandler();

    /**
     * Steps the save flow. 100 follows a successful save and either starts an upload or finishes;
     * 101 follows a started upload and finishes; 102 updates the progress bar.
     */
    class UpdateHandler extends Handler {
        public void handleMessage(Message msg) {
			try {
				switch (msg.what) {

					case 102:
						// The progress arrives as a decimal string in obj, for example "45", which
						// sets the bar to 45 of its maximum of 100.
						String progress = (String) msg.obj;
                        if (mProgressDialog != null) {
                            mProgressDialog.setProgress(Integer.valueOf(progress).intValue());
                        }
						break;


					// A non-null mCropImagedUri means a cropped picture still has to be uploaded,
					// so this branch uploads and stops. doFileUpload then posts 101, which
					// finishes the dialog.
					case 100:
						Message message;
						Bundle bundle;
						Log.d("WS", "here....1");
						if(mCropImagedUri!=null) {
                            // delete_crop is cleared when the picture came from the gallery or the
                            // crop returned inline data, so the captured source file is kept in those
                            // cases.
                            if(delete_crop && mImageCaptureUri != null) {
                                final File file = new File(mImageCaptureUri.getPath());
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
							// Cleared before uploading so that a later 100 message takes the
							// finishing branch instead of uploading the same file again.
							mCropImagedUri = null;
							File myFile = null;
							try {
                                // Same fixed name that doCrop and its fallbacks write to.
                                myFile = new File(directory, "~temp_wide2.png");
							}catch(Exception e) {
								e.printStackTrace();
							}
							Log.d("WS", "here....2>" + myFile.getAbsolutePath());
							// If the file is missing, a toast is shown and the dialog stays open
							// with its progress dialog still showing.
							if ( !myFile.exists() ) {
								showMsg(myFile.getAbsolutePath() + " no exists!");
							}else {
								doFileUpload(myFile.getAbsolutePath());
							}
							Log.d("WS", "here....3");
							break;
						}
						// Finishing branch: close progress, close the dialog, then notify the
						// caller.
						if (mProgressDialog != null) {
							if (mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
						}
						dismiss();
						bundle = new Bundle();
						// Only the simple and no-image layouts attach a result bundle. For the
						// full layout the caller gets only what and obj.
						if(bsimple || no_image) {
                            EditText et2 = (EditText) wrapper.findViewById(R.id.id_tableid);
							CheckBox takeaway2 =(CheckBox) wrapper.findViewById(R.id.take_away);
							String takeaway="0";
							if(takeaway2!=null) {
								// The checkbox state is stored the same way as in case 101.
								if(takeaway2.isChecked())
									takeaway = "1";
							}
							Log.d("CAFE", "menuid=" + menuid + " takeaway=" + takeaway);
							// new_quantity was set by the save task from the picker value, so the
							// caller gets the chosen count rather than the 1 that was sent.
							bundle.putDouble("quantity", new_quantity);
							bundle.putString("menuid", menuid);
							bundle.putString("venueid", venueid);
							bundle.putString("menu_name",Menuname);
							bundle.putString("take_away",takeaway);
							bundle.putString("notes",notes);
							bundle.putString("id",id_2);
							// The table field exists only in some layouts, so "tableid" is present
							// in the bundle only when the field was found.
							if(et2!=null)
								bundle.putString("tableid", et2.getText().toString());
							bundle.putBoolean("menu", true);
						}
						message = new Message();
						message.what = save_id;
						message.obj = ll;
						if(bsimple || no_image) {
							Log.d("SC","setData");
							message.setData(bundle);
						}
						if(mHandler!=null)
							mHandler.sendMessage(message);

						break;

					// Posted by doFileUpload once the upload service has started. It builds the
					// same bundle as the finishing branch of 100, but reads mProgressDialog
					// without a null check.
					case 101:
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
						bundle = new Bundle();
						if(bsimple || no_image) {
							EditText et2 = (EditText) wrapper.findViewById(R.id.id_tableid);
							CheckBox takeaway2 = (CheckBox) wrapper.findViewById(R.id.take_away);
							String takeaway = "0";
							 if (takeaway2 != null) {
								 if (takeaway2.isChecked())
									 takeaway = "1";
							 }
							Log.d("CAFE", "menuid=" + menuid + " takeaway=" + takeaway);
							bundle.putString("venueid", venueid);
							bundle.putString("menu_name", Menuname);
							bundle.putDouble("quantity", new_quantity);
							bundle.putString("menuid", menuid);
							bundle.putString("take_away", takeaway);
							bundle.putString("notes", notes);
							bundle.putString("id", id_2);
							if (et2 != null)
								bundle.putString("tableid", et2.getText().toString());
							bundle.putBoolean("menu", true);
						}
						dismiss();
						message = new Message();
						message.what = save_id;
						if(bsimple || no_image)
							message.setData(bundle);
						message.obj = ll;
						if(mHandler!=null)
							mHandler.sendMessage(message);
						break;

					default:
						break;

				}
			}catch (Exception e) {
				Log.e("CBACT", "Message Handler=" + String.valueOf(msg.what) + " err=" + e.getMessage());
			}
		}
    }


	/**
	 * Positive-button handler that reads the form much like the save button does. It maps the
	 * radio choice only to FOOD or DRINK and sets bmake_active. A pending crop goes straight to
	 * the upload branch of message 100 without a server save.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which){
			case DialogInterface.BUTTON_POSITIVE:
				et = (EditText) wrapper.findViewById(R.id.menu_name);
				Menuname =  et.getText().toString();
				if(Menuname.length()==0) {
					showMsg("Please enter menu name!");
					return;
				}
				et = (EditText) wrapper.findViewById(R.id.sub_category);
				sub_category =  et.getText().toString();
				et = (EditText) wrapper.findViewById(R.id.price_unit);
				// This parse has no NumberFormatException handler, unlike the save button's.
				price_unit = Double.valueOf(et.getText().toString()).doubleValue();
				if(bsimple) {
					NumberPicker sample = (NumberPicker)wrapper.findViewById(R.id.numberPicker1);
					def_quantity = sample.getValue();	
				} else
					def_quantity = 1;
				
				CheckBox checkbox = (CheckBox)wrapper.findViewById(R.id.id_share);
				if(checkbox.isChecked())
					share = 1;
				else
					share = 0;	
				RadioGroup radioGroup = (RadioGroup)wrapper.findViewById(R.id.myRadioGroup);
				if(radioGroup.getCheckedRadioButtonId()== R.id.food_id) 
					menu_type = "FOOD";
				else
					menu_type = "DRINK";
				mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog.setMessage("Saving data...");
				mProgressDialog.setIndeterminate(false);        // Progress dialog settings
				mProgressDialog.setMax(100);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setCancelable(true);
				mProgressDialog.show();
				bmake_active = true;
				
				// With a crop pending, the handler uploads the picture together with the form
				// values instead of running the save task.
				if(mCropImagedUri!=null) {
					Message msg = new Message();
					msg.what = 100;
					mUpdateHandler.sendMessage(msg);
					break;
				}
				
				new SaveVenueTask(100).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							new Context[] { mContext });
				return;
			}
		}
	};

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout depends on the flags: the simple layout when bsimple is set, otherwise the
		// no-image or full layout.
		wrapper = new LinearLayout(getActivity());
		if (bsimple)
			inflater.inflate(R.layout.menu_items2, wrapper, true);
		else {
			if (no_image)
				inflater.inflate(R.layout.menu_item_noimage, wrapper, true);
			else
				inflater.inflate(R.layout.menu_items, wrapper, true);
		}
		nearby_svr = BravivexApplication.getHelper(getActivity().getApplicationContext()).get_nearby_svr();
		mContext = getActivity();
		ContextWrapper cw = new ContextWrapper(getActivity());
		try {
			// Starts with the app's private "media" folder. When external storage exists, it
			// switches to a folder named after the package on external storage and creates it if
			// needed; any failure keeps the earlier choice.
			directory = cw.getDir("media", Context.MODE_PRIVATE);
			String packageName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).packageName;
			boolean isSDPresent = Environment.getExternalStorageDirectory().exists();
			if(isSDPresent)	{	
				File f2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + packageName);
				if(f2.exists())
					directory = f2;
				directory = f2;
				if(!f2.exists())	
					directory.mkdir();
			}
		} catch(Exception e) {
		}

		// Assigned here but not read in this file.
		settings = PreferenceManager.getDefaultSharedPreferences(mContext);

		mImageView = (ImageView) wrapper.findViewById(R.id.iv_photo);
		// A captured image takes priority and is shown as a thumbnail whose longer side is about
		// 240 px; otherwise the remote URL is loaded if one is set.
		if(mImageCaptureUri!=null && mImageView!=null) {
			try {
				Bitmap bitmap = getThumbnail(mContext, mImageCaptureUri, 240);
				mImageView.setImageBitmap(bitmap);
			} catch (IOException e) {
				Log.d("WS", e.getStackTrace().toString());
			}
		} else {
			if(url_link.length()>0) {
				AQuery aq = new AQuery(wrapper);
				ImageOptions options = new ImageOptions();
				options.round = 1;
				aq.id(R.id.iv_photo).image(url_link, options);
			}
		}

		// The share box is filled from the field and then hidden, but its state is still read back
		// on save and delete.
		CheckBox checkBox = (CheckBox) wrapper.findViewById(R.id.id_share);
		if (share == 1)
				checkBox.setChecked(true);

		et = (EditText) wrapper.findViewById(R.id.menu_name);
		et.setText(Menuname);
		checkBox.setVisibility(View.GONE);
		et = (EditText) wrapper.findViewById(R.id.id_notesid);
		if(et!=null) {
			et.setText(notes);
		}

		et = (EditText) wrapper.findViewById(R.id.menu_desc_id);
		if(et!=null) {
			et.setText(menu_desc);
		}

		et = (EditText) wrapper.findViewById(R.id.sub_category);
		if(et!=null) {
			et.setText(sub_category);
		}

		et = (EditText) wrapper.findViewById(R.id.id_tableid);
		if(et!=null)   {
			et.setText(tableid);	
		}
		
		RadioGroup radioGroup = (RadioGroup)wrapper.findViewById(R.id.myRadioGroup);
		// Defaults to food; for an existing item the stored menu_type chooses drink or food below.
		radioGroup.check(R.id.food_id);

		// An empty name marks a new item, so delete is hidden; otherwise edited is set.
		if(Menuname.length()==0) {
			Button btn = (Button) wrapper.findViewById(R.id.btn_delete);
			btn.setVisibility(View.GONE);
		} else edited = true;

		et = (EditText) wrapper.findViewById(R.id.price_unit);
		et.setText(String.valueOf(price_unit));
 
		if(bsimple){
			NumberPicker nps = (NumberPicker)wrapper.findViewById(R.id.numberPicker1);
			nps.setMinValue(1);
			nps.setMaxValue(30);
			// The picker allows 1 to 30 and the cast truncates, so a def_quantity of 2.7 shows as
			// 2; other layouts force the quantity to 1.
			nps.setValue((int)def_quantity);
		}
		else {
			def_quantity = 1;
		}

		if(Menuname.length()==0) {
			getDialog().setTitle("New menu");
		} else {
			getDialog().setTitle("Edit menu");
			radioGroup = (RadioGroup)wrapper.findViewById(R.id.myRadioGroup);
			if(menu_type.equals("DRINK"))
				radioGroup.check(R.id.drink_id);
			else
				radioGroup.check(R.id.food_id);
		}
		// Index 0 of this list opens the camera; any other index opens the gallery picker.
		items = new String[]{"Take from camera", "Select from gallery"};
        adapter = new ArrayAdapter<String>(mContext, android.R.layout.select_dialog_item, items);
        builder = new AlertDialog.Builder(mContext);

		 builder.setTitle("Select Image");
		 builder.setAdapter( adapter, new DialogInterface.OnClickListener() {
             public void onClick( DialogInterface dialog, int item ) {
                 if (item == 0) {
                     Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                     // The camera writes to a timestamped JPEG in the external storage root. The
                     // URI is kept so the crop can read it and handler message 100 can delete it
                     // afterwards.
                     mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                             "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));

                     intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

                     try {
                         intent.putExtra("return-data", true);

                         startActivityForResult(intent, PICK_FROM_CAMERA);
                     } catch (ActivityNotFoundException e) {
                         e.printStackTrace();
                     }
                 } else {
                     Intent intent = new Intent();
                     intent.setType("image/*");
                     intent.setAction(Intent.ACTION_GET_CONTENT);
                     // The chooser lets the user pick which app supplies the image; its result
                     // arrives as PICK_FROM_FILE.
                     startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE);
                 }
             }
         } );

		// Built once per view and shown by the change-photo button, which only some layouts
		// contain.
		final AlertDialog alertdialog = builder.create();
        
        Button btnChangePhoto = (Button) wrapper.findViewById(R.id.btn_select_img);
        if(btnChangePhoto!=null) {
	        btnChangePhoto.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertdialog.show();
				}
			});
        }

		Button btnSave = (Button) wrapper.findViewById(R.id.btn_save);
		// Save collects every field, rejects an empty name or a non-numeric price with a toast,
		// and runs the save task. Its success posts 100, which uploads any pending crop before the
		// dialog is finished.
		btnSave.setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View v) {

					et = (EditText) wrapper.findViewById(R.id.menu_name);
					Menuname =  et.getText().toString();
					if(Menuname.length()==0) {
						showMsg("Please enter menu name!");
						return;
					}

					CheckBox checkbox = (CheckBox)wrapper.findViewById(R.id.id_share);
					if(checkbox.isChecked())
						share = 1;
					else
						share = 0;	

					// Optional fields missing from the current layout are stored as empty strings
					// so the request still carries them.
					et = (EditText) wrapper.findViewById(R.id.menu_desc_id);
					if(et!=null)
						menu_desc =  et.getText().toString();
					else
						menu_desc = "";
					et = (EditText) wrapper.findViewById(R.id.id_notesid);
					if(et!=null)
						notes =  et.getText().toString();
					else
						notes = "";

					et = (EditText) wrapper.findViewById(R.id.sub_category);
					if(et!=null)
						sub_category =  et.getText().toString();
					else
						sub_category = "";
					et = (EditText) wrapper.findViewById(R.id.price_unit);
					try {
						price_unit =  Double.valueOf(et.getText().toString()).doubleValue();
					} catch (NumberFormatException e) {
						showMsg("Please enter price!");
						return;
					}

					if(bsimple) {
						NumberPicker sample = (NumberPicker)wrapper.findViewById(R.id.numberPicker1);
						def_quantity = sample.getValue();	
					} else
						def_quantity = 1;
					RadioGroup radioGroup = (RadioGroup)wrapper.findViewById(R.id.myRadioGroup); 
					// Maps the checked radio id to a type string; any id other than the five
					// listed becomes "FRUIT".
					if(radioGroup.getCheckedRadioButtonId() == R.id.food_id)
						menu_type = "FOOD";
					else if(radioGroup.getCheckedRadioButtonId() == R.id.drink_id)
						 menu_type = "DRINK";
					else if(radioGroup.getCheckedRadioButtonId() == R.id.desert_id)
						 menu_type = "DESERT";
					else if(radioGroup.getCheckedRadioButtonId() == R.id.package_id)
						 menu_type = "PACKAGE";
					else if(radioGroup.getCheckedRadioButtonId() == R.id.mix_id)
						 menu_type = "MIX";
					else menu_type = "FRUIT";

					mProgressDialog = new ProgressDialog(mContext);
					mProgressDialog.setMessage("Saving data...");
					mProgressDialog.setIndeterminate(false);        // Progress dialog settings
					mProgressDialog.setMax(100);
					mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mProgressDialog.setCancelable(true);
					mProgressDialog.show();
					new SaveVenueTask(100).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							new Context[] { mContext });
			}
		});

		Button btnDelete = (Button) wrapper.findViewById(R.id.btn_delete);
		// Delete is hidden for a new item, and also whenever id_2 is set.
		if (Menuname.length() == 0) {
			btnDelete.setVisibility(View.GONE);
		}
		if (id_2.length() > 0) {
			btnDelete.setVisibility(View.GONE);
		}
		btnDelete.setOnClickListener(new OnClickListener() {
				// Delete reads the form the same way as save, but keeps the previous price when
				// the field is not numeric. It sends the request with delete=1.
				@Override
				public void onClick(View v) {
					et = (EditText) wrapper.findViewById(R.id.menu_name);
					Menuname =  et.getText().toString();
					if(Menuname.length()==0) {
						showMsg("Please enter menu name!");
						return;
					}

					CheckBox checkbox = (CheckBox)wrapper.findViewById(R.id.id_share);
					if(checkbox.isChecked())
						share = 1;
					else
						share = 0;	

					et = (EditText) wrapper.findViewById(R.id.sub_category);
					if(et!=null)
						sub_category =  et.getText().toString();
					else
						sub_category = "";
					et = (EditText) wrapper.findViewById(R.id.price_unit);
					try {
						price_unit =  Double.valueOf(et.getText().toString()).doubleValue();
					} catch (NumberFormatException e) {
						// The stored price is kept when the field is not a number.
					}

					if(bsimple) {
						NumberPicker sample = (NumberPicker) wrapper.findViewById(R.id.numberPicker1);
						def_quantity = sample.getValue();	
					} else
						def_quantity = 1;
					RadioGroup radioGroup = (RadioGroup) wrapper.findViewById(R.id.myRadioGroup);
					if (radioGroup.getCheckedRadioButtonId() == R.id.food_id)
						menu_type = "FOOD";
					else
						menu_type = "DRINK";

					mProgressDialog = new ProgressDialog(mContext);
					mProgressDialog.setMessage("Deleting data...");
					mProgressDialog.setIndeterminate(false);        // Progress dialog settings
					mProgressDialog.setMax(100);
					mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mProgressDialog.setCancelable(true);
					mProgressDialog.show();
					// Cleared so that handler message 100 deletes no captured camera file during a
					// delete.
					mImageCaptureUri = null;
					bdelete = true;
					new SaveVenueTask(100).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							new Context[]{mContext});
				}
		});

		return wrapper;
	}

	/**
	 * Sends the current field values in the background. On success it posts nextid to
	 * mUpdateHandler; on failure it shows a toast.
	 */
	public class SaveVenueTask extends AsyncTask<Context, Void, Boolean> {

		int nextid = 0;

		SaveVenueTask(int newid) {
			nextid = newid;
		}
		@Override
		protected void onPostExecute(final Boolean success) {
			if (success) {
				if (nextid > 0) {
					Message m = new Message();
					m.what = nextid;
					mUpdateHandler.sendMessage(m);
				}
			} else {
				showMsg("Login failed!");
			}
		}
		@Override
		protected Boolean doInBackground(Context... params) {
			JSONArray jArray = null;

	    	try {
	    		String query;
	    			query = "function_id="+String.valueOf(66)+"&userid="+URLEncoder.encode(userid, "UTF-8");
	    		query += "&menuname="+URLEncoder.encode(Menuname, "UTF-8");
	    		query += "&price_unit="+URLEncoder.encode(String.valueOf(price_unit), "UTF-8");
	    		// The chosen quantity is moved to new_quantity for the caller, and the request
	    		// always carries def_quantity 1.0.
	    		new_quantity = def_quantity;
	    		def_quantity = 1;
	    		query += "&def_quantity="+URLEncoder.encode(String.valueOf(def_quantity), "UTF-8");
	    		query += "&menu_type="+URLEncoder.encode(menu_type, "UTF-8");
				query += "&venueid="+venueid;
				query +=  "&sub_category="+URLEncoder.encode(sub_category, "UTF-8");

				query +=  "&menu_desc="+URLEncoder.encode(menu_desc, "UTF-8");

				query += "&share="+String.valueOf(share);
				// menuid is included only once it is known, either from the caller or from an
				// earlier successful save.
				if(menuid.length()>0)
				query += "&menuid="+menuid;
				if(bdelete)
					query += "&delete="+"1";
			    if(bmake_active) 
					query += "&active="+"1";

				Log.d("WS", nearby_svr + "cafe/sc_functions.php" + query);
				jArray = get_post_method(nearby_svr + "cafe/sc_functions.php", query);
				// The first array element's "menuid" replaces the local id; optString gives an
				// empty string when the key is absent. A following upload then carries the id the
				// server returned.
				if(jArray != null && jArray.length()>0) {
					try {
						menuid = jArray.getJSONObject(0).optString("menuid");
						if(jsonobj!=null) {
							jsonobj.put("name",Menuname);
							jsonobj.put("price_unit",price_unit);
							jsonobj.put("def_quantity",def_quantity);
							jsonobj.put("sub_category",sub_category);
							jsonobj.put("menu_category",menu_type);
							jsonobj.put("menu_desc",menu_desc);
							jsonobj.put("share",share);
						}
						// After a delete the result is reported under code 100 whatever save_id
						// was before.
						if(bdelete) {
							save_id = 100;
						}
					} catch (JSONException e) {
					}
					Log.d("WS", query + " ok" + venueid);
					return true;
				}
	    	} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
	    	} 
	        // Reached only after an encoding failure or an empty or missing response, so it
	        // returns false there.
	        if(jArray != null && jArray.length()>0 )
	            return true;
	        else
	            return false;

		}
	    
	    /**
	     * Posts query as form-encoded bytes in the platform default charset, without following
	     * redirects. Only a 200 response body is read and parsed. It returns null for other status
	     * codes, I/O errors, or a body that is not a JSON array.
	     */
	    protected JSONArray get_post_method(String myurl, String query)
		{
		    HttpURLConnection conn=null;
		    StringBuilder sb= new StringBuilder();
		    JSONArray jArray=null;
		    URL url = null;
			    try {
			    	byte[] postDataBytes = query.getBytes() ;
			    	url = new URL(myurl);
					conn = (HttpURLConnection) url.openConnection();
					conn.setDoOutput(true);
					conn.setInstanceFollowRedirects(false);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					conn.setRequestProperty("charset", "utf-8");
					conn.setRequestProperty( "Content-Length", Integer.toString( postDataBytes.length ));
					conn.setUseCaches(false);
					DataOutputStream wr = new DataOutputStream( conn.getOutputStream());
					wr.write( postDataBytes );
					
					int HttpResult =conn.getResponseCode();
					Log.i("POST", "HTTP Response is : "+conn.getResponseMessage()+": "+HttpResult);
					
					wr.flush();
			        wr.close();
			        if(HttpResult ==HttpURLConnection.HTTP_OK){
						BufferedReader br = new BufferedReader(new InputStreamReader(
								conn.getInputStream(),"utf-8"));
						String line = null;  
						while ((line = br.readLine()) != null ) {  
								// Lines are rejoined with newlines, so the parsed text matches the
								// body apart from line endings.
								sb.append(line + "\n");
							Log.d("WS",line);
						}  
			            br.close();
			            String f = new String(sb.toString());
			            try {
							Log.d("WS", "f="+f);
			                jArray = new JSONArray(sb.toString());
			            	
			            } catch(JSONException e){
			                Log.e("log_tag", "Error parsing data "+e.toString());
			            }
			            System.out.println(""+sb.toString());  
			        }else{  
			            System.out.println(conn.getResponseMessage());  
			        }

			    } catch (MalformedURLException e) {	
					e.printStackTrace(); 
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
				    // Runs in every case, so the connection is released after errors too.
				    if(conn != null)
				      conn.disconnect();
				}
				
				return jArray;
		}
		
		
		
		@Override
		protected void onCancelled() {
		}
	}
	
	/**
	 * Builds a query like the save task's, with menuid URL-encoded and no function id, and starts
	 * UploadService with it, a relative script path and the file path. A non-null return from
	 * startService means the service was found, so 101 finishes the dialog; otherwise a toast asks
	 * the user to retry.
	 */
	private void doFileUpload(String filename) {
		try {
			String query = "venueid=" + URLEncoder.encode(venueid, "UTF-8");
			query += "&userid=" + URLEncoder.encode(userid, "UTF-8");
			query += "&menuname=" + URLEncoder.encode(Menuname, "UTF-8");
			query += "&price_unit=" + URLEncoder.encode(String.valueOf(price_unit), "UTF-8");
			query += "&def_quantity=" + URLEncoder.encode(String.valueOf(def_quantity), "UTF-8");
			query += "&menu_type=" + URLEncoder.encode(menu_type, "UTF-8");
			query += "&sub_category=" + URLEncoder.encode(sub_category, "UTF-8");
			query += "&menu_desc=" + URLEncoder.encode(menu_desc, "UTF-8");
			query += "&share=" + String.valueOf(share);
			if (bdelete)
				query += "&delete=" + "1";
			if (bmake_active)
				query += "&active=" + "1";
			if (menuid.length() > 0)
				query += "&menuid=" + URLEncoder.encode(menuid, "UTF-8");

			Intent uploadIntent = new Intent(getActivity(), UploadService.class);
			uploadIntent.putExtra("querystr", query);
			uploadIntent.putExtra("svr_url", "bravivex/upload_menuitem.php?");
			uploadIntent.putExtra("filename", filename);
			if (getActivity().startService(uploadIntent) != null) {
				Message m = new Message();
				m.what = 101;
				mUpdateHandler.sendMessage(m);
			} else
				showMsg("Uploading service is progressing. Try again later!");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Long toast centred on screen, with the default offsets halved.
	 */
	private void showMsg(String msg) {
			Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast
					.getYOffset() / 2);
			toast.show();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bitmap=null;
		Log.d("WS", "resultCode="+String.valueOf(resultCode));
		
		// -1 is Activity.RESULT_OK, so cancelled or failed pickers and crops are ignored.
		if (resultCode != -1) return;
			switch (requestCode) {
			// Some crop apps return a small bitmap in the "data" extra. It is shown directly and
			// the captured file is kept. Without it, the result is the file doCrop already named
			// in mCropImagedUri.
			case CROP_FROM_CAMERA:		
				if (resultCode != -1 || data==null ) {
					return;
		        }
			    Bundle extras = data.getExtras();
			    
				if (extras != null) {
			        // Some crop apps return the result as a small bitmap in the "data" extra.
			        // Using it means the captured source file is not deleted.
			        bitmap = extras.getParcelable("data");
			        if(bitmap!=null) {
						try {

							if (mImageView != null) {
								mImageView.setImageBitmap(bitmap);
							}
							delete_crop = false;
							return;

						} catch (OutOfMemoryError err1) {
							showMsg("Out of memory, Please free unused memory!");
							return;
						}
			        }
			    }
			    break;

			// The camera wrote to mImageCaptureUri, which is now sent to the crop step.
			case PICK_FROM_CAMERA:

				doCrop();	

				break;

            case PICK_FROM_FILE:
                // A gallery URI belongs to another app, so delete_crop is cleared to keep the
                // picked file.
                delete_crop = false;
                // A gallery URI belongs to another app, so delete_crop is cleared to keep the picked
                // file.
                mImageCaptureUri = data.getData();
                doCrop();
                break;
			}
	}
	
	/**
	 * Looks up activities that answer the crop intent. With none, a toast is shown and nothing is
	 * cropped. Otherwise it asks for an 800x800 square written to the fixed file. One app is
	 * launched directly; several are offered in a chooser, whose back key or cancel stores a plain
	 * 800 px thumbnail of the source instead.
	 */
	private void doCrop() {
		final ArrayList<CropOption> cropOptions = new ArrayList<CropOption>();

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");

		List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities( intent, 0 );

		int size = list.size();

		if (size == 0) {
			Toast.makeText(getActivity(), "Can not find image crop app", Toast.LENGTH_SHORT).show();
			return;
		} else {
			intent.setData(mImageCaptureUri);
			intent.putExtra("outputX", 800);
			intent.putExtra("outputY", 800);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", false);
			intent.putExtra("return-data", true);
			
			String fname="~temp_wide2.png";
			File mypath = new File(directory,fname);  
			try {
				// Creates the target file up front, so it exists even before a crop app writes to
				// it.
				mypath.createNewFile();
			} catch (IOException e) {
			}
			// From here on, save treats the crop file as pending and uploads it.
			mCropImagedUri = Uri.fromFile(mypath);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mCropImagedUri);

			if (size == 1) {
				Intent i 		= new Intent(intent);
				ResolveInfo res	= list.get(0);
				i.setComponent( new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
				
				startActivityForResult(i, CROP_FROM_CAMERA);
			} else {
				// Each CropOption keeps the app's label, icon and a copy of the crop intent aimed
				// at that app, so choosing row n starts exactly that activity.
				for (ResolveInfo res : list) {
					final CropOption co = new CropOption();

					co.title 	= getActivity().getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
					co.icon		= getActivity().getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
					co.appIntent= new Intent(intent);
					
					co.appIntent.setComponent( new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
				
					cropOptions.add(co);
				}

				CropOptionAdapter adapter = new CropOptionAdapter(getActivity().getApplicationContext(), cropOptions);

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("Choose Crop App");
				builder.setAdapter( adapter, new DialogInterface.OnClickListener() {
			            public void onClick( DialogInterface dialog, int item ) {
			                startActivityForResult( cropOptions.get(item).appIntent, CROP_FROM_CAMERA);
			            }
			    });
				// Returns true for every key, so the chooser consumes all key events. Back
				// dismisses it and falls back to the uncropped image.
				builder.setOnKeyListener(new DialogInterface.OnKeyListener()
		        {
		            @Override
		            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
		            {
		            	Bitmap bitmap=null;
		                if (keyCode == KeyEvent.KEYCODE_BACK) 
		                {
		                	try
		                	{
		                		alert.dismiss();
		                		try {
		                			// The source image stands in for the crop; its 800 px
		                			// thumbnail is written as PNG over the crop file so the upload
		                			// finds it.
		                			mCropImagedUri = mImageCaptureUri;
		                			bitmap = getThumbnail(mContext,mCropImagedUri,800);
		                			try {
		                				String fname="~temp_wide2.png";
										File mypath = new File(directory,fname);  
										mypath.createNewFile();
										FileOutputStream out = new FileOutputStream(mypath);
										bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
										out.close();
										if(bitmap!=null) {
											if(mImageView!=null)
												mImageView.setImageBitmap(bitmap);
											}
		                			} catch(Exception e) {
		                				showMsg("error1");
		                				e.printStackTrace();
		                			}
		        				} catch (IOException e) {
		        				} 
			                
		                	} catch (NullPointerException e){
		        			}
		                  
		                }
		                return true;
		            }
		        });
		        
				
				// Cancelling the chooser (for example by touching outside it) takes the same
				// fallback as the back key.
				builder.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel( DialogInterface dialog ) {
						try {
							Bitmap bitmap;
							mCropImagedUri = mImageCaptureUri;
	        				bitmap = getThumbnail(mContext,mCropImagedUri,800);
        					try {
                				String fname="~temp_wide2.png";
								File mypath = new File(directory,fname);  
								mypath.createNewFile();
								FileOutputStream out = new FileOutputStream(mypath);
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
								out.close();
								if(bitmap!=null) {
									if(mImageView!=null)
										mImageView.setImageBitmap(bitmap);
									}
                			} catch(Exception e) {
                				showMsg("error1");
                				e.printStackTrace();
                			}        					
                		} catch (IOException e) {
						}
					}
				});	

				// Kept in a field so the key listener can dismiss it.
				alert = builder.create();
				alert.show();
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {

		super.onPause();
	}

	/**
	 * Tries the EXIF tag of the file at the URI's path first. A result of 0 or less also asks the
	 * media store, so a stored value can override "normal". A final -1 is returned as 0; for
	 * example, EXIF ROTATE_90 gives 90.
	 */
	public static int getImageOrientation(Context context, Uri mFileURI) {
		int orientation = getOrientationFromExif(new File(mFileURI.getPath()).getAbsolutePath());
	
		if (orientation <= 0) {
				orientation = getOrientationFromMediaStore(context, mFileURI);
		}
			
		// -1 means the orientation is unknown; treat it as no rotation
		return ((orientation<0) ? 0:orientation);

	}

	/**
	 * Converts the EXIF tag to degrees, where a missing tag counts as normal and gives 0. Flip,
	 * transpose and other values fall through to -1, as does an unreadable file.
	 */
	private static int getOrientationFromExif(String imagePath) {
		int orientation = -1;
		try {
			ExifInterface exif = new ExifInterface(imagePath);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;

			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;

			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;

			case ExifInterface.ORIENTATION_NORMAL:
				return 0;

			}
		} catch (IOException e) {
			Log.e(LOG_TAG, "Unable to get image exif orientation", e);
		}
		return -1;
	}

	/**
	 * Reads the media store ORIENTATION column of the first row for the URI; -1 when there is no
	 * cursor or no row.
	 */
	private static int getOrientationFromMediaStore(Context context, Uri imageUri) {
		Cursor cursor = null;
		
		String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION };
		cursor = context.getContentResolver().query(imageUri, projection, null, null, null);
		if ((cursor != null) && (cursor.moveToFirst())) {
	            int orientation = cursor.getInt(0);
	            cursor.close();
		    return orientation;
	    }

		return -1;
	}

	/**
	 * The loop raises scale until the pixel count divided by scale squared is at most 1.2 million.
	 * For 4000x3000 = 12M pixels, scale 3 gives about 1.33M and scale 4 gives 750k, so it stops at
	 * 4. The image is then decoded and rotated by its orientation; I/O errors and running out of
	 * memory give null.
	 */
	private Bitmap getBitmap(Uri uri) {

	    InputStream in;
	    try {
	        final int IMAGE_MAX_SIZE = 1200000; // 1.2MP
	        in = getActivity().getContentResolver().openInputStream(uri);

	        // Decode image size
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        o.inJustDecodeBounds = true;
	        BitmapFactory.decodeStream(in, null, o);
	        in.close();
	        
	        int scale = 1;
	        while ((o.outWidth * o.outHeight) * (1 / Math.pow(scale, 2)) >
	        IMAGE_MAX_SIZE) {
	           scale++;
	        }
	        Bitmap b = null;
	        in = getActivity().getContentResolver().openInputStream(uri);
	        
	        b = BitmapFactory.decodeStream(in);
	        Matrix m = new Matrix();
	        int iOrientation = getImageOrientation(getActivity(), uri);
	        m.postScale(1.0f, 1.0f);	 
	        int angle = iOrientation;
	        m.postRotate(angle);
	        Bitmap rotated = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m,true);
	        b.recycle();

	        in.close();

	        return rotated;
	    } catch (IOException e) {
	        return null;
	    } catch (OutOfMemoryError err) {
	        return null;
	    }
	}

	public static Bitmap getThumbnail(Context ctx, Uri uri, int size) throws FileNotFoundException,
			IOException {
		// ctx is cast to FragmentActivity, so callers must pass an activity, as onCreateView does
		// with mContext.
		InputStream input = ((FragmentActivity) ctx).getContentResolver().openInputStream(uri); // !!! can be null
		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		onlyBoundsOptions.inJustDecodeBounds = true;
		onlyBoundsOptions.inDither = true;// optional
		onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		input.close();
		// A bounds-only decode reports -1 sizes when the stream is not a decodable image, and null
		// is returned then.
		if ((onlyBoundsOptions.outWidth == -1)
				|| (onlyBoundsOptions.outHeight == -1))
			return null;

		int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
				: onlyBoundsOptions.outWidth;

		// Integer division of the longer side by size. For a longest side of 3000 and size 800,
		// 3000/800 = 3, which getPowerOfTwoForSampleRatio turns into inSampleSize 2, so about 1500
		// px is decoded.
		double ratio = (originalSize > size) ? (originalSize / size) : 1.0;

		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
		bitmapOptions.inDither = true; // optional
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
		input = ((FragmentActivity) ctx).getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
		int iOrientation = getImageOrientation(ctx, uri);
		// Only a non-zero orientation needs a rotated copy; the unrotated bitmap is recycled after
		// the copy is made.
		if (iOrientation != 0) {
			Matrix m = new Matrix();
			int angle = iOrientation;
			m.postRotate(angle);
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), m, true);
			bitmap.recycle();
			bitmap = rotated;

		}
		input.close();
		return bitmap;
	}


	/**
	 * Rounds the ratio down to a power of two: 3.0 gives 2 and 5.0 gives 4. Ratios below 1 make
	 * highestOneBit return 0, which maps to 1.
	 */
	private static int getPowerOfTwoForSampleRatio(double ratio) {
		int k = Integer.highestOneBit((int) Math.floor(ratio));
		if (k == 0)
			return 1;
		else
			return k;
	}

	/**
	 * Picks a sample size from the screen's larger side in dp. For a 4000x3000 image on a 360x640
	 * dp screen, 3000/640 rounds to 5 and 4000/640 rounds to 6, and the smaller, 5, is used. The
	 * bitmap is then decoded and rotated; I/O errors and running out of memory return null.
	 */
	private Bitmap decodeFile(final Context context, Uri uri)	{
		 //decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		int optimal_s = 1;
        o.inJustDecodeBounds=true;
        o.inDither=false;     //Disable Dithering mode
        o.inPurgeable=true;   //Tell to gc that whether it needs free memory, the Bitmap can be cleared
        o.inInputShareable=true; //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
		try {
	    	int iOrientation = getImageOrientation(getActivity(), uri);
            InputStream in = getActivity().getContentResolver().openInputStream(uri);
	        
	        BitmapFactory.decodeStream(in, null,o);
	        DisplayMetrics dm = new DisplayMetrics();
	        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
	        
	        // Density converts pixels to dp, for example 1920 px at density 3.0 gives 640 dp.
	        float scale = getResources().getDisplayMetrics().density;

	        float dpHeight = dm.heightPixels / scale;
	        float dpWidth = dm.widthPixels / scale;
	        
	        int scrh_size = (int)dpWidth;
	        if(dpHeight>dpWidth) 
	        	scrh_size = (int)dpHeight;
	        if(o.outHeight > scrh_size || o.outWidth > scrh_size) {
	        		optimal_s = Math.round(o.outHeight / (float) scrh_size);
	        		int optimal_w = Math.round(o.outWidth / (float) scrh_size);
	        		// Keeps the smaller of the two ratios; the decoder may round a value that is
	        		// not a power of two down to one.
	        		if(optimal_s>=optimal_w)
	        			optimal_s = optimal_w;
	        }	

			o.inJustDecodeBounds = false;
			o.inSampleSize = optimal_s;
			Bitmap bmp;
            try{      
	            bmp = BitmapFactory.decodeStream(in, null,o);
	            
	            if(iOrientation!=0) {
	                Matrix m = new Matrix();
	                 m.postScale(1.0f,1.0f);	     
	                int angle = iOrientation;
	                m.postRotate(angle);
	                Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m,true);
	                bmp.recycle();
	                bmp = rotated;
	             }
            }
	        catch(Exception e){
	        	bmp = null;		        	
	        }
            in.close();
            return bmp;
		} catch(IOException | OutOfMemoryError e) {
			return null;
		}
	}
}
