/*
 * Lets the user compose a shared menu item on an OpenGL preview and post it. attach_image mounts a
 * GLSurf and GLCreateMenu renderer in the frame, and the name and detail fields reach the renderer
 * one second after typing pauses. Touched objects arrive as messages on mUpdateHandler and are
 * dispatched in activity_handleMessage, which opens the settings and price dialogs, sets the
 * rating and colours, and starts gallery or camera picks. A picked image is decoded and downscaled
 * by LoadImageTask off the UI thread, saved as crop_img.png and cropped by CropResizeActivity, and
 * the crop result becomes the menu background texture. Posting raises the renderer's Snapshot
 * flag, and a message 920 carrying a bitmap is written to a PNG and handed to UploadService.
 */
package com.ixremex.lib;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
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
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.ChkServer;
import com.bravivex.lib.GLSurf;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.TextObject;
import com.bravivex.lib.TextureObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Besides its own listeners, the class receives renderer, server and image-task messages through
 * activity_handleMessage, which it overrides from baseActivity.
 */
public class CreateMenuActivity extends baseActivity implements SeekBar.OnSeekBarChangeListener {
	/**
	 * Both fields stay null unless attach_image finds GLES 2.0; set_price, Setting, the dialog
	 * listeners and most message cases dereference mRenderer directly and so assume it exists.
	 */
	private GLSurf mGLView=null;
	private GLCreateMenu mRenderer=null;
	/**
	 * Shared by both text watchers: onTextChanged cancels it and afterTextChanged replaces it with
	 * a new Timer, because a cancelled Timer cannot schedule again.
	 */
	private Timer timer = new Timer();
	/**
	 * Milliseconds a field must stay unchanged before its text is copied into the renderer.
	 */
	private final long DELAY = 1000;
	private int start_index=0, count_change=0;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_PICK_CAMERA = 2;
    private static final int REQUEST_PICK_CROP_IMAGE = 3;
    /**
     * True selects a square 1:1 preview, false a 16:9 one (1.7778).
     */
    private boolean big_size=true;

	/**
	 * These values come from the launching intent's extras and are copied into the renderer by
	 * attach_image; the Settings dialog edits the renderer's copies, not these fields.
	 */
	String venueid="";

	float service_charge_rate=0F;
	float govt_tax_rate=0F;
	String currency="";
	boolean no_decimal_pre=false;

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		// The camera app may run while this activity is destroyed and recreated, so the photo path
		// written by createImageFile is restored here for the REQUEST_PICK_CAMERA result.
		if (savedState != null)
			mCurrentPhotoPath = savedState.getString("mCurrentPhotoPath");
		setContentView(R.layout.create_new_menu);
		
		vb = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        activate_ads();
        
        Bundle extras=getIntent().getExtras();
		// Any missing extra falls back to an empty string, zero or false.
		if(extras !=null)
		{
			userid=extras.getString("userid", "");
			venueid=extras.getString("venueid","");
			service_charge_rate = extras.getFloat("service_charge_rate", 0);
			govt_tax_rate = extras.getFloat("govt_tax_rate", 0);
			currency = extras.getString("currency", "");
			no_decimal_pre = extras.getBoolean("no_decimal_pre", false);
		}

		PreferenceManager.getDefaultSharedPreferences(this);

		actionBar.setSubtitle("Share menu");

        // A full bar means alpha 1.0 for the background. This runs before attach_image, so
        // mRenderer is still null and the listener call returns without touching any texture.
        SeekBar sb = (SeekBar) findViewById(R.id.seekBar);
		sb.setOnSeekBarChangeListener(this);
        sb.setProgress(100);

		// The checker gets the user id and the shared handler; the Settings dialog's Yes button
		// later calls its update_setting.
		chkserver = new ChkServer(CreateMenuActivity.this, "https://www.menushare.example/", "apps");
    	chkserver.userid = userid;
    	chkserver.mHandler = mUpdateHandler;
    	  
    	// The same EditText variable is reused to wire the name field and then the detail field to
    	// separate watchers.
    	EditText et = (EditText) findViewById(R.id.menu_name);
        et.addTextChangedListener(filterTextWatcher);
        et = (EditText) findViewById(R.id.menu_detail);
        et.addTextChangedListener(filterTextWatcher2);

        // Must follow the extras block, because attach_image copies the rates, currency and
        // decimal flag into the new renderer.
        attach_image(big_size);
  	 }                

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if(mRenderer!=null)
		{
			if(mRenderer.sceneSprite!=null){
				if(mRenderer.sceneSprite.texture_list!=null)
				{
					TextureObject to = mRenderer.sceneSprite.texture_list.get("menu_backgnd");
					if(to!=null)
					{
						mRenderer._mutex.lock();	
						float alpha = (float)progress/100F;
						if(to.color!=null)
							to.color[3] = alpha;
						if(to.color2!=null)
							to.color2[3] = alpha;
						mRenderer._mutex.unlock();	
					}
				}
			}
		}
	}

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar arg0) {
    }
 
	void attach_image(boolean big_size)
	{
		if(hasGLES20()){
			mGLView = new GLSurf(this);
			mRenderer = new GLCreateMenu(this);
			mRenderer.click_button_wait = 750;
			if(big_size)
				mRenderer.aspect_ratio = 1;
			else
				mRenderer.aspect_ratio = 1.7778f;
			mRenderer.service_charge_rate = service_charge_rate;
			mRenderer.currency = currency;
			mRenderer.govt_tax_rate = govt_tax_rate;
			mRenderer.no_decimal_pre = no_decimal_pre;
	        mGLView.mRenderer = mRenderer;
	        mGLView.setRenderer(mRenderer);
	        // Frames are drawn continuously, so field changes made elsewhere appear on the next
	        // frame without an explicit redraw request.
	        mGLView.setRenderMode(GLSurf.RENDERMODE_CONTINUOUSLY);
	        // The renderer posts its touch messages to the same handler that ChkServer and the
	        // image task use, so all of them end up in activity_handleMessage.
	        mRenderer.mMsgHandler = mUpdateHandler;
			
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			CurrentView=inflater.inflate(R.layout.new_clock, null);
			LinearLayout opengl_clock = (LinearLayout)CurrentView.findViewById(R.id.opengl_clock_id);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			opengl_clock.addView(mGLView,lp);
	                
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// Container height is the preview height plus 15% of the width. For a 1080-pixel
			// screen, square gives 1080 + 162 = 1242, and 16:9 gives 607.5 + 162 = 769.5,
			// truncated to 769.
			int screenWidth = metrics.widthPixels;
					
			if(big_size)
			{
					// The field copy of the ratio is later sent to CropResizeActivity so the crop
					// matches the preview's shape.
					aspect_ratio = 1F;
					lp = new RelativeLayout.LayoutParams(screenWidth, (int)((float)screenWidth/aspect_ratio+(float)screenWidth*0.15f));
			}
				else
				{
					aspect_ratio = 1.7778f;
					lp = new RelativeLayout.LayoutParams(screenWidth, (int)((float)screenWidth/1.777778f+(float)screenWidth*0.15f));
				}
			opengl_clock.setLayoutParams(lp);
	                
			FrameLayout moderators = (FrameLayout)findViewById(R.id.frame_container);
			moderators.addView(CurrentView);	
	
			EditText et = (EditText) findViewById(R.id.menu_name);
			mRenderer.menu_name=et.getText().toString();
			// Empty fields get placeholder text so the preview never shows a blank title or
			// description.
			if(mRenderer.menu_name.length()==0)
				mRenderer.menu_name="Menu name";
			et = (EditText) findViewById(R.id.menu_detail);
			mRenderer.menu_desc=et.getText().toString();
			if(mRenderer.menu_desc.length()==0)
				mRenderer.menu_desc="Details";
		}
	}

    float aspect_ratio = 1.7778F;
    View CurrentView=null;

	View Charges, Prices;
	public void set_price()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Setting:");
		
		Prices = ((LayoutInflater) getSystemService(
				  Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.price_select, null);
		
		EditText service_charge = (EditText)Prices.findViewById(R.id.price_unit);
		service_charge.setText( String.format("%.2f",mRenderer.price_unit ) );
		
		RadioGroup rg = (RadioGroup)Prices.findViewById(R.id.myRadioGroup);
		// menu_type must be non-null here; any value not listed selects the fruit button.
		if(mRenderer.menu_type.equals("DRINK"))
			rg.check(R.id.drink_id);
		else
		if(mRenderer.menu_type.equals("FOOD"))
			rg.check(R.id.food_id);
		else
		if(mRenderer.menu_type.equals("DESERT"))
			rg.check(R.id.desert_id);
		else
		if(mRenderer.menu_type.equals("PACKAGE"))
			rg.check(R.id.package_id);
		else
		if(mRenderer.menu_type.equals("MIX"))
			rg.check(R.id.mix_id);
		else
			rg.check(R.id.fruit_id);
		
		builder.setView(Prices);
		  	    	   
		builder.setMessage("Settings")
			.setPositiveButton("Yes", dialogPriceClickListener).setNegativeButton("No", dialogPriceClickListener)
			.show();
		
	}
	
	public void Setting()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Setting:");
		
		Charges = ((LayoutInflater) getSystemService(
				  Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.charges, null);
		
		EditText service_charge = (EditText)Charges.findViewById(R.id.id_service_charge);
		service_charge.setText( String.valueOf(mRenderer.service_charge_rate) );
		
		EditText govt_tax = (EditText) Charges.findViewById(R.id.id_govt_tax);
		govt_tax.setText(String.valueOf(mRenderer.govt_tax_rate));
	    	  
		EditText currency = (EditText) Charges.findViewById(R.id.id_currency);
		currency.setText(String.valueOf(mRenderer.currency));

		CheckBox no_decimal_pre = (CheckBox)Charges.findViewById(R.id.no_decimal_pre);
		no_decimal_pre.setChecked(mRenderer.no_decimal_pre);
		
		builder.setView(Charges);
		  	    	   
		builder.setMessage("Settings")
			.setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener)
			.show();
		
	}
	
	String mCurrentPhotoPath;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
	}

	String userid="";
	
	ChkServer chkserver;
	/**
	 * Yes copies the dialog's charges back into the renderer and sends them to the server with the
	 * status "DRAFT"; No changes nothing.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	    	
	        switch (which){
	        case DialogInterface.BUTTON_POSITIVE:
	            //Yes button clicked
	        	EditText service_charge = (EditText)Charges.findViewById(R.id.id_service_charge);
	        	// An empty or non-numeric entry keeps the previous value.
	        	mRenderer.service_charge_rate = parse_float(service_charge.getText().toString(), mRenderer.service_charge_rate);

	        	EditText govt_tax = (EditText) Charges.findViewById(R.id.id_govt_tax);
	        	mRenderer.govt_tax_rate = parse_float(govt_tax.getText().toString(), mRenderer.govt_tax_rate);
	    	  
	        	EditText currency = (EditText) Charges.findViewById(R.id.id_currency);
	        	// The currency is taken as typed, so it may be empty.
	        	mRenderer.currency = currency.getText().toString();
	    	  
	        	CheckBox no_decimal_pre = (CheckBox)Charges.findViewById(R.id.no_decimal_pre);
	        	mRenderer.no_decimal_pre = no_decimal_pre.isChecked();
	        	
	        	chkserver.update_setting(userid, venueid, "DRAFT", mRenderer.service_charge_rate, 
	        			mRenderer.govt_tax_rate, mRenderer.currency, mRenderer.no_decimal_pre);
	        	break;

	        case DialogInterface.BUTTON_NEGATIVE:
	            //No button clicked
	            break;
	        }
	    }
	};	

	/**
	 * Yes stores the price and a menu type from the checked radio button; No changes nothing.
	 */
	DialogInterface.OnClickListener dialogPriceClickListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        switch (which){
	        case DialogInterface.BUTTON_POSITIVE:
	            //Yes button clicked
	        	EditText unit_price = (EditText)Prices.findViewById(R.id.price_unit);
	        	// The price is written without taking the renderer's mutex.
	        	mRenderer.price_unit = parse_float(unit_price.getText().toString(), mRenderer.price_unit);

	        	RadioGroup rg = (RadioGroup)Prices.findViewById(R.id.myRadioGroup);
	        	if(rg.getCheckedRadioButtonId()==R.id.food_id)
	        		mRenderer.menu_type = "FOOD";
	        	else
		    	if(rg.getCheckedRadioButtonId()==R.id.drink_id)
		    		mRenderer.menu_type = "DRINK";
		    	else
		    	if(rg.getCheckedRadioButtonId()==R.id.desert_id)
		    		mRenderer.menu_type = "DESERT";
		    	else
			    if(rg.getCheckedRadioButtonId()==R.id.package_id)
			    	mRenderer.menu_type = "PACKAGE";
			    else
				if(rg.getCheckedRadioButtonId()==R.id.mix_id)
					mRenderer.menu_type = "MIX";
				else
					mRenderer.menu_type = "FRUIT";
	        	break;

	        case DialogInterface.BUTTON_NEGATIVE:
	            //No button clicked
	            break;
	        }
	    }
	};	

	
    private TextWatcher filterTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(final Editable s) {
            if (s.length() >= 0) {
                // apply the name once typing has paused
                timer = new Timer();
                timer.schedule( new TimerTask(){                    
                    public void run() {
                        Log.d("WW", s.toString());
                        if (mRenderer != null)
                            mRenderer.menu_name=s.toString();
                    }
                }, 
                DELAY 
                );
           }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Drops the update scheduled by the previous keystroke, which yields the one-second
            // debounce.
            if (timer != null)
                timer.cancel();
            start_index = start;
            count_change = count;
            Log.d("WW", "start=" + start + " before=" + before + " count=" + count );
        }
    };

    private TextWatcher filterTextWatcher2 = new TextWatcher() {

        @Override
        public void afterTextChanged(final Editable s) {
            if (s.length() >= 0) {
                // apply the description once typing has paused
                timer = new Timer();
                timer.schedule( new TimerTask(){                    
                    public void run() {
                        if (mRenderer != null)
                            mRenderer.menu_desc=s.toString();
                        Log.d("WW", s.toString());
                    }
                }, 
                DELAY 
                );
           }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (timer != null)
                timer.cancel();
            start_index = start;
            count_change = count;
            Log.d("WW", "start=" + start + " before=" + before + " count=" + count );
        }
    };
    
    
    
    /**
     * Builds a URL query string for the new menu and passes it with the image path to
     * UploadService, then closes the activity. The name is taken from the renderer's "menu_name"
     * text object, or left empty when that object is missing, while the description and review are
     * read from their EditTexts. Text values are UTF-8 URL-encoded; rating and coordinates are
     * appended as plain numbers.
     */
    private void postImage(String filename) {
        String querystr = "venueid="+venueid;

        querystr += "&userid="+this.userid;

        querystr += "&function_id="+66; //create menu

        //MenuTitle
        String menuname="";
        TextObject to = mRenderer.tm.getObject("menu_name");
        if(to!=null)
        	menuname = to.text;
    	EditText et = (EditText) findViewById(R.id.menu_detail);
    	String menudesc = et.getText().toString();
    	
        try {
        	querystr += "&menuname="+URLEncoder.encode(menuname,"UTF-8");
        	// The unit price goes out as Float's string form, e.g. 12.5 becomes "12.5".
        	String price_unit = URLEncoder.encode(String.valueOf(mRenderer.price_unit ), "UTF-8");
        	
        	querystr += "&price_unit="+price_unit;
        	querystr += "&def_quantity=1.0";
        	querystr += "&menu_type="+URLEncoder.encode(mRenderer.menu_type, "UTF-8");
            querystr += "&sub_category="+URLEncoder.encode( mRenderer.sub_category, "UTF-8");
        	querystr += "&menu_desc="+URLEncoder.encode(menudesc, "UTF-8");
	        querystr += "&rating="+String.valueOf(mRenderer.rating);
	        
        	EditText menu_review = (EditText)findViewById(R.id.menu_review);
        	querystr += "&menu_review="+URLEncoder.encode(menu_review.getText().toString(), "UTF-8");

	        querystr += "&share=1";
	        querystr += "&active=1";
	        
	        // Coordinates are sent only when a location is known.
	        if(mCurrentLocation!=null)
	        {
	        	querystr += "&lat="+String.valueOf( mCurrentLocation.getLatitude())+
	        			     "&lng="+String.valueOf( mCurrentLocation.getLongitude());
	        }
	        
	        
	        Intent i = new Intent(this, UploadService.class);
	        i.putExtra( "querystr", querystr);
	        i.putExtra( "svr_url", "apps/sc_functions.php?");
	        i.putExtra( "delete", true);
	        i.putExtra( "title", "New Menu Sharing....");
	        i.putExtra( "filename", filename);
	        
	        Log.d("d","saving...3.1");
	        // The activity is finished right after the service is started.
	        startService(i);
	        this.finish();
        } catch (UnsupportedEncodingException e) {
        	Log.d("WW", e.getMessage());
        }
    }
    /**
     * Any message it receives, ignoring its contents, is forwarded as message 910 carrying
     * whatever bitmap is stored in bmp. sleep replaces a pending message 0 with one delayed by the
     * given milliseconds, which debounces repeated calls.
     */
    class SavingHandler extends Handler
    { 
    	Bitmap bmp=null;
    	@Override 
        public void handleMessage(Message msg)
        { 
    		Message m = new Message();
    		m.what = 910;
    		m.obj=bmp;
			mUpdateHandler.sendMessage(m);
        } 
        public void sleep(long delayMillis)
        { 
              this.removeMessages(0); 
              sendMessageDelayed(obtainMessage(0), delayMillis); 
        }  
	}
	
	@Override
    public void addMenuProvider(@NonNull MenuProvider provider, @NonNull LifecycleOwner owner,
                                @NonNull Lifecycle.State state) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // mGLView is null when GLES 2.0 is missing, so the pause and resume calls are forwarded
        // only when it exists.
        if (mGLView != null)
            mGLView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mGLView != null)
            mGLView.onResume();
    }
		
    /**
     * Constructed with the activity, so the handler is bound to the Looper of the thread that
     * creates the activity.
     */
    SavingHandler mSavingHandler = new SavingHandler(); 

	Vibrator vb=null; 
	/**
	 * Set when the first post snapshot is requested, so a second press only shows a notice.
	 */
	boolean posting=false;
	@Override
	protected void activity_handleMessage(Message msg) {
		 try {
	         switch (msg.what)
	         {
	        // Writes the bitmap to menu_backgnd.png only when the app's external directory exists,
	        // recycles it, then adds a full-frame texture behind the scene (z_order -1) that
	        // refers to the file by name. Any existing "menu_backgnd" bitmap is kept, unlike the
	        // crop result path.
	        case 910: 
	       	  {
	        		Bitmap bmp=(Bitmap)msg.obj;

	        		try {
	        			File dir = BravivexApplication.get_external_path();
	        			if(dir.exists())
	        			{
	        				if( !dir.exists() || !dir.exists() ){
	        					dir.mkdir();
	        				}
	        				PreferenceManager.getDefaultSharedPreferences(this);
	        				Log.d("packagename", dir.getAbsolutePath() );
	        				File outfile = new File(dir, "menu_backgnd.png");
	        				FileOutputStream output;
	        				try {
	        					output = new FileOutputStream(outfile);
	        					bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
	        					output.flush();
	        					output.close();
	        				} catch (IOException e) {
	        				}
	        			}
	        			// The bitmap is recycled even when the file was not written, so it must
	        			// not be used after this point.
	        			bmp.recycle();

	        			mRenderer._mutex.lock();
	        			BitmapTexture bt = new BitmapTexture(null, "menu_backgnd.png");
	        			bt.y = 0F;
	        			bt.x = 0F;
	        			bt.w = 1F;
	        			bt.h = 1F;
	        			bt.mode = 5;
	        			bt.z_order = -1;
	        			bt.visible = true;
	        			bt.ServiceID = "menu_backgnd";
	        			bt.touch_filtered = false;
	        			bt.resource_file = false;
	        			mRenderer.bitmap_list.add(bt);
	        			mRenderer._mutex.unlock();
	        		} catch (Exception e) {
	        			e.printStackTrace();
	        		}
	       	  }
	         	break;
	        // Receives the downscaled image from LoadImageTask, saves it as crop_img.png and opens
	        // the crop screen with the preview's aspect ratio. The crop starts only if the
	        // directory exists and the write succeeds. If the task returned null, compress throws,
	        // and the outer catch only prints it.
	        case 911:
	        	{
	        		Bitmap bmp=(Bitmap)msg.obj;

	        		try {
	        			File dir = BravivexApplication.get_external_path();
	        			if(dir.exists())
	        			{
	        				if( !dir.exists() || !dir.exists() ){
	        					dir.mkdir();
	        				}
	        				PreferenceManager.getDefaultSharedPreferences(this);
	        				Log.d("packagename", dir.getAbsolutePath() );
	        				File outfile = new File(dir, "crop_img.png");
	        				FileOutputStream output;
	        				try {
	        					output = new FileOutputStream(outfile);
	        					bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
	        					output.flush();
	        					output.close();
	        					
	        					Intent intent = new Intent(this, CropResizeActivity.class);
		        				intent.putExtra("file", "crop_img.png");
		        				intent.putExtra("width_ratio", 0.94F);
		        				intent.putExtra("aspect_ratio", aspect_ratio);
		        				intent.putExtra("min_width_ratio", 0.50F);
		        				startActivityForResult(intent, REQUEST_PICK_CROP_IMAGE);
	 
	        				} catch (IOException e) {
	        				}
	        			}
	        			bmp.recycle();
	        		} catch (Exception e) {
	        			e.printStackTrace();
	        		}
	        		
	        	}	
	         	break;
	        	
	        // Handles the posting snapshot. The file is named from the current millisecond time so
	        // each post gets a new file, and postImage runs only after the stream is closed, so
	        // the upload sees a complete PNG.
	        case 920:
		        { 
		        	Bitmap li = (Bitmap)msg.obj;
	    			
	    			mRenderer.showMsg("Waiting...!");
	    	  		try {
	    		 		  String filename = System.currentTimeMillis() + ".png";
	    		 		  		
	    		 		  File dir = BravivexApplication.get_external_path();
	    		 		  File file;
	    		 		  file = new File( dir, filename);
	    		 		  
	    		 		  try {
	    					  FileOutputStream output = new FileOutputStream(file);
	    					  li.compress(Bitmap.CompressFormat.PNG, 100, output);
	    					  // Flush and close the stream. 
	    					  output.flush();
	    					  output.close();
	    					  postImage( file.getAbsolutePath());  	
	    		 		  } catch (IOException e) {
	    		 		  }
	    		 		  
		        		  li.recycle();
		               } catch (Exception e) {
		               }
	    		}
	        	break;
	         // A touched texture arrives here, keyed by its id. Star j (0 to 4) sets the rating:
	         // "starleft_j" gives (2j+1)*0.5 and "starright_j" gives j+1, so j=2 yields 2.5 or 3.0
	         // and the range is 0.5 to 5.0.
	         case 330 :
	               {	
	            	   TextureObject to = (TextureObject)msg.obj;
	            	   Log.d("330",to.id);
	            	   for(int j=0;j<5;j++)
	            	   {
	            		   String s = "starleft_";
	            		   s+=String.valueOf(j);
	            		   if(to.id.equals(s))
	            		   {
	            			   mRenderer._mutex.lock();
	            			   mRenderer.rating = (2*j+1) * 0.5F;
	            			   mRenderer._mutex.unlock();
	            		   }
	            		   s = "starright_";
	            		   s+=String.valueOf(j);
	            		   if(to.id.equals(s))
	            		   {
	            			   mRenderer._mutex.lock();
	            			   mRenderer.rating = (j+1) * 1F;
	            			   mRenderer._mutex.unlock();
	            		   }
	            	   }
	            	   // The remaining ids are matched in order: settings, price, post, gallery,
	            	   // camera, display mode, and the seven background colour swatches.
	            	   if(to.id.equals("text_visible"))
	            		   Setting();
					else
						if(to.id.equals("set_price"))
					set_price();
		         	else
		         	if(to.id.equals("post"))
		         	{
		         		EditText et = (EditText) findViewById(R.id.menu_name);
		         		// An empty name returns early, which also skips the vibration below.
		         		if(et.getText().toString().length()==0)
		         		{
		         			mRenderer.showMsg("Please enter menu name");
		         			return;
		         		}
		         		if(!posting)
	                 	{
	                		mRenderer.Snapshot=true;
	                		posting=true;
	                	}
	                 	else
	                 	{
	 	         			mRenderer.showMsg("Posting in progress...");
	                 	}
		         	}
		         	else
		         	if(to.id.equals("gallery"))
		         	{
						  Intent intent = new Intent("android.intent.action.PICK");
						  intent.setType("image/*");
						  startActivityForResult(intent, REQUEST_PICK_IMAGE);                                         		         		
		         	}
		         	else
			         	if(to.id.equals("camera"))
			         	{
			 		 		// createImageFile also records mCurrentPhotoPath; if it throws, no
			 		 		// camera intent is sent.
			 		 		File photoFile=null;
			 	            try {
			 	                photoFile = createImageFile();

			 	            } catch (IOException ex) {
			 	            }

			 	            if (photoFile != null) {
			 	                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			 	                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			 	               	// The camera gets a FileProvider content URI, with the authority
			 	               	// taken from the file_provider string resource, so it can write
			 	               	// into the app's private pictures folder.
			 	               	Uri uri = FileProvider.getUriForFile(
			 	               			CreateMenuActivity.this,
			 	               			getResources().getString(R.string.file_provider),
			 	                		photoFile);

			 	                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);			 	               	
			 	                startActivityForResult(intent, REQUEST_PICK_CAMERA);
			 	            }
			         	}
					else
					if(to.id.equals("disp_mode"))
					{
	        			// Cycles the renderer's display mode through 0, 1, 2 and back to 0.
	        			mRenderer.display_mode ++;
	        			if(mRenderer.display_mode>=3)
	        				mRenderer.display_mode=0;
						
					}
					else
						for(int i=0; i<7; i++)
						{
							String s = "backgnd_";
							 s+= String.valueOf(i);
							if(to.id.equals(s))
							{
								if(mRenderer.menu_backgnd!=null)
								{
									// Only the RGB channels are copied, which keeps the alpha
									// chosen on the seek bar. Writes are made without the mutex
									// and only when menu_backgnd exists.
									mRenderer.menu_backgnd.color[0]=to.color[0];
									mRenderer.menu_backgnd.color[1]=to.color[1];
									mRenderer.menu_backgnd.color[2]=to.color[2];
									if(to.color2!=null)
									{
										mRenderer.menu_backgnd.color2[0]=to.color2[0];
										mRenderer.menu_backgnd.color2[1]=to.color2[1];
										mRenderer.menu_backgnd.color2[2]=to.color2[2];
									}
								}
								break;
							}
						}
					// A 150 ms vibration confirms every handled touch except the rejected
					// empty-name post.
					vb.vibrate(150);
	               }
	               break;
	           // Touched text objects are only logged and confirmed with a vibration.
	           case 331:
	        	   {	
	            	   TextObject to = (TextObject)msg.obj;
	            	   Log.d("331",to.key);

					   vb.vibrate(150);
				   }
				   break;
		        }
		 } catch (Exception e) {
			 } 
	}
	
	/**
	 * Returns the parsed value, or fallback when Float.valueOf throws NumberFormatException, e.g.
	 * "12.5" gives 12.5 and "" or "abc" gives fallback.
	 */
	private static float parse_float(String s, float fallback) {
		try {
			return Float.valueOf(s);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/**
	 * Creates an empty, uniquely named .jpg in the app's external pictures folder for the camera
	 * to fill. Its path is kept for onActivityResult and saved across recreation. If
	 * getExternalFilesDir returns null, createTempFile uses the system temp directory.
	 */
	private File createImageFile() throws IOException {
	    File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
	    File image = File.createTempFile(
	    		"tempFileName",  /* prefix */
	            ".jpg",         /* suffix */
	            storageDir      /* directory */
	    );

	    mCurrentPhotoPath = image.getAbsolutePath();
	    return image;
	}
	
    private boolean hasGLES20() {
        ActivityManager am =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits and the minor in its lower
        // 16, so 0x20000 means OpenGL ES 2.0.
        return info.reqGlEsVersion >= 0x20000;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUEST_PICK_IMAGE:
            if (resultCode == RESULT_OK) {
                // The gallery returns the chosen image's URI in the result intent.
                handleImage(data.getData());
            }
            break;
        case REQUEST_PICK_CAMERA:
            if (resultCode == RESULT_OK) {
                // The camera returns no URI of its own, so the image is read from the path
                // recorded when the file was created.
                handleImage(Uri.fromFile(new File(mCurrentPhotoPath)));
            }
            break;
        case REQUEST_PICK_CROP_IMAGE:
            if (resultCode == RESULT_OK) {

            	// Under the mutex, the first bitmap whose ServiceID is "menu_backgnd" is removed
            	// and a full-frame texture for event_backgnd_crop.png is added in its place, so
            	// the crop result replaces rather than stacks on the old background.
            	mRenderer._mutex.lock();
				BitmapTexture bt = new BitmapTexture(null,  "event_backgnd_crop.png") ;
	   			bt.y = 0F;
        		bt.x = 0F;
        		bt.w =1F;
        		bt.h =1F;
        		bt.mode = 5;
        		bt.z_order = -1;
        		bt.visible= true;
        		bt.ServiceID = "menu_backgnd";
        		bt.touch_filtered = false;
        		bt.resource_file = false;
				for(int j=0;j<mRenderer.bitmap_list.size(); j++)
		  		{
		  			if(mRenderer.bitmap_list.get(j).ServiceID.equals(bt.ServiceID))
		  			{
		  				mRenderer.bitmap_list.remove(j);
		  				break;
		  			}
		  		}
	
	   			mRenderer.bitmap_list.add(bt);
		  		mRenderer._mutex.unlock();        	
		
            }
        	break;
        }
    }

    private void handleImage(Uri uri) {
        // The task's result comes back as message 911 on mUpdateHandler.
        new LoadImageUriTask(uri, mUpdateHandler).execute();
    }

    private class LoadImageUriTask extends LoadImageTask {
        private final Uri mUri;

        public LoadImageUriTask(Uri uri, Handler handler) {
            super(handler);
            this.mUri = uri;
        }

        @Override
        protected Bitmap decode(BitmapFactory.Options options) {
        	Bitmap bmp=null;
			try
			{
	            InputStream is;
	            if (mUri.getScheme().startsWith("http")
	                    || mUri.getScheme().startsWith("https")) {
	                is = new URL(mUri.toString()).openStream();
	            } else {
	                is = getContentResolver().openInputStream(mUri);
	            }
	            bmp = BitmapFactory.decodeStream(is, null, options);
            }
            catch(Exception e)
            {
				e.printStackTrace();
            }
            return(bmp);
        }

        /**
         * MediaStoreまたはExifから指定Uriの画像回転角度を取得する。
         *
         * @return 画像回転角度。
         * @throws IOException Exifの読み込みに失敗した。
         */
        @Override
        protected int getImageOrientation() throws IOException {
            Log.d("WS", "Get Image Orientation");
            // The MediaStore ORIENTATION column already holds degrees, so a single matching row is
            // returned as is.
            Cursor cursor = getContentResolver().query(
                    mUri, new String[] {MediaStore.Images.Media.ORIENTATION}, null, null, null);
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                return cursor.getInt(0);
            }
            // Content Providerで値を取得できない場合、Exifから読み込みする。
            Log.d("WS", "not found in MediaStore:" + mUri.getPath());
            // The Exif fallback reads the URI's path as a file path, as with the camera's file
            // URI.
            ExifInterface exif = new ExifInterface(mUri.getPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Flipped and transposed Exif orientations also map to 0, so those images are not
                // rotated.
                default:
                    return 0;
            }
        }
    }

    /**
     * Decodes an image off the UI thread to about the renderer's screen width: it reads the
     * bounds, picks a sample size, decodes, rotates, then scales and centre-crops. Subclasses
     * supply decode and getImageOrientation.
     */
    private abstract class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * mScaleType starts equal to CENTER_CROP, which selects the cover-and-crop branches of
         * checkSize, getScaleSize and scaleBitmap.
         */
        private int mScaleType = 0;
        private int mOutputWidth;
        private int mOutputHeight;
        private int CENTER_CROP = 0;
        private Handler mHandler;

        public LoadImageTask(Handler handler) {
            this.mHandler = handler;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // The target starts square at the renderer's screen width; loadResizedImage then sets
            // the height from the image's shape.
            mOutputWidth = (int)mRenderer.mScreenWidth;
            mOutputHeight = (int)mRenderer.mScreenWidth;
            return loadResizedImage();
        }

        @Override
        protected void onPostExecute(final Bitmap result) {
            // Runs on the UI thread and forwards the bitmap as message 911, even when it is null.
            super.onPostExecute(result);
            
			Message m = new Message();
			m.what = 911;
			m.obj=result;
			mHandler.sendMessage(m);
        }

        /**
         * 指定したスケールで画像を読み込む。
         *
         * @return 読み込んだ画像。
         */
        private Bitmap loadResizedImage() {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            decode(opts);
            // srcAspect is height over width. For a 4000x3000 image and a 1080 target, orientation
            // 0 gives a height of 810. At 90 or 270 the axes swap, giving 1080 / 0.75 = 1440.
            float srcAspect = (float) opts.outHeight / opts.outWidth;
            try {
                int orientation = getImageOrientation();
                if (orientation == 90 || orientation == 270) {
                    mOutputHeight = (int) (mOutputWidth / srcAspect);
                } else {
                    mOutputHeight = (int) (srcAspect * mOutputWidth);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            int scale = 1;
            // The loop counts up while both sampled sides still exceed the target, then steps back
            // one. For 4000x3000 into 1080x810, scale 4 gives 1000 wide, which fails, so scale
            // ends at 3. BitmapFactory rounds the sample size down to a power of two, so 2 is
            // used.
            while (checkSize(opts.outWidth / scale > mOutputWidth,
                    opts.outHeight / scale > mOutputHeight)) {
                scale++;
            }
            scale--;
            if (scale < 1) {
                scale = 1;
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = scale;
            // RGB_565 uses half the memory of ARGB_8888 but drops alpha.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inPurgeable = true;
            opts.inTempStorage = new byte[32 * 1024];
            Bitmap bitmap = decode(opts);
            if (bitmap == null) {
                return null;
            }
            // Rotation happens before scaling, so the target sizes computed above apply to the
            // upright image.
            Bitmap result = scaleBitmap(rotateImage(bitmap));
            return result;
        }

        /**
         * Scales the bitmap to cover the target, then cuts out a centred window of exactly the
         * target size. For 1620x810 into 1080x810, x = 270 and y = 0. Each intermediate bitmap is
         * recycled only if a new object was returned, since createScaledBitmap can return its
         * input.
         */
        private Bitmap scaleBitmap(Bitmap bitmap) {
            int[] size = getScaleSize(bitmap.getWidth(), bitmap.getHeight());
            Bitmap result = Bitmap.createScaledBitmap(bitmap, size[0], size[1], true);
            if (result != bitmap) {
                bitmap.recycle();
                bitmap = result;
            }
            System.gc();
            if (mScaleType == CENTER_CROP) {
                int x = (size[0] - mOutputWidth) / 2;
                int y = (size[1] - mOutputHeight) / 2;
                result = Bitmap.createBitmap(bitmap, x, y, mOutputWidth, mOutputHeight);
                if (result != bitmap) {
                    bitmap.recycle();
                    bitmap = result;
                }
            } else {
                int x = (size[0] - mOutputWidth) / 2;
                int y = (size[1] - mOutputHeight) / 2;
                int length = size[0] <= size[1] ? size[0] : size[1];
                result = Bitmap.createBitmap(bitmap, x, y, size[0], length);
                if (result != bitmap) {
                    bitmap.recycle();
                    bitmap = result;
                }
            }
            return bitmap;
        }

        private int[] getScaleSize(int width, int height) {
            // Comparing the two ratios picks the axis to fit. For centre-crop, a relatively wider
            // image fits the height and overflows the width: 2000x1000 into 1080x810 gives 1.85 >
            // 1.23, so it becomes 1620x810.
            float ratio = width / (float) mOutputWidth;
            float imageRatio = height / (float) mOutputHeight;
            boolean compareFlag = (mScaleType == CENTER_CROP)
                    ? ratio > imageRatio : ratio < imageRatio;

            float scale;
            float scaledWidth;
            float scaledHeight;
            if (compareFlag) {
                scale = mOutputHeight / (float) height;
                scaledWidth = scale * width;
                scaledHeight = mOutputHeight;
            } else {
                scale = mOutputWidth / (float) width;
                scaledHeight = scale * height;
                scaledWidth = mOutputWidth;
            }
            return new int[]{Math.round(scaledWidth), Math.round(scaledHeight)};
        }

        /**
         * In centre-crop mode, returns true only while both sides are too large; otherwise either
         * side being too large is enough.
         */
        private boolean checkSize(boolean x, boolean y) {
            return mScaleType == CENTER_CROP ? x && y : x || y;
        }

        /**
         * 指定したUriから画像を取得する。
         *
         * @return 取得したBitmap。
         */
        protected abstract Bitmap decode(BitmapFactory.Options options);

        /**
         * 指定したUriの画像の回転角度を取得する。
         *
         * @return 画像回転角度。
         * @throws IOException 読み込みに失敗した場合。
         */
        protected abstract int getImageOrientation() throws IOException;

        /**
         * Asks for the orientation again and returns the source unchanged at 0 degrees or on
         * IOException. Otherwise it builds a rotated copy and recycles the source, so callers must
         * use only the returned bitmap.
         */
        private Bitmap rotateImage(Bitmap src) {
            if (src == null) {
                return null;
            }
            Bitmap result=src;
            try
            {
                int orientation = getImageOrientation();
                Log.d("WS", "orientation:" + String.valueOf(orientation));
                if (orientation == 0) {
                    return src;
                }
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);
                result = Bitmap.createBitmap(
                        src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
                src.recycle();
            } catch (IOException e) {
				e.printStackTrace();
            }
            return result;
        }
    }
}
