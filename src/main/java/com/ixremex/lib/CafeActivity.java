/*
 * Shows one venue's profile and reacts to numbered messages posted to mUpdateHandler, with
 * CafeProfile owning the views and the GL renderer. Venue data arrives as message 6 with arg1 100.
 * That handler stores the pricing fields, turns on the admin menu, starts image downloads that
 * reply as 911 and 914, and draws the name, description and address into a texture. For a new
 * image, the popup menu starts the camera or gallery and onActivityResult hands the URI to
 * LoadImageUriTask. That task decodes, rotates and scales the image in the background and replies
 * as 912, which writes crop_img.png and starts the crop screen. Request 3 then copies the crop and
 * queues its upload. The fields lview and venue_detail hold the view that an open dialog or a
 * pending activity result will write into, and renderer state is changed under the renderer's
 * _mutex.
 */
package com.ixremex.lib;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.androidquery.AQuery;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.GLSurf;
import com.bravivex.lib.LoadImageFileTask;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.TextureObject;
import com.bravivex.lib.UploadWorkerCore;
import com.bravivex.lib.coreActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so that message 101 can pass this activity to getMapAsync and
 * receive onMapReady.
 */
public class CafeActivity extends coreActivity implements OnMapReadyCallback   
{    
	
	/**
	 * Created in onCreate only when the launching intent has extras; the lifecycle methods and
	 * message handlers below use it directly.
	 */
	private CafeProfile cafeprofile=null;
	

	/**
	 * Set first from the intent, then replaced in onCreate by the id stored in preferences, and
	 * emptied when the user is not logged in.
	 */
	private String userid="";
	private String venueid="";
	
	/**
	 * The view that a dialog or a pending result writes back to. After message 300 it is the
	 * inflated edit layout, whose tag is the menu item view. After messages 302 and 303 it is the
	 * item view itself, whose tag is its JSON, and requests 160 and 150 update it.
	 */
	private View lview=null;
	public View adcolony_view=null;

	/**
	 * Only a default; onCreate replaces it with the helper's main server before CafeProfile is
	 * built.
	 */
	private String nearby_svr="https://www.server.example/";	
	
	/**
	 * True only when the LOGIN_OK preference is set and a non-empty user id is stored; the
	 * bookmark and follow actions in message 330 check it.
	 */
	private boolean login_ok=false;

	/**
	 * These four are copied from the profile JSON in message 6 when it has service_charge_rate,
	 * and message 347 forwards them to CreateMenuActivity.
	 */
	public float service_charge_rate=0;
	public float govt_tax_rate=0;
	public String currency="RM";
	public boolean no_decimal_pre=false;
	
	/**
	 * Captured in onPrepareOptionsMenu; message 6 enables all three only when member_status is 2,
	 * so they stay null if the profile arrives before the menu is prepared.
	 */
	private MenuItem profile_image_item=null;
	private MenuItem background_image_item=null;
	private MenuItem signage_config_item=null;
	
	
	/**
	 * onActivityResult switches on the literal values 1, 2 and 3, which must stay equal to these
	 * constants.
	 */
	private final static int REQUEST_PICK_IMAGE = 1;
	private final static int REQUEST_PICK_CAMERA = 2;
    private final static int REQUEST_PICK_CROP_IMAGE = 3;

	/**
	 * Decides whether a cropped image is linked and uploaded as the venue profile image (true) or
	 * as the background (false); the option menu sets it before opening the image popup.
	 */
	private boolean profile_image_mode=false;
	/**
	 * Only ever set to true, inside message 6 when member_status is 2; the three image and signage
	 * menu actions check it.
	 */
	private boolean isAdmin=false;
	private GPUImageView mGPUImageView;
	
	Vibrator vb=null;

	/**
	 * Set by message 100 to the view whose JSON tag is edited in VenueDetailActivity; request 1000
	 * puts the edited JSON back on it.
	 */
	protected View venue_detail=null;

	/**
	 * Handles both buttons of the menu edit dialog from message 300, but only the positive button
	 * does anything. It copies the edited fields into the item JSON under *_temp keys, marks it
	 * shared and asks CafeProfile to run server action 47 on the item view.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// lview holds the menu item view whose tag is the menu json
				View item_view=(View)lview.getTag();
				JSONObject json=(JSONObject)item_view.getTag();
				EditText menu_name=(EditText)lview.findViewById(R.id.menu_name);
				// An empty name sends nothing, and the dialog closes.
				if (menu_name.getText().toString().length()>0) {
					try {
						json.put("menu_name_temp", menu_name.getText().toString());
						json.put("share", 1);
						json.put("menu_desc_temp", ((EditText)lview.findViewById(R.id.menu_desc_id)).getText().toString());
						json.put("sub_category_temp", ((EditText)lview.findViewById(R.id.sub_category)).getText().toString());
						// Double.valueOf throws on an empty or non-numeric price. The catch below
						// swallows that, so no server action starts; for example, a price of "abc"
						// aborts the save after the name and description keys are already set.
						json.put("price_unit_temp", Double.valueOf(((EditText)lview.findViewById(R.id.price_unit)).getText().toString()));
						RadioGroup group=(RadioGroup)lview.findViewById(R.id.myRadioGroup);
						// Any checked button other than the food one, including none, is saved as
						// DRINK.
						if (group.getCheckedRadioButtonId()==R.id.food_id) {
							json.put("menu_type_temp", "FOOD");
						}
						else {
							json.put("menu_type_temp", "DRINK");
						}
						// A false return means CafeProfile is still running another action, so the
						// user is told it is busy and the edit is not queued.
						if (!cafeprofile.do_server_action(47, item_view, null)) {
							cafeprofile.showMsg("process busy!");
						}
						else {
							cafeprofile.showMsg("Wait...");
						}
					}
					catch (JSONException | NumberFormatException e) {
					}
				}
			}
		}
	};
	
	/**
	 * Restores mCurrentPhotoPath before anything else, because the camera app may outlive this
	 * activity instance and request 2 reads the path when it returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
		setContentView(R.layout.venue_activity);
		
        vb = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        myToolbar.setSubtitle("Venue Profile");
        
		Bundle extras = getIntent().getExtras();
		
		// All setup depends on the extras; without them cafeprofile stays null and the later
		// handlers have nothing to work on.
		if (extras!=null) {						
			extras.getBoolean("ads_enabled",true);
			activate_ads();
			
			userid=extras.getString("userid");
						
			venueid=extras.getString("venueid");
			if (venueid==null) {
				Log.d(tag,"venueid=null");
            }
			else {
				Log.d(tag,venueid);
            }
			
	        // The server base is read from the DatabaseHandler helper first, because CafeProfile
	        // takes it in its constructor.
	        nearby_svr=BravivexApplication.getHelper(this).get_main_svr();
	        
			// CafeProfile gets the content root and the shared mUpdateHandler, so the messages it
			// posts come back to this activity's handler.
			cafeprofile=new CafeProfile(this,findViewById(android.R.id.content),userid,nearby_svr,mUpdateHandler);
			
			cafeprofile.edit_enabled=extras.getBoolean("edit_enabled",false);
			cafeprofile.savedInstanceState=savedInstanceState;						
			cafeprofile.venue_id=venueid;			
			Log.d(tag,"init:texture1");
			// The preference user_id_section holds the name of the key that stores the current
			// user id; it defaults to user_id_1.
			SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			
			String section=prefs.getString("user_id_section", "user_id_1");
			userid=prefs.getString(section,"");
			login_ok=prefs.getBoolean("LOGIN_OK", false);
			// A stored id is discarded unless LOGIN_OK is set, and an empty id also clears
			// login_ok, so both must agree before the user counts as signed in.
			if (!login_ok) {
				userid="";
            }
			if (userid.length()==0) {
				login_ok=false;
			}
						
			cafeprofile.login_ok=login_ok;
			cafeprofile.country_code=prefs.getString("countrycode", "MY");
			
			
			// Runs last because it relies on edit_enabled, venue_id, login_ok and country_code,
			// which are all set above.
			cafeprofile.firstLoad();
			Log.d(tag,"init:texture2");						
		}
	}

	/**
	 * Queues a background upload of a saved image file and returns at once; the worker does the
	 * transfer. The query names function 132, the venue and user ids, and an image_type of
	 * venue_profile or venue_backgnd depending on profile_image_mode, so that flag must still
	 * match the image being saved.
	 */
	private void saveImage(String filename) {
		cafeprofile.showMsg("Saving...");

		String str = "function_id=132&venueid=" + venueid + "&userid=" + userid;
		str += str;

		str += "&image_type=";
		if (!profile_image_mode)
			str += "venue_backgnd";
		else
			str += "venue_profile";

		String svr_url = nearby_svr + "apps/sc_functions.php?";

		// These keys are the input contract of UploadWorkerCore; a renamed key here must be
		// renamed in the worker too.
		Data inputData = new Data.Builder()
				.putString("querystr", str)
				.putString("svr_url",svr_url)
				.putBoolean("delete", false)
				.putString("title", "Venue background image")
				.putString("filename",filename)
				.build();

		WorkRequest uploadWorkRequest =	new OneTimeWorkRequest.Builder(UploadWorkerCore.class)
				.setInputData(inputData)
				.build();

		WorkManager.getInstance(this).enqueue(uploadWorkRequest);

	}


	/**
	 * Decoding runs on an AsyncTask; the resized bitmap comes back as message 912.
	 */
	private void handleImage(Uri selectedImage) {
		
		  LoadImageUriTask task = new LoadImageUriTask(selectedImage,mUpdateHandler);
		  task.execute();
	  }	
	
	
	/**
	 * Supplies the URI-specific parts of LoadImageTask. decode is called twice per load, once for
	 * bounds and once for pixels, so the stream is opened twice: from the network for http or
	 * https schemes, otherwise through the content resolver.
	 */
	private class LoadImageUriTask extends LoadImageTask {
        private final Uri mUri;
        public LoadImageUriTask(Uri uri,Handler handler) {
        	super(handler);
            mUri = uri;
        }
        @Override
        protected Bitmap decode(BitmapFactory.Options opts) {
            try {
            	InputStream stream;
            	if ((mUri.getScheme().startsWith("http"))||(mUri.getScheme().startsWith("https")))
            	{
            		URL url=new URL(mUri.toString());
                    stream=url.openStream();
            	}
            	else
            	{
            		stream=getContentResolver().openInputStream(mUri);
            	}
                // With inJustDecodeBounds set this returns null and only fills outWidth and
                // outHeight in opts; the second call returns the bitmap.
                return BitmapFactory.decodeStream(stream, null, opts);
            }
            catch (Exception e) {
            	e.printStackTrace();
            	return null;
            }
        }
        @Override
        protected int getImageOrientation() throws IOException {
        	Log.d("WS", "Get Image Orientation");
        	String[] orientationColumn = { MediaStore.Images.Media.ORIENTATION };        	
        	Cursor cur = getContentResolver().query(mUri, orientationColumn, null, null, null);
        	int ori=0;
        	if ((cur != null)&&(cur.getCount()==1)) { 
        		cur.moveToFirst();
        		ori = cur.getInt(0);
        		return ori;
        	}
        	else {
        		Log.d("WS", "not found in MediaStore:"+mUri.getPath());
        		// Uses the URI path as a file path; an IOException here goes to the caller, which
        		// logs it and carries on without rotation.
        		ExifInterface exif = new ExifInterface(mUri.getPath());
        		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        		switch (orientation) {
        	        case ExifInterface.ORIENTATION_ROTATE_90: { return 90;}
        	        case ExifInterface.ORIENTATION_ROTATE_180: { return 180;}
        	        case ExifInterface.ORIENTATION_ROTATE_270: { return 270;}
                }
        		return 0;
        	}
        }
    }		
	
	/**
	 * Loads a bitmap off the main thread, sized for the renderer's screen width, and posts the
	 * result as message 912. Subclasses only supply decode and the orientation lookup. mScaleType
	 * and CENTER_CROP are both 0, so every branch below takes the crop path.
	 */
	private abstract class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {

        private int mOutputWidth;
        private int mOutputHeight;
        private int mScaleType = 0;
        private int CENTER_CROP = 0;
        private Handler mHandler;
        public LoadImageTask(Handler handler) {
        	mHandler=handler;
        }
        
        @Override
        protected Bitmap doInBackground(Void... args) {
            // Both targets start at the screen width; loadResizedImage replaces the height from
            // the image's aspect ratio unless the orientation lookup throws.
            mOutputWidth = (int)cafeprofile.mGLView.mRenderer.mScreenWidth;
            mOutputHeight = (int)cafeprofile.mGLView.mRenderer.mScreenWidth;
            return loadResizedImage();
        }
        @Override
        protected void onPostExecute(Bitmap bmp) {
        	super.onPostExecute(bmp);
        	// The bitmap, which may be null, goes to case 912 of activity_handleMessage on the
        	// handler's thread.
        	Message msg=new Message();
			msg.what=912;
			msg.obj=bmp;
			mHandler.sendMessage(msg);
        }
        /**
         * Decodes in two passes: a bounds-only pass to choose a sample size, then a real decode
         * that is rotated, scaled and center-cropped to the output size.
         */
        private Bitmap loadResizedImage() {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            decode(opts);
            // output height follows the image aspect ratio, swapped when rotated
            float ratio = (float)opts.outHeight / opts.outWidth;
            try {
                int ori = getImageOrientation();
                if (ori != 90 && ori != 270) {
                    mOutputHeight = (int)(ratio * mOutputWidth);
                } else {
                    mOutputHeight = (int)(mOutputWidth / ratio);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // calc sample size    
            int sample = 1;
            // In crop mode the loop grows the sample while both sampled sides still exceed the
            // target, then steps back one so that both sides still cover it. For 4000x3000 against
            // 1080x810: samples 1, 2 and 3 pass (1333x1000 still exceeds), 4 fails (1000 < 1080),
            // so the sample is 3.
            while(checkSize((opts.outWidth/sample) > mOutputWidth, (opts.outHeight/sample) > mOutputHeight)) {
                sample++;
            }
            sample -= 1;            
            if (sample < 1) {
                sample = 1;
            }
            // A fresh Options object clears inJustDecodeBounds. RGB_565 uses two bytes per pixel
            // instead of four and drops alpha.
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inPurgeable = true;
            opts.inTempStorage = new byte[32 * 1024];
            Bitmap bmp = decode(opts);
            if (bmp == null) {
                return null;
            }
            // Rotation comes before scaling so the scale and crop work on the orientation the user
            // sees.
            bmp = rotateImage(bmp);
            return scaleBitmap(bmp);
        }
        
        /**
         * Scales the image so that it covers the output size, then trims the overflow evenly from
         * both sides. For example, 1000x1000 against 1080x810 scales to 1080x1080, and the trim
         * takes 270 rows, starting at y 135, to leave 1080x810.
         */
        private Bitmap scaleBitmap(Bitmap bitmap) {
        	int[] size = getScaleSize(bitmap.getWidth(), bitmap.getHeight());
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size[0], size[1], true);
            // createScaledBitmap can hand back the same object when no resize is needed, so the
            // source is recycled only when a new bitmap was made.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
            System.gc();

            if (mScaleType == CENTER_CROP) {
                int diffW = size[0] - mOutputWidth;
                int diffH = size[1] - mOutputHeight;
                Bitmap trim = Bitmap.createBitmap(bitmap, diffW / 2, diffH / 2, size[0] - diffW, size[1] - diffH);
                if (trim != bitmap) {
                    bitmap.recycle();
                    bitmap = trim;
                }
            }
            return bitmap;
        }

        private int[] getScaleSize(int src_w, int src_h) {

            float src_ratio = (float)src_w / (float)mOutputWidth;
            float src_ratio_h = (float)src_h / (float)mOutputHeight;
            float out_w;
            float out_h;
            // In crop mode, the side with the smaller source-to-target ratio is matched exactly
            // and the other side overflows. In the example 1000/1080 is about 0.93 and 1000/810
            // about 1.23, so the width is matched at 1080.
            if ((mScaleType == CENTER_CROP) ? src_ratio > src_ratio_h : src_ratio < src_ratio_h) {
                out_h = (float)mOutputHeight;
                out_w = out_h / (float)src_h * (float)src_w;
            } else {
                out_w = (float)mOutputWidth;
                out_h = out_w / (float)src_w * (float)src_h;
            }

            // Rounding can leave a side one pixel off the exact proportion; the crop below uses
            // these rounded sizes.
            return new int[] { Math.round(out_w), Math.round(out_h) };
            
        }
        
        /**
         * Crop mode keeps shrinking only while the image is larger in both directions, so the
         * chosen sample never leaves a side smaller than the target, unless the image was already
         * smaller at sample 1.
         */
        private boolean checkSize(boolean isWiderThanCanvas, boolean isTallerThanCanvas) {
            if (mScaleType == CENTER_CROP) {
                return isWiderThanCanvas && isTallerThanCanvas;
            } else {
                return isWiderThanCanvas || isTallerThanCanvas;
            }
        }

        /**
         * Looks up the orientation again and, for any non-zero angle, makes a filtered rotated
         * copy and recycles the original; a failed lookup returns the bitmap unrotated.
         */
        private Bitmap rotateImage(Bitmap bmp) {
            if (bmp == null) return null;
            try {
                int ori = getImageOrientation();
                Log.d("WS", "orientation:"+String.valueOf(ori));
                if (ori != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(ori);
                    int w = bmp.getWidth();
                    int h = bmp.getHeight();
                    Bitmap rotateBmp = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
                    bmp.recycle();
                    bmp = rotateBmp;                   
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bmp;
        }
        
        protected abstract Bitmap decode(BitmapFactory.Options opts);
        protected abstract int getImageOrientation() throws IOException;
    }	
	
	
	/**
	 * Pauses the GL surface along with the activity; onResume makes the matching resume call.
	 */
	@Override
	protected void onPause() 	{
		super.onPause();
		if (cafeprofile.mGLView != null) {
			cafeprofile.mGLView.onPause();
        }
	}
	
	/**
	 * Resumes the GL surface and points the renderer's mMsgHandler at this activity's handler.
	 * mGLView and mRenderer are reached through the CafeProfile class name in message 307, so they
	 * are static and shared, and this reset makes renderer messages reach the current instance.
	 */
	@Override
	protected void onResume() 	{
		super.onResume();
		Log.d("init","resume");
		if (cafeprofile.mGLView != null)  		{
			Log.d("init","resume1");
			cafeprofile.mGLView.onResume();

			if (cafeprofile.mGLView.mRenderer != null) {
				Log.d("init","resume2");
				cafeprofile.mRenderer.mMsgHandler=mUpdateHandler;
			}
		}		
	}
    
	/**
	 * Creates an empty jpg in the app's external pictures folder for the camera to write into. Its
	 * path goes into mCurrentPhotoPath so that request 2 can decode it and onSaveInstanceState can
	 * keep it.
	 */
	private File createImageFile() throws IOException {		
		File image = File.createTempFile("tempFileName", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
		mCurrentPhotoPath = image.getAbsolutePath();		
		return image;
	}
	
	String mCurrentPhotoPath;	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
	}


	/**
	 * Routes each finished activity back into the flows started above. Requests 1 and 2 decode a
	 * picked or captured image, 3 stores the cropped result, 150 and 160 write a selection into
	 * lview's JSON, and 1000 replaces the venue detail JSON.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) 
		{						
	        case 1:
	    	    // On RESULT_OK the gallery result is expected to carry the picked URI in data.
	    	    if (resultCode == RESULT_OK) {	    	    	
	    	    	Uri selectedImage = data.getData();
	    	    	handleImage(selectedImage);
	    	    	
	    	    }
	            break;
	        case 2:
	           	// The camera wrote into the file made by createImageFile. It is read back as a
	           	// file URI, so the orientation comes from EXIF rather than MediaStore.
	           	if (resultCode == RESULT_OK) {	           		
	           		handleImage(Uri.fromFile(new File(mCurrentPhotoPath)));	           			                      
	           	}
	            break;
	        case 3:
	           	// The crop screen leaves its output as event_backgnd_crop.png in the external
	           	// folder. It is copied to a unique cache/<millis>.png, uploaded, and linked in the
	           	// database under venueid_backgnd or venueid_profile, the ids that messages 911 and
	           	// 914 look up.
	           	if (resultCode == RESULT_OK) {	           				        	               	
	               	String bg_file="cache/"+String.valueOf(System.currentTimeMillis())+".png";
                    File file;
                    try {
                    	file = BravivexApplication.get_external_path();                    	
                    	
                        File file2 = new File(file, bg_file);
                        File src = new File(file, "event_backgnd_crop.png");
                        try {
                           // saveImage runs only after the copy completes, so the upload always
                           // reads the finished file.
                           copy(src,file2);
                           saveImage(file2.getAbsolutePath());
                        } catch (IOException e1) {
                        }                     
                        
                        try {
                        	if (!profile_image_mode)
                        	{
                        		BravivexApplication.getHelper(this).save_link(venueid+"_backgnd", bg_file, file2.getAbsolutePath());
                        	}
                        	else
                        	{
                        		BravivexApplication.getHelper(this).save_link(venueid+"_profile", bg_file, file2.getAbsolutePath());
                        	}
                        } catch (Exception e) {
                            e.printStackTrace();
                        }                                                
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }	               	
           	}
            break;               
            
	        case 150:
	           	// Result of the GetMenu venue search started by message 303; the chosen venue id
	           	// is written into lview's JSON before CafeProfile sends the update.
	           	if (resultCode == RESULT_OK)
	           	{	
	           		try {
	           			if (data!=null)
	    				{
	    					String venueid=data.getStringExtra("venueid");
	    					JSONObject json=(JSONObject)lview.getTag();
	    					json.put("venueid", venueid);
                            cafeprofile.update_by_venue(lview);
	    				}
	    				
	           		}
		    		catch (JSONException e) {
	    			}     
	           	}
	            break; 
	            
	        case 160:
	           	// Result of the GetMenu item search started by message 302; the chosen menu id
	           	// goes into lview's JSON before update_menu runs.
	           	try {
	           		if ((resultCode == RESULT_OK)&&(data!=null))
	           		{				    				           						    			
	           			String menuid=data.getStringExtra("menuid");
	    				JSONObject json=(JSONObject)lview.getTag();
	    				json.put("menuid", menuid);
                        cafeprofile.update_menu(lview);
	    			}        				           		
	           	}
	           	catch (JSONException e) {
    			}    
	            break;	            
	            
            case 1000:
            	// The edited detail JSON replaces venue_detail's tag and is re-posted as message 6
            	// with arg1 100. That rebuilds the pricing fields, images and name texture just as
            	// a fresh profile load does.
            	if (resultCode == RESULT_OK)
	           	{	    					
	    			if (venue_detail!=null)
	    			{
	    				try {
				    		JSONObject json=new JSONObject(data.getStringExtra("json"));
				    		Log.d("ret", json.optString("name"));
				    		venue_detail.setTag(json);
	    					
	    		    		Message msg=new Message();
	    				    msg.what=6;
	    				    msg.arg1=100;
	    				    msg.obj=json;
	    				    mUpdateHandler.sendMessage(msg);
	    				}
	    				catch (JSONException e) {
	    				}
	    			}
	    			
	           	}
            	break;            
            	
		}
	}

	/**
	 * Log tag used by onCreate.
	 */
	String tag="cafeActivity";
	
	/**
	 * Copies src to dst through a 1 KB buffer until read returns -1 at end of stream. The nested
	 * finally blocks close the output before the input, and close both even when a read or write
	 * throws; the exception still reaches the caller.
	 */
	public void copy(File src, File dst) throws IOException {
	    FileInputStream inStream = new FileInputStream(src);
	    try {
	        FileOutputStream outStream = new FileOutputStream(dst);
	        try {
	            // Transfer bytes from in to out
	            byte[] buf = new byte[1024];
	            int len;
	            while ((len = inStream.read(buf)) > 0) {
	                outStream.write(buf, 0, len);
	            }
	        } finally {
	            outStream.close();
	        }
	    } finally {
	        inStream.close();
	    }
	}	
	
	
	/**
	 * Opens driving directions to a point. It first targets the maps app package, then falls back
	 * to any ACTION_VIEW handler, and shows a toast if neither exists.
	 */
	public void NavigateRoute(double lat, double lng) {
		// Locale.ENGLISH keeps a '.' decimal separator on every device; %f prints six decimals, so
		// lat 3.1 and lng 101.6 become daddr=3.100000,101.600000 ().
		String uri = String.format(Locale.ENGLISH, "https://maps.google.com/maps?&daddr=%f,%f (%s)", lat, lng, "");
	    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
	        Uri.parse(uri));
	    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
	    try 	    {
	        startActivity(intent);
	    }
	    catch(ActivityNotFoundException ex)
	    {
	        try
	        {
	            Intent unrestrictedIntent = new Intent(android.content.Intent.ACTION_VIEW, 
	                Uri.parse(uri));
	            startActivity(unrestrictedIntent);
	        }
	        catch(ActivityNotFoundException innerEx)
	        {
	        	Toast.makeText(this, "Please install a maps application", Toast.LENGTH_LONG).show();
	        }
	    }
	}
	
	GoogleMap mGoogleMap;

	/**
	 * Called once getMapAsync from message 101 has a map. It shows the user's location only when
	 * fine location permission is already granted, then drops a rose marker and animates the
	 * camera to zoom 15 at the lat and lng in TitleView's JSON.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) 	{
		mGoogleMap=googleMap;
		Log.d("map", "ready");
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {			
			mGoogleMap.setMyLocationEnabled(true);
		} 
		mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
		mGoogleMap.getUiSettings().setCompassEnabled(true);

		JSONObject json=(JSONObject)cafeprofile.TitleView.getTag();

		MarkerOptions markerOptions = new MarkerOptions()
				.position(new LatLng(json.optDouble("lat"),json.optDouble("lng")))
				.title("");

		// Changing marker icon
		markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE));		
		mGoogleMap.addMarker(markerOptions);	
		
		CameraPosition cameraPosition = new CameraPosition.Builder()
		.target(new LatLng(json.optDouble("lat"),json.optDouble("lng")))
		.zoom(15)
		.build();
		
		mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));				
	}
	
	/**
	 * Dispatches every message from CafeProfile, the renderer, the background tasks and this
	 * activity. Each case keys on what and some on arg1. Any JSONException or other Exception is
	 * caught here and only logged, so a failing case stops partway without closing the activity.
	 */
	@Override
	protected void activity_handleMessage(Message aMsg)
	{
		try {
			String strMsg;
			Log.i("act:",String.valueOf(aMsg.what)+" arg1:"+aMsg.arg1+" arg2:"+aMsg.arg2);
			switch (aMsg.what) {				
				// Opens the check-in fragment prefilled from the venue JSON on TitleView. save_id
				// 601 is the code of the case below that applies the edited values.
				case 600:{
					JSONObject venue_profile = (JSONObject) cafeprofile.TitleView.getTag();
					CheckinFragment newFragment = new CheckinFragment();
					newFragment.mContext = getApplicationContext();
					newFragment.mHandler=mUpdateHandler;
					newFragment.venueid = venueid;
					newFragment.save_id = 601;

					newFragment.Venuename = venue_profile.optString("name");
					newFragment.venue_desc = venue_profile.optString("venue_desc");
					newFragment.City = venue_profile.optString("city");
					newFragment.Locality = venue_profile.optString("locality");

					newFragment.venue_type = venue_profile.optString("venue_type");
					newFragment.venue_status = venue_profile.optString("venue_status");
					newFragment.Latitude = venue_profile.optDouble("lat");
					newFragment.Longitude = venue_profile.optDouble("lng");
					newFragment.userid=userid;
					newFragment.show(getSupportFragmentManager(), "MyDF");
				}
				break;
				
				// Copies the fields edited in the check-in fragment from the message bundle into
				// the venue JSON on TitleView in place, then has CafeProfile send the updated
				// venue.
				case 601:{
					Log.d("MM", "601:");
					Bundle extras = aMsg.getData();
					String Venuename = extras.getString("name");
					String venue_desc = extras.getString("venue_desc");
					String Locality = extras.getString("locality");
					String City = extras.getString("city");
					String venue_type = extras.getString("venue_type");
					String venue_status = extras.getString("venue_status");
					double Latitude = extras.getDouble("lat");
					double Longitude = extras.getDouble("lng");
					
					JSONObject venue_profile=(JSONObject)cafeprofile.TitleView.getTag();
					venue_profile.put("name", Venuename);
					venue_profile.put("venue_desc", venue_desc);
					venue_profile.put("venue_status", venue_status);
					venue_profile.put("city", City);
					venue_profile.put("locality", Locality);
					venue_profile.put("venue_type", venue_type);
					venue_profile.put("lat", Latitude);
					venue_profile.put("lng", Longitude);

					Log.d("MM", "601:1");
                    cafeprofile.update_venue();
				}
				break;
				
				case 500:
					// Same gallery pick as the popup's second choice; the result returns through
					// request 1.
					Intent pickIntent = new Intent(Intent.ACTION_PICK);
					pickIntent.setType("image/*");		        							
					startActivityForResult(pickIntent, REQUEST_PICK_IMAGE);						
					break;											
					
				case 912:
				{
					// The bitmap from LoadImageTask is written as crop_img.png and recycled,
					// because CropResizeActivity reads the file, not the bitmap. Its result
					// returns as request 3.
					Bitmap bmp=(Bitmap)aMsg.obj;
					try {
                        File file=BravivexApplication.get_external_path();
                        File file2 = new File(file, "crop_img.png");
                        try {
                            FileOutputStream out = new FileOutputStream(file2);
                            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();
                            out.close();
                                                        
                            Intent imgIntent = new Intent(CafeActivity.this, CropResizeActivity.class);
                            imgIntent.putExtra("file", "crop_img.png");
                            // These ratios are read by CropResizeActivity; they are fixed here for
                            // both background and profile images.
                            imgIntent.putExtra("width_ratio", 0.8f);
                            imgIntent.putExtra("aspect_ratio", 1.0f);
                            imgIntent.putExtra("min_width_ratio", 0.65f);
                            startActivityForResult(imgIntent, REQUEST_PICK_CROP_IMAGE);
                        } catch(IOException e) {
                        }
                        bmp.recycle();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }						
				}
				break;													
					
				case 346:
				{
					// Needs mCurrentLocation from onLocationChanged; before the first fix the
					// calls below throw and the outer catch logs it.
					Intent intent = new Intent(CafeActivity.this,CreateEventActivity.class);
                    intent.putExtra("camera", false);
                    intent.putExtra("lat",  mCurrentLocation.getLatitude());
                    intent.putExtra("lng",  mCurrentLocation.getLongitude());
                    intent.putExtra("userid", userid);
                    intent.putExtra("venueid", venueid);					
					startActivity(intent);	            		            		
	        	}
				break;	
				
				case 347:
				{
					// Passes the rates, currency and decimal flag last set by message 6, so a menu
					// created before the profile loads gets the defaults (0, 0, RM, false).
					Intent intent = new Intent(CafeActivity.this,CreateMenuActivity.class);
                    intent.putExtra("camera", false);
                    intent.putExtra("lat",  mCurrentLocation.getLatitude());
                    intent.putExtra("lng",  mCurrentLocation.getLongitude());
                    intent.putExtra("userid", userid);
                    intent.putExtra("venueid", venueid);
                    intent.putExtra("service_charge_rate", service_charge_rate);
                    intent.putExtra("govt_tax_rate", govt_tax_rate);
                    intent.putExtra("currency",currency);
                    intent.putExtra("no_decimal_pre",no_decimal_pre);
					startActivity(intent);	            		            		
	        	}
				break;
				
				case 345://gallery
				{
					Intent intent = new Intent(CafeActivity.this,ActivityGallery.class);
                    intent.putExtra("camera", false);
                    intent.putExtra("venueid", venueid);
                    intent.putExtra("lat",  mCurrentLocation.getLatitude());
                    intent.putExtra("lng",  mCurrentLocation.getLongitude());                    
                    intent.putExtra("userid", userid);
					startActivity(intent);	            		            		
				}break;
				
				case 306:
				{					
					// Builds the background texture from the file named in the backgnd_img_1
					// preference when that file exists. Otherwise it adds a two-colour placeholder
					// in the same slot: same ServiceID, placement and z_order -1.
					SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);										
					String key="backgnd_img_1";
					String bgd_file=prefs.getString(key, "");					
										
					
					if (bgd_file.length()>0)
					{
		        		File root=BravivexApplication.get_external_path();		    						        	
						File file=new File(root,bgd_file);
						if (file.exists())
						{	
							Log.i("path",file.getAbsolutePath());
							Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
							BitmapTexture t = new BitmapTexture(bmp, bgd_file);
							t.y = 0.0f;
							t.x = 0.0f;
							t.w = 1.0f;
							t.h = 0.5624993f;
							t.mode = 1;
							t.z_order = -1;
							t.visible = true;
							t.ServiceID = "backgnd_img_1";		
							t.touch_filtered=false;

							// Only the file branch checks for a missing renderer; the placeholder
							// branches add to it directly.
							if (cafeprofile.mRenderer != null)
								cafeprofile.mRenderer.bitmap_list.add(t);					
							else	
							{
								Log.i("mRenderer", "null");
							}
						}

						else
						{
							BitmapTexture t = new BitmapTexture(null, "");						
							t.s_x = 12.0f;
							t.s_y = 15.0f;
							t.s_w = 231.0f;
							t.s_h = 90.0f;	
							t.y = 0.0f;
							t.x = 0.0f;
							t.w = 1.0f;
							t.h = 0.5624993f;
							t.color = new float[] {1.0f, 0.0f, 0.0f, 0.65f};
							t.color2 = new float[] {1.0f, 1.0f, 0.0f, 0.65f};
							t.mode = 3;
							t.texture_index = 0;
							t.z_order = -1;
							t.visible = true;
							t.ServiceID = "backgnd_img_1";
							t.touch_filtered=false;

							cafeprofile.mRenderer.bitmap_list.add(t);
						}						
					}
					else
					{
						BitmapTexture t = new BitmapTexture(null, "");						
						t.s_x = 12.0f;
						t.s_y = 15.0f;
						t.s_w = 231.0f;
						t.s_h = 90.0f;	
						t.y = 0.0f;
						t.x = 0.0f;
						t.w = 1.0f;
						t.h = 0.5624993f;
						t.color = new float[] {1.0f, 0.0f, 0.0f, 0.65f};
						t.color2 = new float[] {1.0f, 1.0f, 0.0f, 0.65f};
						t.mode = 3;
						t.texture_index = 0;
						t.z_order = -1;
						t.visible = true;
						t.ServiceID = "backgnd_img_1";
						t.touch_filtered=false;
						cafeprofile.mRenderer.bitmap_list.add(t);		
					}
					
				}break;

				case 307:
				{
					// Receives the GL surface in obj. The static mGLView and mRenderer are filled
					// only while empty, so the first surface and its GLVenue renderer are kept
					// until something clears them.
					Log.d("cafe_inside:", String.valueOf(cafeprofile));
					Log.d("cafe_inside", "test_id:"+cafeprofile.test_id);
					Log.d("cafe_inside:", String.valueOf(CafeProfile.mGLView));
					if (CafeProfile.mGLView==null) {
						CafeProfile.mGLView=(GLSurf)aMsg.obj;
					}
					if (CafeProfile.mRenderer==null) {
						CafeProfile.mRenderer=(GLVenue)CafeProfile.mGLView.mRenderer;
					}
				}
				break;

				case 300: {
					// The tapped item view carries its JSON as its tag. The edit layout is stored
					// in lview and tagged with that item view, which is the two-step chain that
					// dialogClickListener follows.
					View item_view=(View)aMsg.obj;
					JSONObject json=(JSONObject)item_view.getTag();

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("Editing");
					LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					lview=inflater.inflate(R.layout.menu_edit_layout, null);
					lview.setTag(item_view);

					CheckBox share=(CheckBox)lview.findViewById(R.id.id_share);
					((EditText)lview.findViewById(R.id.menu_name)).setText(json.optString("name"));
					// The share box is hidden here; the listener marks every edit as shared.
					share.setVisibility(View.GONE);

					EditText menu_desc=(EditText)lview.findViewById(R.id.menu_desc_id);
					if (menu_desc!=null) {
						menu_desc.setText(json.optString("menu_desc"));
					}
					EditText sub_category=(EditText)lview.findViewById(R.id.sub_category);
					if (sub_category!=null) {
						sub_category.setText(json.optString("sub_category"));
					}

					RadioGroup group=(RadioGroup)lview.findViewById(R.id.myRadioGroup);
					// Only a menu_category of exactly FOOD selects the food button; anything else,
					// including a missing key, shows drink.
					if (json.optString("menu_category").equals("FOOD")) {
						group.check(R.id.food_id);
					}
					else {
						group.check(R.id.drink_id);
					}
					((EditText)lview.findViewById(R.id.price_unit)).setText(json.optString("price_unit"));

					builder.setView(lview);
					// This message replaces the "Editing" text set above, and both buttons use
					// dialogClickListener, which acts only on the positive one.
					builder.setMessage("Edit Menu").setPositiveButton("Yes", dialogClickListener)
						.setNegativeButton("No", dialogClickListener).show();
				}
				break;
				
	            case 302: {
	            	
	            	// lview is set to the item view before GetMenu starts, so request 160 writes
	            	// the chosen menu id into this item's JSON.
	            	lview=(View)aMsg.obj;
	            	JSONObject json=(JSONObject)lview.getTag();	            	
	            	
	            	Intent intent=new Intent(this,GetMenu.class);
					intent.putExtra("name","");
					intent.putExtra("lat",0.0);
					intent.putExtra("lng",0.0);
					intent.putExtra("checkin",true);					
					intent.putExtra("moduleid", "");
					intent.putExtra("venueid", json.optString("venueid"));
					intent.putExtra("subcategory", "VENUEITEM");
					intent.putExtra("userid", userid);
					intent.putExtra("click_done", true);
					intent.putExtra("new_menu", true);
					startActivityForResult(intent, 160);
	            }
	            break;
	            
	            case 303: {	                        
	            	
	            	// Searches venues near the current location for the item in lview; request 150
	            	// stores the chosen venue id on it.
	            	lview=(View)aMsg.obj;
	            	JSONObject json=(JSONObject)lview.getTag();	            	
		            	
	            	
	            	Intent intent=new Intent(this,GetMenu.class);
					intent.putExtra("name","");
					intent.putExtra("lat",mCurrentLocation.getLatitude());
					intent.putExtra("lng",mCurrentLocation.getLongitude());
					intent.putExtra("checkin",true);
					intent.putExtra("moduleid", "");
					intent.putExtra("venueid", "");
					intent.putExtra("subcategory", "VENUE");
					intent.putExtra("userid", userid);
					intent.putExtra("click_done", true);
					intent.putExtra("new_menu", true);
					startActivityForResult(intent, 150);
	            }
	            break;
	            
		        case 100: {	    //venue profile detail   
		        	
		        	// Kept in venue_detail so that request 1000 can replace its tag with the
		        	// edited JSON.
		        	venue_detail=(View)aMsg.obj;
		        	
		        	JSONObject tag=(JSONObject)venue_detail.getTag();     		        				
                    
			        Intent intent=new Intent(this,VenueDetailActivity.class);
					intent.putExtra("json",tag.toString());
					intent.putExtra("userid", userid);
					startActivityForResult(intent, 1000);
		    		
		        }
			    break;

				case 101: //map
					((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
					break;
		   
				case 6://get venueprofile		
				{											
					// Any arg1 other than 100 or 88 is ignored. Arg1 100 stores the profile JSON
					// and refreshes everything from it before redrawing the name texture.
					int id=aMsg.arg1;
					// arg1 88 only redraws the venue name texture
					if (id!=88)
					{
						if (id!=100)
							break;

				    	JSONObject json=(JSONObject)aMsg.obj;
				    	// Kept for SignageConfigActivity, which receives it as a string from the
				    	// option menu.
				    	cafeprofile.profile_json=json;
				    	Log.d("vprofile","bfollow:3.1");
				    	if (json.has("doc_stat_enabled"))
                        {								            		
                        	Log.d("doc_stat_enabled", json.optString("doc_stat_enabled"));
                        }
                        if (json.has("queue_sys_enabled"))
                        {
                        	json.optInt("queue_sys_enabled");
                        }

                        // The background comes from backgnd_url unless that is the string "null",
                        // which is what optString gives for a JSON null. In that case backgnd is
                        // used, unless it is empty or post_ID=0. The download runs on its own
                        // thread under the cache id venueid_backgnd, with reply code 911.
                        if (json.has("backgnd_url"))
                        {
                            String venue_backgnd_url = json.optString("backgnd_url");
                            Log.d("backgnd_1", venue_backgnd_url);
                            if (venue_backgnd_url.equals("null"))
                            {
                            	if (json.has("backgnd"))
                                {
                                    String photo_url=json.optString("backgnd");
                                    Log.d("backgnd_2", photo_url);
                                    if ((!photo_url.equals("post_ID=0"))&&(photo_url.length()>0))
                                    {
                                    	LoadImageFileTask FetchImgTask = new LoadImageFileTask(this,true, venueid+"_backgnd", mUpdateHandler,
                                    			(String)json.optString("backgnd"), 
                                    			cafeprofile.mRenderer.mScreenWidth,
                                    			cafeprofile.mRenderer.mScreenHeight, 
                                    			1.0f, 
                                    			911, null);
                                    	Thread test = new Thread(FetchImgTask);
                                    	test.start();                                        	
                                    }
                                }
                            }
                            else
                            {
                                if (venue_backgnd_url.length() > 0)
                                {
                                    Log.d("backgnd_3", venue_backgnd_url);
                                	LoadImageFileTask FetchImgTask = new LoadImageFileTask(this,true, venueid+"_backgnd", mUpdateHandler, 
                                			(String)json.optString("backgnd_url"), 
                                			cafeprofile.mRenderer.mScreenWidth,
                                			cafeprofile.mRenderer.mScreenHeight, 
                                			1.0f, 
                                			911, null);
                                	Thread test = new Thread(FetchImgTask);
                                	test.start();
                                }
                            }
                        }

                        //profile image
                        if (json.has("url_link"))
                        {
                            String venue_profile_img_url = json.optString("url_link");
                            Log.d("img", "venue profile:" + venue_profile_img_url);
                            if (venue_profile_img_url.length() > 0)
                            {
                            	LoadImageFileTask FetchImgTask = new LoadImageFileTask(this,true, venueid+"_profile", mUpdateHandler, 
                            			(String)json.optString("url_link"), 
                            			cafeprofile.mRenderer.mScreenWidth,
                            			cafeprofile.mRenderer.mScreenHeight, 
                            			1.0f, 
                            			914, null);
                            	Thread test = new Thread(FetchImgTask);
                            	test.start();                                       
                            }
                        }	            	                        
						
						// The rates and currency change only when service_charge_rate is present;
						// no_decimal_pre is true only for the exact string "1".
						if (json.has("service_charge_rate"))
                        {
                        	service_charge_rate=(float)json.optDouble("service_charge_rate");
                        	govt_tax_rate=(float)json.optDouble("govt_tax_rate");
                        	currency=json.optString("currency");
                        	if (json.optString("no_decimal_pre").equals("1"))
                        		no_decimal_pre=true;
                        	else
                        		no_decimal_pre=false;
                        }							
						
			        	if (profile_image_item!=null)
			        	{
    			        	// Member status 2 unlocks the profile image, background image and
    			        	// signage actions; any other value disables them. isAdmin stays true
    			        	// once set.
    			        	int member_status = json.optInt("member_status");
                            if (member_status == 2) {
                                profile_image_item.setEnabled(true);
                                background_image_item.setEnabled(true);
                                signage_config_item.setEnabled(true);
                                isAdmin=true;
                            }
                            else
                            {
                                profile_image_item.setEnabled(false);
                                background_image_item.setEnabled(false);
                                signage_config_item.setEnabled(false);
                            }
			        	}
						
						if (no_decimal_pre) {
							Log.d("prof", "no_decimal_pre=true");
						}
						else {
							Log.d("prof", "no_decimal_pre=false");
						}

                        // The renderer's text fields are written only while holding its _mutex.
                        // The finally block releases the lock even when json.getDouble throws
                        // because distance is missing; the outer catch then logs it and no texture
                        // is drawn.
                        cafeprofile.mRenderer._mutex.lock();

                        try {
                        cafeprofile.mRenderer.future_event=json.optInt("future_event");
                        cafeprofile.mRenderer.ongoing_event=json.optInt("ongoing_event");
                        cafeprofile.mRenderer.venue_type_id=json.optInt("venue_type_id");
                        cafeprofile.mRenderer.venue_name=json.optString("name");
                        String locality="";
						// With locality "A" and city "B" this gives "A, B". Without a locality
						// only the city is used, and "A" alone falls to the empty city.
						if ((json.optString("locality").length()>0)&&(json.optString("city").length()>0)) {
							locality=json.optString("locality")+", "+json.optString("city");
                        }
						else {
							locality=json.optString("city");
                        }
						// %6.02f pads to six characters and trim removes the padding, so a
						// distance of 3.456 becomes "3.46 km" and the address becomes "A, B, 3.46
						// km".
						strMsg=String.format("%6.02f km",json.getDouble("distance")).trim();
						String venue_desc=json.optString("venue_desc");

						String venue_addr=locality;
						if (venue_addr.length()>0)
							venue_addr+=", "+strMsg;
						else
							venue_addr=strMsg;

						cafeprofile.mRenderer.venue_desc = venue_desc;
						cafeprofile.mRenderer.locality = venue_addr;
                        } finally {
                        cafeprofile.mRenderer._mutex.unlock();
                        }
					}

					Log.d("vprofile","bfollow:3.2"+" name:"+cafeprofile.mRenderer.venue_name+" : "+cafeprofile.mRenderer.venue_desc);

					// Draws the name, the description and the address into one 800x800 bitmap,
					// stacked from the top. Each block is shrunk to fit its own height limit.
					Bitmap myBitmap = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_4444);
					Canvas myCanvas = new Canvas(myBitmap);
					Paint paint = new Paint();
					paint.setColor(Color.rgb(255,255,255));
					
					TextPaint text_paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
					text_paint.setColor(Color.WHITE);
					text_paint.setTypeface(Typeface.create("Arial", Typeface.BOLD));							

					// shrink the text size until the layout fits
					StaticLayout staticLayout = null;
					float i;
					// The name starts at size 48 and drops by 0.5 until its wrapped layout is at
					// most 200 px tall. If size 6 still does not fit, the loop ends with i at 5.5,
					// using the size-6 layout.
					for (i=48;i>=6;i-=0.5f)
					{
						text_paint.setTextSize(i);
						text_paint.setShadowLayer(5.0f, 2, 2, Color.rgb(15, 15, 15));

						staticLayout = new StaticLayout(cafeprofile.mRenderer.venue_name, text_paint, 800,
								Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

						if (staticLayout.getHeight()<=200)
							break;								
					}

					float max_width = 0;
					float min_start=800;
					for (int k=0;k<staticLayout.getLineCount();k++)
					{
						if (staticLayout.getLineWidth(k)>max_width)
							max_width=staticLayout.getLineWidth(k);

						if (staticLayout.getLineStart(k)<min_start)
							min_start=staticLayout.getLineStart(k);
					}

					// ty tracks the bottom of what is drawn so far; the description and address
					// are drawn below it.
					int ty=staticLayout.getHeight();
					myCanvas.save();
					myCanvas.translate(0,  0);
					staticLayout.draw(myCanvas);
					myCanvas.restore();

					// The description starts five sizes below the name's final size, in italic,
					// and must fit within 250 px. A name fitted at 40 starts the description at
					// 35.
					if (cafeprofile.mRenderer.venue_desc.length()>0)
					{
						i-=5;
						text_paint.setTypeface(Typeface.create("Arial", Typeface.ITALIC));

						for (;i>=6;i-=0.5f)
						{
							text_paint.setTextSize(i);
							text_paint.setShadowLayer(5.0f, 2, 2, Color.rgb(15, 15, 15));

							staticLayout = new StaticLayout(cafeprofile.mRenderer.venue_desc, text_paint, 800,
									Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

							if (staticLayout.getHeight()<=250)
								break;								
						}

						myCanvas.save();
						myCanvas.translate(0, ty);
						staticLayout.draw(myCanvas);
						myCanvas.restore();

						ty+=staticLayout.getHeight();

						for (int j=0;j<staticLayout.getLineCount();j++)
						{
							if (staticLayout.getLineWidth(j)>max_width)
								max_width=staticLayout.getLineWidth(j);
						}

					}
					
					// The address starts ten below the last size used, which is the description's
					// if one was drawn and the name's otherwise. With name 40 and description 35
					// it starts at 25. It keeps the italic face only when a description was drawn.
					for (float j=i-10;j>=6;j-=0.5f)
					{
						text_paint.setTextSize(j);
						text_paint.setShadowLayer(5.0f, 2, 2, Color.rgb(15, 15, 15));

						staticLayout = new StaticLayout(cafeprofile.mRenderer.locality, text_paint, 800,
								Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

						if (staticLayout.getHeight()<=250)
							break;								
					}
					
					for (int j=0;j<staticLayout.getLineCount();j++)
					{
						if (staticLayout.getLineWidth(j)>max_width)
							max_width=staticLayout.getLineWidth(j);
					}
					
					myCanvas.save();
					myCanvas.translate(0, ty);
					staticLayout.draw(myCanvas);
					myCanvas.restore();
					
					// Any old cafe_name.png is deleted and the PNG rewritten; the texture below
					// still uses the in-memory bitmap.
					File root=BravivexApplication.get_external_path();
                    File file = new File(root, "cafe_name.png");
                    if (file.exists())
                        file.delete();
					try {
						FileOutputStream out = new FileOutputStream(file);
						myBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.flush();
						out.close();
						Log.d("save",file.getAbsolutePath());
					} 
					catch(IOException e) 
					{
					}							
					
					cafeprofile.mRenderer._mutex.lock();
					BitmapTexture bt=new BitmapTexture(null,"");
					bt.bmp=myBitmap;
					bt.s_x=0;
					bt.s_y=0;
					bt.s_w=800;
					// The source height covers all three blocks: ty already includes the name and
					// description, and the address layout's height is added.
					bt.s_h=ty+staticLayout.getHeight();
					
					bt.color = new float[] {1.0f, 1.0f, 1.0f, 1.0f};							

					bt.mode=5;
					bt.z_order=2;
					bt.visible=true;
					bt.texture_index=0;
					bt.resource_file=false;
					bt.filename="cafe_name.png";
					bt.ServiceID="venue_name";
					bt.touch_filtered=false;
					bt.reinit=false;

					cafeprofile.mRenderer.bitmap_list.add(bt);
					
					cafeprofile.mRenderer._mutex.unlock();
												            							
					Log.d("vprofile","bfollow:3.10");
				}
				break;
				
				case 11:
					break;
				
				case 3000:{
					// The search field carries the user list as its tag; softnetclass shows it
					// beneath that field.
					EditText mSearch=(EditText)aMsg.obj;
					JSONArray jarray=(JSONArray)mSearch.getTag();
					cafeprofile.softnetclass.show_user_info(jarray,mSearch);
				}
				break;
				
				case 62:{
					// Shows the list again only when it has entries and a field was sent along.
					if ((cafeprofile.softnetclass.jarray.length()>0)&&(aMsg.obj!=null)) {
						cafeprofile.softnetclass.show_user_info(cafeprofile.softnetclass.jarray,(EditText)aMsg.obj);
                    }
				}
				break;
				
				case 22: //refresh
				{
					// Arg1 300 carries a bookmark result. The count text is refreshed, and
					// isbookmark is written into the detail view's JSON so that later taps see the
					// new state.
					if (aMsg.arg1==300) {
						JSONObject json=(JSONObject)aMsg.obj;
						Log.d("200",json.toString());
						if (cafeprofile.FunctionView!=null) {
							Log.d("201",json.toString());
							AQuery pquery=new AQuery(cafeprofile.FunctionView);
							pquery.id(R.id.id_venue_marker).text(json.optString("bookmarks"));
								
							View bk_view=cafeprofile.FunctionView.findViewById(R.id.id_venue_detail);
							((JSONObject)bk_view.getTag()).put("isbookmark", json.optBoolean("isbookmark"));
						}
					}																						
				}
				break;
				
				case 150://refresh followers
				// This is message 150, separate from request code 150. Arg1 300 carries the new
				// follower count for the function view.
				if (aMsg.arg1==300) {
					JSONObject json=(JSONObject)aMsg.obj;
					if (cafeprofile.FunctionView!=null) {
						AQuery pquery=new AQuery(cafeprofile.FunctionView);
						pquery.id(R.id.id_venue_follower).text(json.optString("followers"));
					}
				}	
				break;
				
				case 404: {
					// Takes a snapshot of the given view, writes it to timeline_share.png over any
					// earlier file, opens it in ViewImageFull, and recycles the snapshot once
					// written.
					Bitmap bmp=getViewBitmap((View)aMsg.obj);
					if (bmp != null) {
						File file = BravivexApplication.get_external_path();
						File file2 = new File(file, "timeline_share.png");
						if (file2.exists()) {
							file2.delete();
                        }
						try {
							FileOutputStream out = new FileOutputStream(file2);
							bmp.compress(Bitmap.CompressFormat.PNG, 100, out);

							out.flush();
							out.close();
							Log.d("save",file2.getAbsolutePath());
							
							Intent intent = new Intent(CafeActivity.this, ViewImageFull.class);
							
							intent.putExtra("url_link", file2.getAbsolutePath());
							intent.putExtra("whatsapp_only", true);
							intent.putExtra("userid", userid);
							startActivity(intent);

						} catch(IOException e) {
						}
						bmp.recycle();	
					}	
				}
				break;	
				
				case 911:{
					Log.d("911","venue_backgnd_img");
					// Handles the background download. A cached file linked under venueid_backgnd
					// takes precedence, and the downloaded bitmap is recycled if that file exists.
					// Otherwise the bitmap is written to venue_backgnd_img.png. Either way the
					// texture is built from the file name, not from a bitmap.
					Bitmap myBitmap = (Bitmap)aMsg.obj;
                    boolean saved=false;
                    DatabaseHandler db=BravivexApplication.getHelper(this);
                    File root=BravivexApplication.get_external_path();
                    String file_loc=db.get_link_file_by_id(venueid+"_backgnd");
                    Log.d("cache", file_loc);
					// An empty link means nothing is cached; a link to a missing file is treated
					// the same as no link.
					if (file_loc.length()>0)
					{							
						File file = new File(root, file_loc);
						if (file.exists())
						{
							saved=true;
						}
                        if (saved&&(myBitmap!=null))
                        {
                            myBitmap.recycle();
                        }
					}							
												
					// With no usable cache and no bitmap, saved stays false and no texture is
					// added.
					if ((!saved)&&(myBitmap!=null))
					{
						file_loc="venue_backgnd_img.png";
						File file = new File(root, file_loc);
						
						try {
							FileOutputStream out = new FileOutputStream(file);
							myBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
							out.flush();
							out.close();
							myBitmap.recycle();
							saved = true;
						} 
						catch(IOException e) 
						{		
							saved = false;
						}
					}
					
					if (saved) {
                        try {
							cafeprofile.mRenderer._mutex.lock();

							BitmapTexture bt = new BitmapTexture(null, "");
							bt.mode = 5;
							bt.z_order = -1;
							bt.visible = true;
							bt.resource_file=false;
							bt.filename = file_loc;
							bt.ServiceID="backgnd_img_1";
							bt.touch_filtered=false;
							cafeprofile.mRenderer.bitmap_list.add(bt);

							cafeprofile.mRenderer._mutex.unlock();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
					}
				}						
				break;
				
				case 914://profile image
				{
					Log.d("914","venue_profile_img");
					// Handles the profile image. When a link exists, the downloaded bitmap is used
					// or, if it is null, the cached file is decoded; without a link, only a
					// downloaded bitmap counts. The image is made circular, and when a bitmap
					// exists the texture carries it in memory with reinit false. Otherwise it
					// points at the linked file.
					Bitmap myBitmap = (Bitmap)aMsg.obj;
                    boolean saved=false;
                    DatabaseHandler db=BravivexApplication.getHelper(this);
                    File root=BravivexApplication.get_external_path();
                    String file_loc=db.get_link_file_by_id(venueid+"_profile");
                    Log.d("cache", file_loc);
					if (file_loc.length()>0)
					{							
						File file = new File(root, file_loc);
						if (file.exists())
						{
							saved=true;
						}
							
						if (myBitmap==null)
                        {
							myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
							Log.d("size","w:"+String.valueOf(myBitmap.getWidth())+" h:"+String.valueOf(myBitmap.getHeight()));
						}
						
						
						Log.d("size2","w:"+String.valueOf(myBitmap.getWidth())+" h:"+String.valueOf(myBitmap.getHeight()));								
						// getCirclularBitmap may return a new bitmap; the source is recycled only
						// when it did.
						Bitmap newbm = GLClockDesign.getCirclularBitmap(myBitmap);
                        if (newbm!=myBitmap)
                        {
							Log.d("914","recycled bmp");
                            myBitmap.recycle();
                            myBitmap=null;
                        }
                        Log.d("914","set image circular 1");
						// On the linked branch, saved reflects only whether the cached file
						// exists, so a downloaded bitmap alone adds no texture when the link is
						// stale.
						if (saved)
							Log.d("914","file exist");
						else 
							Log.d("914","file not exist");
						
						myBitmap=newbm;								
					}							
					else if (myBitmap!=null)
					{
						Bitmap newbm = GLClockDesign.getCirclularBitmap(myBitmap);
                        if (newbm!=myBitmap) 
                        {
							myBitmap.recycle();
							myBitmap=null;
						}
						Log.d("914","set image circular 2");
						saved = true;
						myBitmap=newbm;
					}
					
					if (saved)
					{
						try {
							cafeprofile.mRenderer._mutex.lock();

							BitmapTexture bt = new BitmapTexture(null,"");
                            if (myBitmap!=null)
                            {
								bt.bmp=myBitmap;
                            }
							bt.mode = 5;
							bt.z_order = 0;
							bt.visible = true;
							bt.resource_file=false;								
                            if (myBitmap!=null)
                            {
								bt.filename="venue_profile_img";
                            }
							else
							{
								bt.filename=file_loc;
							}
							bt.ServiceID="venue_profile_img";
							bt.touch_filtered=false;
                            if (myBitmap!=null)
                            {
								bt.reinit=false;
							}
							cafeprofile.mRenderer.bitmap_list.add(bt);

							cafeprofile.mRenderer._mutex.unlock();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
					}
				}						
				break;
				
				
				case 330:{							
					// A tapped renderer texture identified by its id. Bookmark and follow run only
					// when signed in; otherwise the renderer shows a sign-in prompt. Any tap,
					// recognised or not, vibrates for 150 ms.
					TextureObject tx = (TextureObject)aMsg.obj;
					if (tx.id.equals("add_event")) {
						JSONObject json=(JSONObject)cafeprofile.TitleView.getTag();
					}
					else if (tx.id.equals("bookmark")) {		                    		            		
	            		if (login_ok)
    					{
	            			cafeprofile.book_mark_action();
	            			
    					}else{
		            		CafeProfile.mRenderer.showMsg("Please Sign-in!");
		            		
    					}
					}
					else if (tx.id.equals("follow")) {
						if (login_ok) {	
							cafeprofile.set_follow_action();
						}
						else {	
    						CafeProfile.mRenderer.showMsg("Please Sign-in!");                		
    					}	
					}																				

					vb.vibrate(150);
					
					Log.d("330", tx.id);
				}
				break;
				
				case 910: {
					// Writes the given background bitmap to venue_backgnd.png when the external
					// folder exists, then adds a background texture with explicit placement that
					// reads that file by name.
					Bitmap myBitmap = (Bitmap)aMsg.obj;
					
					File root=BravivexApplication.get_external_path();
					if (root.exists())
                    {
                        File file = root;
                        if (!file.exists()) {
                            if (!file.exists())
                                file.mkdir();
                        }
                        Log.d("packagename", file.getAbsolutePath());

                        file = new File(root, "venue_backgnd.png");

                        try {
                            FileOutputStream out = new FileOutputStream(file);
                            myBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

                            out.flush();
                            out.close();
                            myBitmap.recycle();
                        } catch (IOException e) {

                        }
                    }
                    try {
						cafeprofile.mRenderer._mutex.lock();

						BitmapTexture bt = new BitmapTexture(null, "");
						bt.y = 0.0f;
						bt.x = 0.0f;
						bt.w = 1.0f;
						bt.h = 0.5624993f;
						bt.mode = 5;
						bt.z_order = -1;
						bt.visible = true;
						bt.resource_file=false;
						bt.filename = "venue_backgnd.png";
						bt.ServiceID="backgnd_img_1";
						bt.touch_filtered=false;
						cafeprofile.mRenderer.bitmap_list.add(bt);

						cafeprofile.mRenderer._mutex.unlock();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
				}
				break;								
			}						
		}
		catch (JSONException e) {
			Log.d("jserror",e.getMessage());
		}		
		catch (Exception e) {
			Log.d("error",e.getMessage());
		}
	}
	
	/**
	 * Renders a view through its drawing cache into a separate bitmap. The caching flag and
	 * background colour are changed only for the capture and restored afterwards. Returns null
	 * when the cache could not be built.
	 */
	public Bitmap getViewBitmap(View v) {
        v.clearFocus();
        v.setPressed(false);

        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        // Reset the drawing cache background color to fully transparent
        // for the duration of this operation
        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);

        // A cache built with a non-zero background colour is discarded, so the rebuild uses the
        // transparent one set above.
        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null) {
            Log.e("quran", "failed getViewBitmap(" + v + ")", new RuntimeException());
            return null;
        }

        // The copy is taken before destroyDrawingCache, so the returned bitmap stays usable after
        // the cache is released.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        // Restore the view
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
        // Kept so that message 6 can enable or disable these items once it knows the member
        // status.
        profile_image_item = (MenuItem) menu.findItem(R.id.profile_image);
        background_image_item = (MenuItem) menu.findItem(R.id.background_image);
        signage_config_item = (MenuItem) menu.findItem(R.id.signage_config);
        return super.onPrepareOptionsMenu(menu);
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.venue_profile, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Shows a Camera/Gallery popup anchored to the toolbar. Both choices return through
	 * onActivityResult, camera as request 2 and gallery as request 1, and then follow the same
	 * decode, crop and upload path.
	 */
	void venue_image_option()
	{
		
		View v = findViewById(R.id.toolbar);
		PopupMenu popup = new PopupMenu(this, v);
		//create your menu dynamically
		popup.getMenu().add(0, 0, 0, "Camera");
		popup.getMenu().add(0, 1, 0, "Gallery");
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				int id=item.getItemId();
				switch (id)
				{
					case 0:
					{
						File photoFile = null;
						try {
							// If the temp file cannot be created, photoFile stays null and the
							// camera is not started.
							photoFile = createImageFile();
						} catch (IOException ex) {
							// Error occurred while creating the File

						}
						// Continue only if the File was successfully created
						if (photoFile != null) {
							Intent take_photo = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);

							take_photo.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							// The camera app writes through a FileProvider content URI whose
							// authority comes from the file_provider string resource; the file
							// itself stays at mCurrentPhotoPath.
							Uri photoURI = FileProvider.getUriForFile(CafeActivity.this,
									getResources().getString(R.string.file_provider),
									photoFile);
							take_photo.putExtra(MediaStore.EXTRA_OUTPUT,
									photoURI);
							startActivityForResult(take_photo,REQUEST_PICK_CAMERA);
						}
					};break;
					case 1:	
					{
						Intent pickIntent = new Intent(Intent.ACTION_PICK);													
						pickIntent.setType("image/*");		        							
						startActivityForResult(pickIntent, REQUEST_PICK_IMAGE);						
					};break;		                	
				}
				return true;
			}
		});
		popup.show();
	
	} 
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// Each image action sets profile_image_mode before opening the popup, because the crop
		// result in request 3 reads it to choose the upload type and the link id.
		int id = item.getItemId();
        if (id == R.id.signage_config) {
        	
           	if (isAdmin) {
				Intent intent = new Intent(this, SignageConfigActivity.class);
				// isAdmin becomes true only inside message 6, after profile_json is assigned, so
				// profile_json is set whenever this runs.
				intent.putExtra("json", cafeprofile.profile_json.toString());
				intent.putExtra("userid", userid);
				intent.putExtra("venueid", venueid);
				startActivity(intent);
           	}
           	else {
           		showMsg("Not Allowed!");
			}

        } else if (id == R.id.background_image) {
        	
            if (isAdmin) {
                profile_image_mode = false;
                venue_image_option();
            }
            else {
                showMsg("Not Allowed!");
            }
        	
        }
        else if (id == R.id.profile_image) {
        	
        	if (isAdmin) {
                profile_image_mode = true;
        		venue_image_option();
        	}
            else {
            	showMsg("Not Allowed!");
            }
        	
        }
        else if (id == android.R.id.home) {
	    	 // The home button finishes the activity; every item still passes to super.
	    	 this.finish();
	    }

        return super.onOptionsItemSelected(item);
    }	
	
	/**
	 * Treats the first fix as enough: location updates stop as soon as a non-null location
	 * arrives, and the location is passed to CafeProfile for its own use.
	 */
	@Override
	public void onLocationChanged(Location location) {
		mCurrentLocation=location;
		if (mCurrentLocation!=null) {
			stopLocationUpdates();
                        	
			if (cafeprofile!=null)
				cafeprofile.LocationChanged(mCurrentLocation);
		}
	}		
	
	/**
	 * Shows an ad only when the database says ads are active and the ad container exists. The
	 * static ad view is removed and replaced by an inflated ad layout, one of two chosen by
	 * package name, and an ad is requested; the listener only logs. When ads are off, the ad view
	 * and its container are hidden.
	 */
	protected void activate_ads() {
        DatabaseHandler db = BravivexApplication.getHelper(this);				
		boolean ads=db.isActivate();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		float point_value = prefs.getFloat(prefs.getString("point_value_section", "point_val"), 0);
		String userid = prefs.getString(prefs.getString("user_id_section", "user_id"), "");
		if (!prefs.getBoolean("LOGIN_OK", false)) {
			userid="";
        }

		
		Random rand = new Random();
		int max = 14;	
		rand.nextInt(max);
		Log.d("max", "ads:"+String.valueOf(max));
		LinearLayout event_list_buttons_3 = (LinearLayout) findViewById(R.id.event_list_buttons3);	
		if (event_list_buttons_3!=null)
		{
			if (ads)
			{   
                BravivexApplication.get_ads_network();
                AdView adView1 = (AdView) findViewById(R.id.adView1);
                if (adView1 != null) {

                    PackageManager manager;
                    PackageInfo info;
                    try {
                        manager = getPackageManager();
                        info = manager.getPackageInfo(this.getPackageName(), 0);
                        String packageName = info.packageName;
                        // The package name alone decides between the ads_mob_lite and
                        // ads_mob_lite_2 layouts; the loading code after it is the same.
                        if (packageName.equals("com.bravivex.prayertime")) {

                        	if (adView1 != null) {
                                adView1.setEnabled(false);
                                adView1.setVisibility(View.GONE);
                                View ori_adview = findViewById(R.id.adView1);
                                if (event_list_buttons_3 != null) {
                                    event_list_buttons_3.removeView(ori_adview);                                    
                                }
                            }               			                			           	             
    						
    						LayoutInflater li = LayoutInflater.from(this);
    						View inflate_view=li.inflate(R.layout.ads_mob_lite, null);
    						event_list_buttons_3.addView(inflate_view);      						                    		

    						AdView adView = (AdView)inflate_view.findViewById(R.id.adView1);
    						if (adView!=null)
    						{
    				            Log.d("ads","insertadmob:3");
    				            
    				            AdRequest adRequest = new AdRequest.Builder()
    				            		.build();
    				            	     	
    				           adView.loadAd(adRequest);
    				           Log.d("ads","unitid:"+adView.getAdUnitId());
    				        	
    				           adView.setAdListener(new AdListener() {
    				        	   @Override
    				        	   public void onAdLoaded() {
    				        		   Log.d("ads", "inseradmob:4 loaded!");
    				        	   }

    				        	   @Override
    				        	   public void onAdOpened() {
    				        		   Log.d("ads", "inseradmob:6 adopened!");
                                    }

    				        	   @Override
    				        	   public void onAdClicked() {
    				        		   Log.d("ads", "inseradmob:7 clicked!");
    				        	   }

    				        	   @Override
    				        	   public void onAdClosed() {
    				        		   Log.d("ads", "inseradmob:9 closed!");
                                   }
    				           });
    						}                    						    						
                    	}                
                        else
                        {
                        	if (adView1 != null) {
                                adView1.setEnabled(false);
                                adView1.setVisibility(View.GONE);
                                View ori_adview = findViewById(R.id.adView1);
                                if (event_list_buttons_3 != null) {
                                    event_list_buttons_3.removeView(ori_adview);                                    
                                }
                            }
                        	
						LayoutInflater li = LayoutInflater.from(this);
						View inflate_view=li.inflate(R.layout.ads_mob_lite_2, null);						
						event_list_buttons_3.addView(inflate_view);      						                    		

						AdView adView = (AdView)inflate_view.findViewById(R.id.adView1);
						if (adView!=null)
						{
				            Log.d("ads","insertadmob:3");
				            
				            AdRequest adRequest = new AdRequest.Builder()
				            		.build();
				            	     	
				            adView.loadAd(adRequest);
				            Log.d("ads","unitid:"+adView.getAdUnitId());
				        	
				            adView.setAdListener(new AdListener() {
				        	   @Override
				        	   public void onAdLoaded() {
				        		   Log.d("ads", "inseradmob:4 loaded!");
				        	   }

				        	   @Override
				        	   public void onAdOpened() {
				        		   Log.d("ads", "inseradmob:6 adopened!");
                                }

				        	   @Override
				        	   public void onAdClicked() {
				        		   Log.d("ads", "inseradmob:7 clicked!");
				        	   }

				        	   @Override
				        	   public void onAdClosed() {
				        		   Log.d("ads", "inseradmob:9 closed!");
                               }
				            });
						}                    						    						
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                    }

                }                
			}
			else
			{
				// Ads off: the placeholder ad view is disabled and removed, and the whole button
				// row is hidden.
				AdView adView1 = (AdView) findViewById(R.id.adView1);
				if (adView1 != null)
                {
					adView1.setEnabled(false);
					adView1.setVisibility(View.GONE);
					
					View ori_adview = findViewById(R.id.adView1);
    				if (event_list_buttons_3 != null)
                    {
    					event_list_buttons_3.removeView(ori_adview);
    					event_list_buttons_3.setVisibility(View.GONE);
    				}
                }                              	
			}
		}
	}

	
	
}
