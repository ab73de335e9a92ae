/*
 * Edits one campaign record (text, start and end dates, click link, action, large-banner flag and
 * two optional images) and saves it to a server. onCreate fills the form from the launching
 * intent's extras and wires the date pickers, the image picker and the Save button. A picked image
 * goes from the camera or gallery to an external crop activity, and onActivityResult shows the
 * cropped bitmap and flags which image changed. Save runs SaveSebaranTask, which sends the form
 * and takes back the record's idno. It then posts message 100 to UpdateHandler, which uploads each
 * changed image in turn, ends the activity with RESULT_OK, and shares the progress dialog, flags
 * and idno with the tasks.
 */
package bravivex.waktusolat.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.bravivex.lib.JSONfunctions;
import com.bravivex.lib.BravivexApplication;
import com.ixremex.lib.CropOption;
import com.ixremex.lib.CropOptionAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SebaranDetails extends Activity {
	/**
	 * Dialog ids for showDialog; they are also stored in current_dialog_id so the one date
	 * listener knows which date to set.
	 */
	static final int DATE_DIALOG_ID = 999;
	static final int DATE_DIALOG_ID_END = 1000;
	private EditText campaign_text;
	private EditText et_click_link;
	private TextView tvdisplaydate_start;
	private TextView tvdisplaydate_end;
	private Button bntstartdate;
	private Button bntenddate;
	private String kariah_code;
	private String userid;
	/**
	 * Starts as the id from the extras and is replaced by the id the save call returns; images are
	 * uploaded only while it is above zero.
	 */
	private int idno;
	/**
	 * Months are held as 1–12. DatePicker and Calendar use 0–11, so one is added when reading and
	 * one is taken away when opening the picker.
	 */
	private int year_start;
	private int month_start;
	private int day_start;
	private int year_end;
	private int month_end;
	private int day_end;
	
	/**
	 * A single listener serves both pickers and chooses start or end by current_dialog_id, which
	 * each button sets before it shows its dialog.
	 */
	private DatePickerDialog.OnDateSetListener datePickerLisner = new
		    DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int selectedyear,
					int selectedmonth, int selectedday) {
				if ( current_dialog_id == DATE_DIALOG_ID ) {
					year_start=  selectedyear;
					// A picked selectedmonth of 2 (March) is stored as 3, and the label shows
					// day-3-year.
					month_start= 1 + selectedmonth;
					day_start= selectedday;
					tvdisplaydate_start.setText(new StringBuilder().append(selectedday)
			                  .append("-").append(month_start).append("-").append(selectedyear)
			                  .append(""));
				} else {
					year_end =  selectedyear;
					month_end= 1 + selectedmonth;
					day_end= selectedday;
					tvdisplaydate_end.setText(new StringBuilder().append(selectedday)
			                  .append("-").append(month_end).append("-").append(selectedyear)
			                  .append(""));					
				}
			}
		    };
	private Spinner spinner1;	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		// The layout must be set before any findViewById call, including those inside
		// addListenerOnButton.
		setContentView(R.layout.edit_sebaran);		
		mAct= this;
		addListenerOnButton();
		campaign_text = (EditText)findViewById(R.id.sebaran_text);
		et_click_link= (EditText)findViewById(R.id.click_link);
		// Get extra
		Bundle extras = getIntent().getExtras();
		// Each extra is read as a string and the numeric ones go through Integer.valueOf, which
		// throws NumberFormatException on a missing or non-numeric value.
		if (extras != null) {
			campaign_text.setText(extras.getString("kariah_news"));
			kariah_code= extras.getString("kariah_code");
			userid= extras.getString("userid");
			String ys= extras.getString("year_start");
			year_start= Integer.valueOf(ys);
			month_start= Integer.valueOf(extras.getString("month_start"));
			day_start= Integer.valueOf(extras.getString("day_start"));
			year_end= Integer.valueOf(extras.getString("year_end"));
			month_end= Integer.valueOf(extras.getString("month_end"));
			day_end= Integer.valueOf(extras.getString("day_end"));
			idno= Integer.valueOf(extras.getString("idno"));
			et_click_link.setText(extras.getString("click_link"));
			image_url= extras.getString("image_url");
			String large_image= extras.getString("large_banner");
			cb= (CheckBox)findViewById(R.id.large_img);
			// Only the string "1" checks the box; any other value leaves it unchecked.
			if (large_image.equals("1"))
				cb.setChecked(true);
			// Both the literal text "null" and an empty string mean no image; otherwise AQuery
			// loads the URL into the preview.
			if ((!image_url.equals("null")) && (image_url.length() > 0)) {
				AQuery aq;		
				aq= new AQuery(this);
				aq.id(R.id.iv_photo_campaign).image(image_url);
				def_image_exist= true;
			} 
			large_img_url= extras.getString("large_img_url");
			if ((!large_img_url.equals("null")) && (large_img_url.length() > 0)) {
				AQuery aq;		
				aq= new AQuery(this);
				aq.id(R.id.iv_photo_campaign_large).image(large_img_url);
				def_image_exist= true;
			} 

		}
		// A start year of 0 (the int default when no extras came) makes setCurrentdateonView fill
		// both dates with today.
		setCurrentdateonView(year_start);
		spinner1 = (Spinner) findViewById(R.id.spinner_action);
		// The checkbox is looked up again here so cb is set even without extras, because the save
		// task reads cb.isChecked().
		cb= (CheckBox)findViewById(R.id.large_img);
		// add image selection 	
		items = new String[] {"Take from camera", "Select from gallery"};
		adapter = new ArrayAdapter<String> (this, android.R.layout.select_dialog_item,items);
		builder = new AlertDialog.Builder(this);
		directory= BravivexApplication.get_external_path();
		// One horizontal progress dialog with a maximum of 100 is shared by the save task and the
		// upload tasks; handler message 102 moves its bar.
		pdialog= new ProgressDialog(this);
		pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pdialog.setMax(100);
		builder.setTitle("Select Image");
		builder.setAdapter( adapter, new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int item ) {
				if (item == 0) {
	            	///** CALL EXTERNAL CAMERA TO TAKE PHOTO AND SAVE IT TO PARTICULAR FILE LOCATION AND BACK TO CURRENT ACTIVITY FOR PROCESSING **///
	            	Intent intent = new Intent (MediaStore.ACTION_IMAGE_CAPTURE);
	            	// The camera writes the full photo to a timestamped file in the external path.
	            	// Its Uri stays in mImageCaptureUri so the crop step and the later delete can
	            	// find it.
	            	File file = new File(BravivexApplication.get_external_path(), "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
	            	mImageCaptureUri = Uri.fromFile(file);
	            	intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
	            	try {
	            		intent.putExtra("return-data", true);
		                startActivityForResult(intent, PICK_FROM_CAMERA);
		            } catch (ActivityNotFoundException e) {
		                // If no camera app is found, the trace is printed and nothing is picked.
		                e.printStackTrace();
		            }
	            } else { ///**To get photo from gallery**///
	            	Intent intent = new Intent();                
	                intent.setType("image/*");
	                intent.setAction(Intent.ACTION_GET_CONTENT);                    
	                // onActivityResult replaces mImageCaptureUri with the Uri returned by the
	                // gallery.
	                startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE);
	            }
			}
	    });
		// One dialog serves both image buttons; the large_image flag each button sets decides the
		// crop size and which preview gets the result.
		final AlertDialog dialog= builder.create();
		Button bntimg= (Button)findViewById(R.id.id_select_img);
		mImageView= (ImageView)findViewById(R.id.iv_photo_campaign);
		bntimg.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	large_image= false;
            	dialog.show();
            }
        });
		Button bntimg2= (Button)findViewById(R.id.id_select_img_large);
		mImageView2= (ImageView)findViewById(R.id.iv_photo_campaign_large);
		bntimg2.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	large_image= true;
            	dialog.show();
            }
        });		
		Button bntsave = (Button)findViewById(R.id.bntsavecampaign);
		bntsave.setOnClickListener( new Button.OnClickListener() {
            public void onClick(View v) {
            	// check data input 	
            	if (campaign_text.getText().toString().length() == 0) {
            		showMsg("Enter campaign text");
            		return;
            	}
        		// The button stays disabled while saving. onPostExecute enables it again on
        		// failure, and on success the activity finishes.
        		bntsave.setEnabled(false);
            	pdialog.setMessage("Saving...");
     	 		pdialog.setCancelable(false);
     	 		pdialog.show();
            	// 100 is the handler message sent after a successful save, and it starts the image
            	// upload chain.
            	new SaveSebaranTask(100).execute(SebaranDetails.this);	
            }
        });
		
		
	}

	/**
	 * Writes both date labels as day-month-year from the fields. A year of 0 counts as no saved
	 * dates and sets both dates to today, adding one to Calendar's zero-based month.
	 */
	public void setCurrentdateonView( int year) {
		tvdisplaydate_start =(TextView)findViewById(R.id.tvdate_start);
		if ( year == 0) {
			Calendar cal= Calendar.getInstance();
			year_start= cal.get(Calendar.YEAR);
			month_start= cal.get(Calendar.MONTH) + 1;
			day_start= cal.get(Calendar.DAY_OF_MONTH);		
			year_end= cal.get(Calendar.YEAR);
			month_end= cal.get(Calendar.MONTH) + 1;
			day_end= cal.get(Calendar.DAY_OF_MONTH);	
		}
		tvdisplaydate_start.setText(new StringBuffer()
        	.append(day_start).append("-").append(month_start).append("-").append(year_start).append(""));	
		tvdisplaydate_end =(TextView)findViewById(R.id.tvdate_end);
		tvdisplaydate_end.setText(new StringBuffer()
    	.append(day_end).append("-").append(month_end).append("-").append(year_end).append(""));
	}
	/**
	 * Each button records its dialog id before showDialog, because the shared listener reads
	 * current_dialog_id and not the dialog itself.
	 */
	public void addListenerOnButton() {
		bntstartdate= (Button)findViewById(R.id.bntstartdate);
		bntstartdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				current_dialog_id= 	DATE_DIALOG_ID;
				showDialog(DATE_DIALOG_ID);
			}
		});	
		bntenddate= (Button)findViewById(R.id.bntenddate);
		bntenddate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				current_dialog_id= DATE_DIALOG_ID_END;
				// show date
				showDialog(DATE_DIALOG_ID_END);
			}
		});
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog= null;
		switch (id) {
			case DATE_DIALOG_ID:
				current_dialog_id= DATE_DIALOG_ID;
				// The month goes back to zero-based for the picker.
				dialog= new DatePickerDialog(this,datePickerLisner,year_start,month_start - 1,day_start);
				break;
			case DATE_DIALOG_ID_END:
				current_dialog_id= DATE_DIALOG_ID_END;
				dialog= new DatePickerDialog(this,datePickerLisner,year_start,month_start - 1,day_start);
				break;
			// An unknown id returns null, so no dialog is shown.
			default:
				
		}
		return dialog;
	}
	private void showMsg(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		// The toast is centred, with its default offsets halved.
		toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
    	toast.show();
	}

	Activity mAct;
	private int current_dialog_id;
	/**
	 * b_wide_image and b_large_image mark that a new cropped bitmap is in the small or large
	 * preview; the handler uploads only flagged images. large_image records which picker is
	 * active.
	 */
	private boolean b_wide_image = false;
	private boolean large_image= false;
	private boolean b_large_image= false;
	  private String[] items;
	  private ArrayAdapter<String> adapter;
	  private AlertDialog.Builder builder;
	  public File directory;   
	  public ImageView mImageView;
	  public ImageView mImageView2;
		private ProgressDialog pdialog= null;
		private String image_url = "";
		private String large_img_url= "";

	private boolean def_image_exist= false;
	private CheckBox cb;


    /**
     * Request codes for startActivityForResult, which onActivityResult switches on.
     */
    private static final int PICK_FROM_FILE = 3;
	private static final int PICK_FROM_CAMERA = 1;
	private static final int CROP_FROM_CAMERA = 2;
    public Uri mImageCaptureUri;


	@Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // A cancelled or failed pick is ignored, and the earlier image and flags stay as they
        // were.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
        case PICK_FROM_CAMERA:
        	// The camera result needs no Uri from data, because the EXTRA_OUTPUT file is still
        	// held in mImageCaptureUri.
        	doCrop();
        	break;
        case PICK_FROM_FILE:
        	// The Uri the gallery returns becomes the crop input.
        	mImageCaptureUri= data.getData();
        	doCrop();
        	break;
        case CROP_FROM_CAMERA:
        	Bundle extras= data.getExtras();
        	if (extras != null) {
        		// With return-data set, the crop app returns the bitmap under the "data" extra.
        		Bitmap photo= extras.getParcelable("data");
        		if (large_image) {
        			b_large_image= true;
            		mImageView2.setImageBitmap(photo);
        		} else {
            		mImageView.setImageBitmap(photo);
            		b_wide_image= true;
        		}
        	}

        	// The crop input is removed when its path names an existing file, which covers the
        	// camera's temporary photo.
        	File f = new File(mImageCaptureUri.getPath());
            if (f.exists()) f.delete();
            break;
        }
    }
    /**
     * Finds the activities that answer the CROP action and sends mImageCaptureUri to them. With
     * one match it starts that activity directly; with several, the user picks one from a list.
     * Large images are cropped 4:3 to 300x250 and small ones 6:1 to 340x55.
     */
    private void doCrop() {
    	final ArrayList<CropOption> cropOptions = new ArrayList<CropOption>();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        List<ResolveInfo> list = getPackageManager().queryIntentActivities( intent, 0 );
        int size = list.size();
        // With no crop app there is only a toast, and the picked image is never shown or flagged.
        if (size == 0) {
            Toast.makeText(this, "Can not find image crop app",  Toast.LENGTH_SHORT).show();
            return;
        } else {
        	intent.setData(mImageCaptureUri);
        	if (large_image) {
        		intent.putExtra("outputX", 300);
        		intent.putExtra("outputY", 250);
        		intent.putExtra("aspectX", 4);
        		intent.putExtra("aspectY", 3);        		
        	} else {
	            intent.putExtra("outputX", 340);
	            intent.putExtra("outputY", 55);
	            intent.putExtra("aspectX", 6);
	            intent.putExtra("aspectY", 1);
        	}
            intent.putExtra("scale", true);
            intent.putExtra("return-data", true);
            
            if (size == 1) {
            	Intent i   = new Intent(intent);
            	ResolveInfo res = list.get(0);
            	i.setComponent( new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                startActivityForResult(i, CROP_FROM_CAMERA);
            } else {
            	for (ResolveInfo res : list) {
    				final CropOption co = new CropOption();
    				co.title = getPackageManager().getApplicationLabel(
    				res.activityInfo.applicationInfo);
    				co.icon  = getPackageManager().getApplicationIcon(
    				res.activityInfo.applicationInfo);
                	// Each option gets its own copy of the intent, aimed at one app's activity.
                	co.appIntent= new Intent(intent);
                	co.appIntent.setComponent( new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
    				cropOptions.add(co);
    			}
    			CropOptionAdapter adapter = new CropOptionAdapter(getApplicationContext(), cropOptions);
    			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    			builder.setTitle("Choose Crop App");
    			builder.setAdapter( adapter, new DialogInterface.OnClickListener() {
    				public void onClick( DialogInterface dialog, int item ) {
    					startActivityForResult( cropOptions.get(item).appIntent, CROP_FROM_CAMERA);
    				}
    			});
    			// Cancelling the chooser deletes a file-scheme input and clears the Uri, so the
    			// camera's temporary file does not stay on disk.
    			builder.setOnCancelListener( new DialogInterface.OnCancelListener() {
    				@Override
    				public void onCancel( DialogInterface dialog ) {
    					if (mImageCaptureUri != null ) {
    						if ("file".equals(mImageCaptureUri.getScheme())) new File(mImageCaptureUri.getPath()).delete();
    						mImageCaptureUri = null;
    					}
    				}
    			} );
    			AlertDialog alert = builder.create();
    			alert.show();
                
            }
        }
    }
    
	/**
	 * Created during construction on the UI thread with no looper argument, so messages from the
	 * background tasks are handled on the main thread.
	 */
	private UpdateHandler mUpdateHandler= new UpdateHandler( );
     
	
	/**
	 * Runs the save-and-upload sequence by message id: 100 after the save, 105 after the small
	 * upload, 106 after the large one, 101 to finish at once and 102 for progress.
	 */
	class UpdateHandler extends Handler {
		@Override
		 public void handleMessage( Message msg ) {
			 try {
				 switch (msg.what ) {
				 	case 100:
				 		// update image file
				 		if (b_wide_image && idno > 0) { // call only when file is selected
				 			// The drawing cache gives the bitmap as the view shows it. It is
				 			// written as PNG at quality 100 to a temporary file in directory.
				 			mImageView.setDrawingCacheEnabled(true);
				 			Bitmap bitmap= mImageView.getDrawingCache();
		     		        File file = null;
		     				try {
		     			    	file= new File(directory, "~temp_wide.png");
								file.createNewFile();
			     			    FileOutputStream ostream= new FileOutputStream(file);
	     				    	bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
	     				    	ostream.close();
							} catch (Exception e) {
		     					showMsg("error1");
								e.printStackTrace();
							}
							doFileUpload(file.getAbsolutePath(), "small", 105);							 							
				 		} else if (b_large_image && idno>0 ) {
				 			mImageView2.setDrawingCacheEnabled(true);
				 			Bitmap bitmap= mImageView2.getDrawingCache();		     		       
		     		        File file = null;
		     				try {
		     			    	file= new File(directory, "~temp_wide.png");
								file.createNewFile();
			     			    FileOutputStream ostream= new FileOutputStream(file);
	     				    	bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
	     				    	ostream.close();
							} catch (Exception e) {
		     					showMsg("error1");
								e.printStackTrace();
							}
							// When only the large image changed, it is uploaded with completion id
							// 0.
							doFileUpload(file.getAbsolutePath(), "large", 0);							 								 			
				 		} else {				 
							// With no new image, the progress dialog closes and the launching
							// intent is returned with RESULT_OK.
							if (pdialog.isShowing()) pdialog.dismiss();	
							Intent data= getIntent();
				        	setResult(RESULT_OK,data);
				        	finish();					       	
				 		}    			        
				 		break;
				 	case 101:
				 			if (pdialog.isShowing()) pdialog.dismiss();
				        	Intent data= getIntent();
				        	setResult(RESULT_OK,data);
				        	finish();
				 	break;
				 	case 102:
				 		String sdata= (String)msg.obj;
				 		// Progress comes as a string in msg.obj; for example, "45" sets the bar to
				 		// 45 of 100.
				 		pdialog.setProgress(Integer.valueOf(sdata));
				 		break;
					case 105:
						// Reached after the small upload, this also uploads the large image if it
						// changed too.
						if (b_large_image && idno > 0) { // update large image
				 			mImageView2.setDrawingCacheEnabled(true);
				 			Bitmap bitmap= mImageView2.getDrawingCache();		     		       
		     		        File file = null;
		     				try {
		     			    	file= new File(directory, "~temp_wide.png");
								file.createNewFile();
			     			    FileOutputStream ostream= new FileOutputStream(file);
	     				    	bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
	     				    	ostream.close();
							} catch (Exception e) {
		     					showMsg("error1");
								e.printStackTrace();
							}
							doFileUpload(file.getAbsolutePath(), "large", 106);							 								 			
				 		} else {
							if (pdialog.isShowing()) pdialog.dismiss();	
					       	Intent mainIntent = getIntent();
				        	setResult(RESULT_OK,mainIntent);
				        	finish();
				 		}
						break;
					case 106:
						if (pdialog.isShowing()) pdialog.dismiss();	
				       	Intent mainIntent = mAct.getIntent();
				       	// Only this path puts idno into the result intent, giving the caller the
				       	// id the save returned.
				       	mainIntent.putExtra("idno", idno);
			        	setResult(RESULT_OK,mainIntent);
			        	mAct.finish();
				} 		
			 } catch (Exception e) {
				// An error in any step is logged with its message id, and no further step is
				// started.
				Log.e("CBACT","Message Handler=" + msg.what + " err=" + e.getMessage());
			 }
		 }
	}
	/**
	 * Builds the upload URL from the URL-encoded user id, the record's idno and the image kind. It
	 * then runs UploadFileSvr on the thread-pool executor with the shared handler, the completion
	 * id and the progress dialog.
	 */
	private void doFileUpload(String tmp_file, String image_type, int completed_what) {
		try {
			String encodedUserid= URLEncoder.encode(userid, "UTF-8");
			String queryString= "?userid=" + encodedUserid + "&idno=" + String.valueOf(idno) + "&image=" + image_type;						
			// upload to SVR
			
			String requestURL = "https://www.app-server.example/saleconsult/upload4.php" + queryString;
			UploadFileSvr fup= new UploadFileSvr(this, requestURL, tmp_file, mUpdateHandler, completed_what, pdialog);
    		fup.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Context)this);
		} catch (UnsupportedEncodingException e) {			
			e.printStackTrace();
		}
    
	}
	// save Sebaran campaign

	class SaveSebaranTask extends AsyncTask<Context, ProgressBar, JSONArray> {
		/**
		 * The handler message posted after a successful save; a value of 0 or less means no
		 * follow-up.
		 */
		int next_id;
		SaveSebaranTask(int next_id) { 
			this.next_id= next_id;
		}
	    protected JSONArray doInBackground( Context... c ) {
	    	JSONfunctions jfunc=  new JSONfunctions();
	    	try {
				// The text and click link are URL-encoded. The other values are sent as they are,
				// with dates as plain numbers and months 1–12.
				String encodedcampaign_text= URLEncoder.encode(campaign_text.getText().toString(), "UTF-8");
				String queryString= "?userid=" + userid + "&kariah_code=" + kariah_code + "&txt=" + encodedcampaign_text + 
						"&year_start=" + String.valueOf(year_start) + "&month_start=" + String.valueOf(month_start) +
						"&day_start=" + String.valueOf(day_start) + "&year_end=" + String.valueOf(year_end) +
						"&month_end=" + String.valueOf(month_end) + "&day_end=" + String.valueOf(day_end) +
						"&idno=" + String.valueOf(idno) + "&action=" + spinner1.getSelectedItem().toString() +
						"&click_link=" + URLEncoder.encode(et_click_link.getText().toString(), "UTF-8") ;
				// The checkbox becomes large_banner=1 or large_banner=0.
				queryString += cb.isChecked()? "&large_banner=1" : "&large_banner=0";
				JSONArray json= jfunc.getJSONfromURL("https://www.app-server.example/saleconsult/savesebaran.php" + queryString);
				// The first JSON object's idno replaces the field, so later uploads use the saved
				// record. An empty array or an unparsable idno returns null, which counts as
				// failure.
				if (json.length()> 0) {
					try {
						idno= Integer.valueOf(json.getJSONObject(0).getString("idno"));
						return json;
					} catch (NumberFormatException e) {
						e.printStackTrace();
						return null;
					} catch (JSONException e) {
						e.printStackTrace();
						return null;
					}
				}
				return null;			
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
	    }
	    	  
	    
	    protected void onPostExecute( JSONArray result ) {	    	
	    	// On success, next_id is posted to the handler. On failure, the progress dialog closes
	    	// and Save is enabled again so the user can retry.
	    	if ((result != null) && (next_id > 0) ) {	    		
	        	Message msg= new Message();
	        	msg.what= next_id;
	        	mUpdateHandler.sendMessage(msg);				
	    	} else {
	    		if (pdialog.isShowing()) pdialog.dismiss();
	    		findViewById(R.id.bntsavecampaign).setEnabled(true);
	    	}
	    	
	    }
	}


}
