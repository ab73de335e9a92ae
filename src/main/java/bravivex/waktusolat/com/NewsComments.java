/*
 * Lets the user write a comment for a venue, optionally attach a photo from the camera or gallery,
 * and post both to a server. The post menu item starts SaveVenueTask, which sends the user id,
 * optional venue id and comment text as query parameters and keeps the id the server returns in
 * commentid. On success it posts message 100 to UpdateHandler on the UI thread. With a photo
 * chosen, the handler downscales it, saves it as a PNG and hands it to UploadFileSvr, which
 * answers with 101 to close the screen; without one, 100 closes it directly.
 */
package bravivex.waktusolat.com;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.bravivex.lib.JSONfunctions;
import com.bravivex.lib.BravivexApplication;
import com.ixremex.lib.CropOption;
import com.ixremex.lib.CropOptionAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsComments extends AppCompatActivity {
    private ProgressDialog pdialog = null;
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to know where
     * the returned image came from.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int CROP_FROM_CAMERA = 2;
    private static final int PICK_FROM_FILE = 3;
    public ImageView mImageView;
    /**
     * Set in two places: just before the camera is launched, and from the gallery result.
     * UpdateHandler reads it after saving, so a photo counts only if it is picked before posting.
     */
    public Uri mImageCaptureUri;
    private ActionBar actionBar;
    private AlertDialog.Builder builder;
    private ArrayAdapter<String> adapter;
    private String[] items;
    /**
     * Base address read from the database helper and joined directly to the script paths with no
     * separator added.
     */
    private String nearby_svr;
    private ProgressDialog mProgressDialog = null;
    /**
     * Filled by SaveVenueTask from the "id" field of the server reply; UpdateHandler uploads the
     * photo only when it is non-empty.
     */
    private String commentid;
    private String comment_str;
    /**
     * Both ids default to "" and are reset to "" when the extra is absent, so URL building never
     * meets null.
     */
    private String userid = "";
    private String venueid = "";

    /**
     * Folder for the temporary camera and PNG files; stays null if the external path lookup in
     * onCreate throws before assigning it.
     */
    File directory = null;
    /**
     * Public and null unless other code assigns it; when set, it is sent message 100 each time
     * this screen finishes after a save.
     */
    public Handler mHandler = null;
    /**
     * Created during field initialisation on the main thread, so its messages are handled on the
     * UI thread, where dialogs and finish() may be called.
     */
    private UpdateHandler mUpdateHandler = new UpdateHandler();


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.news_comments);

        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The server base must be read before any task builds a URL from nearby_svr.
        com.bravivex.lib.DatabaseHandler g_app=SolatApplication.getHelper(this.getApplicationContext());
        nearby_svr=g_app.get_nearby_svr();

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // Extras are optional; without them the location label and the post hint are left as
            // the layout defines them.
            TextView txtloc=(TextView) findViewById(R.id.tv_location);

            String address = extras.getString("name");
            venueid = extras.getString("venueid");
            if (venueid == null) venueid = "";
            userid = extras.getString("userid");
            if (userid == null) userid = "";

            if (address == null) address = "";

            txtloc.setText(address);

            TextView txtpost = (TextView) findViewById(R.id.edit_post);
            txtpost.setHint("News/Comments");
        }

        // Resolves the working directory; any exception is swallowed, leaving directory as the
        // value get_external_path returned, or null if that call threw.
        try {
            String installer_package = "";
            directory = BravivexApplication.get_external_path();
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            installer_package = packageInfo.packageName;

            // The folder is used only when it already exists; mkdir is a fallback that runs only
            // if directory was replaced by a missing path.
            if (BravivexApplication.get_external_path().exists() == true) {
                File root = BravivexApplication.get_external_path();
                if (root.exists() == true) directory = root;

                if (directory.exists() == false) directory.mkdir();
            }
        } catch (Exception err) {

        }

        // The order matters: the click listener treats index 0 as the camera and any other index
        // as the gallery.
        items = new String[]{"Take from camera", "Select from gallery"};

        adapter	= new ArrayAdapter<String>(this, android.R.layout.select_dialog_item,items);
        builder = new AlertDialog.Builder(this);

        // A horizontal 0-100 progress dialog; only mProgressDialog is shown and updated elsewhere
        // in this class.
        pdialog = new ProgressDialog(this);
        pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pdialog.setMax(100);

        builder.setTitle("Select Image");
        builder.setAdapter( adapter, new DialogInterface.OnClickListener() {

            public void onClick( DialogInterface dialog, int item ) {
                if (item == 0) {

                    Intent intent 	 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // The file name carries the current time in milliseconds so each capture gets
                    // its own file. Because EXTRA_OUTPUT is set, the camera writes the full image
                    // there, and onActivityResult reads that URI rather than the returned data.
                    mImageCaptureUri = Uri.fromFile( new File(BravivexApplication.get_external_path(), "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
                    intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

                    try {
                        intent.putExtra("return-data", true);

                        startActivityForResult(intent, PICK_FROM_CAMERA);

                    } catch (ActivityNotFoundException e) {
                        // With no camera app installed, the stack trace is printed and no picker
                        // opens.
                        e.printStackTrace();
                    }

                } else {
                    Intent intent = new Intent();

                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);

                    // The chooser lets the user pick any app that returns an image; its result
                    // arrives with PICK_FROM_FILE carrying a content URI.
                    startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE);
                }
            }
        } );

        // The dialog is built once and reused on every press of the photo button.
        final AlertDialog	dialog	= builder.create();
        mImageView=(ImageView) findViewById(R.id.img_photo);

        Button button 		= (Button) findViewById(R.id.id_photo);

        button.setOnClickListener( new View.OnClickListener() {
            public void onClick( View v ) {
                dialog.show();

            }
        } );


	}


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.comment, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        int itemId = item.getItemId();

        // Posting reads the current text; an empty comment is ignored silently, with no message
        // and no request.
        if (itemId == R.id.id_post) {

                EditText txtpost= (EditText)findViewById(R.id.edit_post);

                comment_str=txtpost.getText().toString();
                if(comment_str.length()==0) {

                    return true;
                } else {

                    // This spinner stays up while the save and any upload run; UpdateHandler
                    // dismisses it on message 100 when no photo is chosen, or on 101 after the
                    // upload.
                    mProgressDialog = new ProgressDialog(this);
                    mProgressDialog.setMessage("Saving data...");
                    mProgressDialog.setIndeterminate(false);
                    mProgressDialog.setMax(100);
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mProgressDialog.setCancelable(true);
                    mProgressDialog.show();

                    // The 100 passed here is the message code SaveVenueTask posts to
                    // mUpdateHandler on success, which selects case 100 there.
                    SaveVenueTask task = new SaveVenueTask(100);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
                }
                return true;
        }
        // The up arrow in the action bar just closes the screen without saving.
        if (itemId == android.R.id.home) {
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inserts a calendar event into the given calendar that starts now and ends 1800000 ms (30
     * minutes) later, with an alarm flag set, then logs the URI of the new row.
     */
    private void addEvent(String calendarid) {
            ContentValues values = new ContentValues(); values.put(CalendarContract.Events.CALENDAR_ID, calendarid); values.put(CalendarContract.Events.TITLE, "sample calendar tutorial test"); values.put(CalendarContract.Events.DESCRIPTION, "This is a simple test for calendar api"); values.put(CalendarContract.Events.EVENT_LOCATION, "@home"); values.put(CalendarContract.Events.DTSTART, java.lang.System.currentTimeMillis()); values.put(CalendarContract.Events.DTEND, java.lang.System.currentTimeMillis() + 1800000); values.put(CalendarContract.Events.ALL_DAY, 0); values.put(CalendarContract.Events.STATUS, 1); values.put("visibility", 0); values.put(CalendarContract.Events.AVAILABILITY, 0); values.put(CalendarContract.Events.HAS_ALARM, 1); Uri calUri = Uri.parse("content://com.android.calendar/events"); Uri result = getContentResolver().insert(calUri, values); Log.v("++++++test", result.toString());
    }

    private void showMsg(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        // Centres the toast and halves its default offsets.
        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
        toast.show();
    }
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("WS","resultCode="+String.valueOf(resultCode));
        if( resultCode != RESULT_OK ) return;

        Bitmap			bitmap;

        switch( requestCode ) {

            case PICK_FROM_CAMERA:

                try {

                    // The camera result is read from the URI chosen before launch, since the full
                    // image was written there.
                    bitmap = getThumbnail(this, mImageCaptureUri);
                    if (bitmap != null) mImageView.setImageBitmap(bitmap);

                }catch (OutOfMemoryError err) {
                    showMsg("Out of memory, Please free unused memory!");
                } catch (IOException e) {
                }
                break;

            case PICK_FROM_FILE:

                // A gallery pick replaces the shared URI with the content URI returned, so the
                // later upload uses this image.
                mImageCaptureUri = data.getData();

                try {
                    Log.d("WS", mImageCaptureUri.toString());
                    bitmap = getThumbnail(this, mImageCaptureUri);
                    if (bitmap != null) mImageView.setImageBitmap(bitmap);
                }catch (OutOfMemoryError err) {
                    showMsg("Out of memory, Please free unused memory!");
                } catch (IOException e) {
                }
                break;

        }

    }

   /**
    * Decodes in two passes: one reading only the bounds to size the sample factor, then a real
    * decode that is rotated upright. ctx is cast to FragmentActivity, so callers must pass an
    * activity. Returns null when the bounds cannot be read.
    */
   public static Bitmap getThumbnail(Context ctx, Uri uri) throws FileNotFoundException, IOException {
        InputStream input = null;
        FragmentActivity ac=(FragmentActivity) ctx;
        InputStream is = ac.getContentResolver().openInputStream(uri);

        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither=true;//optional
        onlyBoundsOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;//optional

        // A bounds-only decode consumes the stream, which is why it is closed here and the URI is
        // opened again for the real decode.
        BitmapFactory.decodeStream(is, null, onlyBoundsOptions);
        is.close();


        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1))
            return null;

        int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
                : onlyBoundsOptions.outWidth;

        // The division is on ints before widening: a 2000 px side gives 2000/750 = 2, so ratio 2.0
        // and inSampleSize 2 (about 1000 px); 1400 gives 1, so no downscaling; 750 or less gives
        // 1.0.
        double ratio = (originalSize > 750) ? (originalSize / 750) : 1.0;

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        bitmapOptions.inDither=true;//optional
        bitmapOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;//optional
        input = ac.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);

        Integer orientation=0;
        // Rotation happens after decoding; 0, and -1 for unknown, both skip it.
        orientation=getImageOrientation(ctx,uri);
        if(orientation>0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);

            // The rotated copy is filtered; the unrotated bitmap is recycled at once to free its
            // memory before the method returns.
            Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            bitmap = newbmp;
        }


        input.close();
        return bitmap;

    }

    private static int getPowerOfTwoForSampleRatio(double ratio){
        // Floors the ratio and keeps its highest power of two: 3.0 gives 2, 5.0 gives 4, and
        // anything below 1 gives 0, which is mapped to 1.
        int k = Integer.highestOneBit((int)Math.floor(ratio));
        if(k==0) return 1;
        else return k;
    }


    /**
     * EXIF is read first from the file named by the URI's path. A result of 0 or -1 (no rotation,
     * or unreadable) falls back to the MediaStore orientation column, so the final value is
     * degrees clockwise or -1.
     */
    public static int getImageOrientation(Context ctx,Uri uri) {
        File image=new File(uri.getPath());
        int imageRotation = getOrientationFromExif(image.getAbsolutePath());
        if (imageRotation <= 0) {
            imageRotation = getOrientationFromMediaStore(ctx,uri);
        }

        return imageRotation;
    }

    /**
     * Maps the EXIF tag to degrees. A missing tag reads as ORIENTATION_NORMAL and gives 0; flipped
     * or transposed values and IOExceptions leave -1.
     */
    private static int getOrientationFromExif(String imagePath) {
        int rotate = -1;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    rotate = 0;
                    break;
            }
        } catch (IOException e) {
            Log.e("WS", "Unable to get image exif orientation", e);
        }
        return rotate;
    }

    private static int getOrientationFromMediaStore(Context ctx,Uri imgUri) {
        String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION };
        Cursor c = ctx.getContentResolver().query(imgUri, projection, null, null, null);
        // Returns the first row's orientation in degrees; a null cursor or an empty result gives
        // -1.
        if(c != null && c.moveToFirst()) {
            int rotate = c.getInt(0);
            c.close();
            return rotate;
        }
        return -1;
    }

    /**
     * Loads the whole image at full size, rotates it by the detected orientation and returns the
     * copy. IO errors and out-of-memory errors both give null.
     */
    private Bitmap getBitmap(Uri path) {

        InputStream     in = null;
        Bitmap          returnedBitmap;

        try {
            in = getContentResolver().openInputStream(path);

            BitmapFactory.Options   dbo = new BitmapFactory.Options();
            int j = 1;
            dbo.inJustDecodeBounds = true;

            // The loop below finds the smallest step j at which width*height/j² is at most
            // 1,200,000 pixels; a 4000x3000 image (12,000,000 pixels) stops at j = 4, since j = 3
            // still leaves about 1,333,333.
            BitmapFactory.decodeStream( in, null, dbo );

            in.close();

            // smallest step whose scaled size stays under the pixel budget (result not used)
            for (; dbo.outWidth * dbo.outHeight * (1.0 / Math.pow(j, 2)) > 1200000; j++) {
            }
            in = getContentResolver().openInputStream( path );
            Bitmap returnedBitmapnew = BitmapFactory.decodeStream( in);

            Matrix mat = new Matrix();
            Integer orientation=getImageOrientation(this,path);
            mat.postScale(1f,1f);
            mat.postRotate(orientation);
            returnedBitmap= Bitmap.createBitmap(returnedBitmapnew,0, 0,returnedBitmapnew.getWidth(), returnedBitmapnew.getHeight(), mat, true);

            returnedBitmapnew.recycle();

            in.close();
            return returnedBitmap;

        }  catch (IOException e_io) {
        } catch (java.lang.OutOfMemoryError e_out) {
        }
        return null;

    }

    /**
     * Decodes the image with a sample factor fitted to the screen's longer side in dp, then
     * rotates it upright; IO errors, out-of-memory errors and exceptions during decoding all give
     * null.
     */
    private Bitmap decodeFile(Context ctx,Uri file) {
        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        Bitmap              rs = null;

        int originalSize=0;

        o.inJustDecodeBounds = true;
        o.inDither = false;                     //Disable Dithering mode
        o.inPurgeable = true;                   //Tell to gc that whether it needs free memory, the Bitmap can be cleared
        o.inInputShareable = true;              //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future

        try {
            Integer orientation=getImageOrientation(this,file);

            InputStream is= getContentResolver().openInputStream(file);
            BitmapFactory.decodeStream(is, null, o);

            DisplayMetrics display=new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(display);

            float scale = getResources().getDisplayMetrics().density;
            float heightDp = display.heightPixels / scale;
            float widthDp = display.widthPixels / scale;

            // Example: a 1080x1920 px screen at density 3 is 360x640 dp, so originalSize is 640.
            originalSize=((int)widthDp);
            if(heightDp>widthDp) originalSize=((int)heightDp);

            int scale2 = 1;
            // The smaller of the rounded height and width ratios is kept. A 3000x4000 image
            // against 640 gives round(6.25) = 6 and round(4.69) = 5, so scale2 = 5, which
            // BitmapFactory rounds down to a power of two, 4.
            if (o.outHeight > originalSize || o.outWidth > originalSize) {
                scale2 = (int)Math.round((float)o.outHeight/(float)originalSize);

                int widthScale=(int)Math.round((float)o.outWidth/(float)originalSize);
                if(scale2 >= widthScale) scale2 = widthScale;
            }


            // Decode with inSampleSize
            o.inJustDecodeBounds = false;
            o.inSampleSize = scale2;

            // the bounds pass consumed the stream, so open it again
            is.close();
            is = getContentResolver().openInputStream(file);

            try {
                rs=BitmapFactory.decodeStream(is, null, o);

                // Any non-zero orientation is applied as a rotation of the decoded bitmap; the
                // unrotated one is recycled.
                if (orientation!= 0) {
                    Matrix mat = new Matrix();
                    mat.postScale(1f, 1f);
                    mat.postRotate(orientation);
                    Bitmap newbmp = Bitmap.createBitmap(rs, 0, 0, rs.getWidth(), rs.getHeight(), mat, true);
                    rs.recycle();
                    rs=newbmp;

                }

            } catch (Exception err2) {
                rs=null;
            }
            is.close();

        } catch (IOException e_io) {
            rs = null;
        } catch (java.lang.OutOfMemoryError e_out) {
            rs = null;
        }

        return rs;
    }


    /**
     * Sends the current image to an external crop activity for a 400x400 square result, returned
     * with CROP_FROM_CAMERA. No crop app gives a toast; exactly one is launched directly; several
     * are offered in a chooser dialog.
     */
    private void doCrop() {

        final ArrayList<CropOption> cropOptions = new ArrayList<CropOption>();

        Intent intent = new Intent( "com.android.camera.action.CROP" );
        intent.setType("image/*");

        // Lists every activity that answers the crop action for images; the count decides which
        // branch runs.
        List<ResolveInfo> list = getPackageManager().queryIntentActivities( intent, 0 );

        int				 size = list.size();

        if( size == 0 ) {
            Toast.makeText( this, "Can not find image crop app", Toast.LENGTH_SHORT ).show();

            return;
        } else {
            intent.setData( mImageCaptureUri );

            intent.putExtra( "outputX", 400 );
            intent.putExtra( "outputY", 400 );
            intent.putExtra( "aspectX", 4 );
            intent.putExtra( "aspectY", 4 );
            intent.putExtra( "scale", false );
            intent.putExtra( "return-data", true );

            if( size == 1 ) {
                Intent i 		= new Intent(intent);
                ResolveInfo res	= list.get(0);

                i.setComponent( new ComponentName( res.activityInfo.packageName, res.activityInfo.name ) );

                startActivityForResult( i, CROP_FROM_CAMERA );
            } else {
                // Each option gets its own copy of the configured intent pinned to one component,
                // so the choice launches exactly that app.
                for( ResolveInfo res : list ) {
                    final CropOption co = new CropOption();

                    co.title	= getPackageManager().getApplicationLabel( res.activityInfo.applicationInfo );
                    co.icon		= getPackageManager().getApplicationIcon( res.activityInfo.applicationInfo );
                    co.appIntent= new Intent(intent);

                    co.appIntent.setComponent( new ComponentName( res.activityInfo.packageName, res.activityInfo.name ) );

                    cropOptions.add(co);
                }

                CropOptionAdapter adapter = new CropOptionAdapter( getApplicationContext(), cropOptions );

                AlertDialog.Builder builder = new AlertDialog.Builder( this );
                builder.setTitle("Choose Crop App");
                builder.setAdapter( adapter, new DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface dialog, int item ) {
                        startActivityForResult( cropOptions.get(item).appIntent, CROP_FROM_CAMERA);
                    }
                });

                builder.setOnCancelListener( new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel( DialogInterface dialog ) {

                        // Cancelling the chooser deletes the image through the content resolver
                        // and clears the URI, so nothing is attached to the post.
                        if( mImageCaptureUri != null ) {
                            getContentResolver().delete( mImageCaptureUri, null, null );
                            mImageCaptureUri = null;
                        }
                    } } );

                AlertDialog alert = builder.create();

                alert.show();
            }
        }

    }


    /**
     * Runs on the UI thread and drives the steps after the save: 100 after the comment is stored,
     * 101 after the upload, 102 for progress. Any exception in a case is caught and logged with
     * the message code.
     */
    class UpdateHandler extends Handler
    {

        public void handleMessage(Message msg)
        {
            try {
                switch(msg.what){

                    case 100: {
                        Log.d("WS","here....");
                        File fleSvrUrl;
                        Bitmap bmapphoto;

                        Log.d("WS","here....1");

                        if(mImageCaptureUri != null) {

                            // The photo is shrunk and rotated with the same routine as the preview
                            // before being written out.
                            bmapphoto=getThumbnail(NewsComments.this,mImageCaptureUri);

                            fleSvrUrl=null;
                            try {
                                // Always the same file name in directory, so each post overwrites
                                // the previous temporary PNG.
                                fleSvrUrl = new File(directory, "~temp_wide.png");
                                fleSvrUrl.createNewFile();

                                Bitmap bitmap = bmapphoto;
                                FileOutputStream fos = new FileOutputStream(fleSvrUrl);
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, fos);
                                fos.close();

                            }catch (Exception oe) {
                                oe.printStackTrace();
                            }
                            Log.d("WS","here....2>"+fleSvrUrl.getAbsolutePath());

                            // The upload runs only when the save returned an id, because the
                            // upload URL is keyed by commentid.
                            if(commentid.length()>0) {
                                if(fleSvrUrl.exists()!=true) {
                                    showMsg(fleSvrUrl.getAbsolutePath() + " no exists!");

                                } else {

                                    doFileUpload(fleSvrUrl.getAbsolutePath());

                                }
                            }

                        } else {

                            // With no photo there is nothing to upload, so the screen closes right
                            // after the save and the listener is notified.
                            if(mProgressDialog != null) {
                                if(mProgressDialog.isShowing() )mProgressDialog.dismiss();
                            }

                            NewsComments.this.finish();
                            Message msgNotify = new Message();
                            msgNotify.what=100;
                            if(mHandler!=null) mHandler.sendMessage(msgNotify);
                        }

                        break;
                    }
                    // The upload finished: close the spinner and the screen, then notify mHandler
                    // as in the no-photo path.
                    case 101: {
                        if(mProgressDialog.isShowing() )mProgressDialog.dismiss();

                        NewsComments.this.finish();
                        Message msgNotify = new Message();
                        msgNotify.what=100;
                        if(mHandler!=null) mHandler.sendMessage(msgNotify);


                        break;
                    }
                    case 102: {
                        // Progress arrives as a decimal string; a value that does not parse is
                        // caught by the outer handler and only logged.
                        String progress=(String) msg.obj;
                        Log.d("WS","Progress="+progress);
                        if(mProgressDialog!=null) mProgressDialog.setProgress(Integer.valueOf(progress));
                        break; }


                }


            } catch (Exception oe) {
                Log.e("CBACT","Message Handler="+String.valueOf(msg.what)+" err="+oe.getMessage());
            }
        }
    }



    /**
     * Example URL: nearby_svr + "bravivex/upload7.php?commentid=42". UploadFileSvr reports back to
     * mUpdateHandler with 101.
     */
    private void doFileUpload(String file_path) {
        // commentid is URL-encoded into the query; the spinner dialog is passed on so the upload
        // task can work with the same dialog the handler dismisses.
        try {
            String params = "commentid=" + URLEncoder.encode(commentid, "UTF-8");

            params = nearby_svr + "bravivex/upload7.php?" + params;
            UploadFileSvr task = new UploadFileSvr(this, params, file_path, mUpdateHandler, 101, mProgressDialog);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }
    /**
     * Saves the comment off the UI thread; nextid is the message code posted to mUpdateHandler
     * when the save succeeds, and a value of 0 or less posts nothing.
     */
    public class SaveVenueTask extends AsyncTask<Context, Void, Boolean> {
        int nextid=0;

        SaveVenueTask(int nid) {
            nextid=nid;

        }


        @Override
        protected Boolean doInBackground(Context... params) {

            JSONArray jArray = null;
            JSONfunctions f_call=new JSONfunctions();
            String mainpost="";

            String webservice_url;

            try {
                // userid and comment are URL-encoded, while venueid is appended as passed in the
                // extras.
                mainpost="userid="+URLEncoder.encode(userid,"UTF-8");
                if(venueid.length()>0) mainpost+="&venueid="+venueid;

                mainpost+="&comment="+URLEncoder.encode(comment_str,"UTF-8");

                Log.d("WS", mainpost);

                webservice_url = nearby_svr + "bravivex/update_comment.php?" + mainpost;

                jArray = JSONfunctions.getJSONfromURL(webservice_url);
                // Any non-empty reply counts as success; if the first object has no "id",
                // optString leaves commentid as "" and the handler then skips the upload.
                if (jArray.length() > 0) {

                    JSONObject json = null;
                    try {
                        json = jArray.getJSONObject(0);
                        if (json != null) {
                            commentid = json.optString("id");
                        }
                    } catch (JSONException e) {
                    }


                    Log.d("WS", mainpost + " ok" + commentid);
                    return true;
                }
            } catch (UnsupportedEncodingException e_encode) {
                e_encode.printStackTrace();
            }

            // Reached when the reply array is empty, or when encoding failed before the request.
            if(jArray.length()>0) return true;
            else return false;

        }


        @Override
        protected void onPostExecute(final Boolean success) {


            // Runs on the UI thread; a failed save shows a toast and leaves the screen open.
            if (success) {

                if(nextid>0) {
                    Message msg = new Message();
                    msg.what = nextid;

                    mUpdateHandler.sendMessage(msg);
                }

            } else {

                showMsg("Login failed!");

            }
        }
        @Override
        protected void onCancelled() {

        }
    }

}
