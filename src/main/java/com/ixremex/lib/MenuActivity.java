/*
 * Shows a menu profile through MenuProfile and lets the user replace its image, then uploads it.
 * The image work is a chain of steps. Handler codes 802 and 803 open the camera or the gallery,
 * and onActivityResult hands the chosen Uri to a background LoadImageUriTask. The task posts an
 * upright, screen-sized bitmap back as code 911, which saves it as a PNG and opens
 * CropResizeActivity. The crop result is shown in the profile header and sent to UploadService by
 * postImage. The camera file path in mCurrentPhotoPath survives recreation through the saved
 * instance state.
 */
package com.ixremex.lib;

import android.app.Activity;
import android.content.Intent;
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
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.bravivex.lib.BravivexApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class MenuActivity extends baseActivity {
 private static final int REQUEST_PICK_IMAGE = 1;
 private static final int REQUEST_PICK_CAMERA = 2;
 private static final int REQUEST_PICK_CROP_IMAGE = 3;

 String mCurrentPhotoPath;
 protected String userid, menuid, venueid;
 protected MenuProfile menuprofile;
 private String nearby_svr = "https://www.actif.my/";

 @Override
 protected void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     // The camera app can hold the foreground long enough for this activity to be recreated.
     // Restoring the path lets the REQUEST_PICK_CAMERA result still find the photo file.
     if (savedInstanceState != null) {
         mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
     }
     setContentView(R.layout.like_activity);
     // The server URL from the application helper replaces the field default before the profile is
     // built with it.
     nearby_svr = BravivexApplication.getHelper(this).get_nearby_svr();
     actionBar.setSubtitle("Menu Profile");

     activate_ads();

     Bundle extras = getIntent().getExtras();
     if (extras != null) {
         userid = extras.getString("userid");
         menuid = extras.getString("menuid");
         venueid = extras.getString("venueid");
         // menuprofile shares mUpdateHandler, so anything it posts arrives in
         // activity_handleMessage alongside the 911 code from the image task.
         this.menuprofile = new MenuProfile(this, findViewById(android.R.id.content), userid, this.nearby_svr);
         menuprofile.menuid = this.menuid;
         menuprofile.mHandler = mUpdateHandler;
         final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
         this.menuprofile.countrycode = prefs.getString ("countrycode", "MY");
         this.menuprofile.firstLoad ();
     }
 }

 /**
  * createTempFile puts a generated part between the prefix and the suffix, so each call makes a
  * new file in the app's external pictures directory instead of reusing the last one. The path is
  * kept for the camera result.
  */
 private File createImageFile() throws IOException {
     // Create an image file temporarily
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

 private void handleImage(Uri uri) {
     // Decoding runs off the main thread. The task reports back only by posting code 911 to
     // mUpdateHandler.
     LoadImageUriTask loadImageUriTask = new LoadImageUriTask(uri, mUpdateHandler);
     loadImageUriTask.execute();
 }

 @Override
 protected void activity_handleMessage(Message msg) {
     try {
         switch (msg.what) {
             default:
                 break;

             case 801:
                 this.menuprofile.EditMenuItem();
                 break;

             case 802:
                 {
                     // Create the File where the photo should go
                     File photoFile = null;
                     try {
                         photoFile = createImageFile();
                     } catch (IOException ex) {
                         // Error occurred while creating the File
                     }
                     // Continue only if the File was successfully created
                     if (photoFile != null) {
                         // The camera writes its output to photoURI, a FileProvider content Uri
                         // for photoFile whose authority is the file_provider string resource.
                         // Newer Android versions do not allow a raw file Uri to be handed to
                         // another app.
                         Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                         takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                         Uri photoURI = FileProvider.getUriForFile(MenuActivity.this, getResources().getString(R.string.file_provider), photoFile);
                         takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                         startActivityForResult(takePictureIntent, REQUEST_PICK_CAMERA);
                     }
                 }
                 break;

             case 803:
                 {
                     Intent intent = new Intent(Intent.ACTION_PICK);
                     intent.setType("image/*");
                     startActivityForResult(intent, REQUEST_PICK_IMAGE);
                 }
                 break;

             case 911:
                 try {
                     Bitmap b = (Bitmap)msg.obj;
                     File root = BravivexApplication.get_external_path();

                     // The whole save-and-crop step runs only when the external path exists or
                     // can be created; otherwise the bitmap is recycled and nothing happens.
                     if (root.exists() || root.mkdirs()) {
                         if (!root.exists()) {
                             if (root.exists() == false)
                                 root.mkdir();
                         }

                         PreferenceManager.getDefaultSharedPreferences(this);

                         Log.d("packagename", root.getAbsolutePath());
                         // The bitmap is written as a lossless PNG named crop_img.png in that
                         // directory. Only the bare file name goes to CropResizeActivity, together
                         // with fixed ratios: width 0.94, aspect 1 and minimum width 0.5.
                         File fileObj = new File(root, "crop_img.png");

                         try {
                             FileOutputStream out = new FileOutputStream(fileObj);
                             b.compress(Bitmap.CompressFormat.PNG, 100, out);
                             out.flush();
                             out.close();

                             Intent intent = new Intent(this, CropResizeActivity.class);
                             intent.putExtra("file", "crop_img.png");
                             intent.putExtra("width_ratio", (float) 0.94);
                             intent.putExtra("aspect_ratio", (float) 1);
                             intent.putExtra("min_width_ratio", (float) 0.5);
                             startActivityForResult(intent, REQUEST_PICK_CROP_IMAGE);
                         } catch (IOException ioe) {
                         }
                     }
                     // The bitmap is recycled once this case has handled it, including when the
                     // directory could not be made, so nothing may use it afterwards.
                     b.recycle();
                 } catch (Exception ex) {
                     ex.printStackTrace();
                 }
                 break;
         }
     } catch(Exception e){
     }
 }


 @Override
 public void onActivityResult(int requestCode, int resultCode, Intent intent) {
     super.onActivityResult(requestCode, resultCode, intent);
     switch (requestCode) {
         case REQUEST_PICK_CAMERA:
             if (resultCode == Activity.RESULT_OK) {
                 // No data Uri is read for the camera result; the photo is read back from the path
                 // saved by createImageFile().
                 handleImage(Uri.fromFile(new File(mCurrentPhotoPath)));
             }
             break;

         case REQUEST_PICK_CROP_IMAGE:
             if (resultCode == Activity.RESULT_OK) {
                 // The cropped image is read from event_backgnd_crop.png in the external path,
                 // shown in the header's news_image view, and then uploaded with postImage().
                 ImageView news_image = (ImageView) menuprofile.TitleView.findViewById(R.id.news_image);
                 File root = BravivexApplication.get_external_path();
                 File fileObj = new File(root, "event_backgnd_crop.png");
                 news_image.setImageBitmap(BitmapFactory.decodeFile(fileObj.getAbsolutePath()));
                 postImage(fileObj.getAbsolutePath());
             }
             break;

         case REQUEST_PICK_IMAGE:
             if (resultCode == Activity.RESULT_OK) {
                 handleImage(intent.getData());
             }
             break;
     }
 }

 /**
  * Base task for loading an image. Subclasses supply decode() and getImageOrientation(), and the
  * base turns them into a bitmap rotated upright and sized to the output box.
  */
 private abstract class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {

     private int mOutputWidth;
     private int mOutputHeight;
     /**
      * mScaleType and CENTER_CROP are both 0 and never reassigned, so checkSize, getScaleSize and
      * scaleBitmap each take their center-crop branch.
      */
     private int mScaleType = 0;
     private int CENTER_CROP = 0;
     private Handler mHandler;

     public LoadImageTask(Handler handler) {
         mHandler = handler;
     }

     @Override
     protected Bitmap doInBackground(Void... params) {
         // Both output dimensions start at the display width; loadResizedImage() then replaces the
         // height using the image's aspect ratio.
         mOutputWidth = MenuActivity.this.getResources().getDisplayMetrics().widthPixels;
         mOutputHeight = MenuActivity.this.getResources().getDisplayMetrics().widthPixels;
         return loadResizedImage();
     }

     @Override
     protected void onPostExecute(Bitmap bitmap) {
         super.onPostExecute(bitmap);

         Message message = new Message();
         message.what = 911;
         message.obj = bitmap;
         mHandler.sendMessage(message);
     }

     private Bitmap loadResizedImage() {
         BitmapFactory.Options o = new BitmapFactory.Options();
         // This first decode only fills outWidth and outHeight, which gives the aspect ratio
         // without allocating any pixels.
         o.inJustDecodeBounds = true;
         decode(o);
         float ratio = (float) o.outHeight / o.outWidth;
         try {
             int orientation = getImageOrientation();
             // A photo stored sideways swaps its sides once rotated, so the ratio is inverted. For
             // example, a 4000x3000 image (ratio 0.75) on a 1080-pixel-wide screen gets a target
             // height of 810 at 0 degrees and 1440 at 90 degrees.
             switch (orientation) {
                 default:
                 case 0:
                 case 180:
                     mOutputHeight = (int) (ratio * mOutputWidth);
                     break;
                 case 90:
                 case 270:
                     mOutputHeight = (int) (mOutputWidth / ratio);
                     break;
             }
         } catch (IOException e) {
             e.printStackTrace();
         }

         int sc = 1;
         // The loop stops at the first factor where a side is no longer above its target, then
         // steps back one. That keeps the largest factor that still leaves both sides larger than
         // the output. For 4000x3000 against 1080x810, factors 1 to 3 keep both sides larger, but
         // 4 gives 1000 wide, so sc ends at 3.
         while (checkSize(o.outWidth / sc > mOutputWidth, o.outHeight / sc > mOutputHeight)) {
             ++sc;
         }

         if (--sc < 1) {
             sc = 1;
         }
         o = new BitmapFactory.Options();
         o.inSampleSize = sc;
         // The full decode uses the sample factor and RGB_565 to save memory. Rotation comes
         // before scaling so that the scale works on the upright width and height.
         o.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;
         o.inPurgeable = true;
         o.inTempStorage = new byte[32 * 1024];
         Bitmap b2 = decode(o);
         if (b2 == null) return null;

         return scaleBitmap(rotateImage(b2));
     }

     /**
      * Scale the image to the specified dimensions and crop it.
      */
     private Bitmap scaleBitmap(Bitmap in) {
         int[] dims = getScaleSize(in.getWidth(), in.getHeight());
         Bitmap out = Bitmap.createScaledBitmap(in, dims[0], dims[1], true);
         if (out != in) {
             in.recycle();
             in = out;
         }
         System.gc();
         if (mScaleType == CENTER_CROP) {
             // After scaling, the image covers the output box and matches it exactly on one side.
             // dx and dy are the surplus on each axis, and half of each is trimmed from either
             // edge to leave a centred mOutputWidth x mOutputHeight bitmap.
             final int dx = dims[0] - mOutputWidth;
             final int dy = dims[1] - mOutputHeight;
             out = Bitmap.createBitmap(in, dx / 2, dy / 2, dims[0] - dx, dims[1] - dy);
             if (out != in) {
                 in.recycle();
             } else {
                 out = in;
             }
             return out;
         } else {
             final int dx = dims[0] - mOutputWidth;
             final int dy = dims[1] - mOutputHeight;
             // Height is limited to the shorter side
             final int w = (dims[0] > dims[1]) ? dims[1] : dims[0];
             out = Bitmap.createBitmap(in, dx / 2, dy / 2, dims[0], w);
             if (out != in) {
                 in.recycle();
             } else {
                 out = in;
             }
             return out;
         }
     }

     /**
      * Chooses the scale that makes the image cover the output box: in crop mode, the axis with
      * the smaller source-to-output ratio is matched exactly. For example, 2000x1000 into 1080x810
      * gives sx 1.85 and sy 1.23. Since sx > sy, the height becomes 810 and the width
      * 810/1000*2000 = 1620, which scaleBitmap then crops from x=270.
      */
     private int[] getScaleSize(int srcW, int srcH) {
         final boolean crop = (mScaleType == CENTER_CROP);
         float sx = (float) srcW / mOutputWidth;
         float sy = (float) srcH / mOutputHeight;
         float dstW;
         float dstH;
         if (crop ? (sx > sy) : (sx < sy)) {
             dstH = mOutputHeight;
             dstW = dstH / srcH * srcW;
         } else {
             dstW = mOutputWidth;
             dstH = dstW / srcW * srcH;
         }
         return new int[]{Math.round(dstW), Math.round(dstH)};
     }

     private boolean checkSize(boolean x, boolean y) {
         if (mScaleType == CENTER_CROP) {
             return x && y;
         }
         return x || y;
     }

     abstract protected int getImageOrientation() throws IOException;

     abstract protected Bitmap decode(BitmapFactory.Options opts);

     /**
      * getImageOrientation() is queried again here. A non-zero angle rotates the bitmap with a
      * matrix and recycles the original, while an IOException leaves the bitmap unrotated.
      */
     private Bitmap rotateImage(Bitmap b) {
         if (b == null) return null;
         int orientation = 0;
         try {
             orientation = getImageOrientation();
             Log.d("WS", "orientation:" + String.valueOf(orientation));
             if (orientation == 0) {
                 return b;
             } else {
                 Matrix m = new Matrix();
                 m.postRotate(orientation);
                 Bitmap rotated = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                 b.recycle();
                 b = rotated;
             }
         } catch (IOException e) {
             e.printStackTrace();
         }
         return b;
     }
 }

 private class LoadImageUriTask extends LoadImageTask {
     private final Uri mUri;

     public LoadImageUriTask(Uri uri, Handler handler) {
         super(handler);
         this.mUri = uri;
     }

     @Override
     protected int getImageOrientation() throws IOException {
         Log.d("WS", "Get Image Orientation");
         // Attempt to use MediaStore
         Cursor cursor = MenuActivity.this.getContentResolver().query(mUri,
                 new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
         // The MediaStore orientation column is used only when the query returns exactly one row.
         // Otherwise the EXIF data is read from the Uri's path.
         if (cursor != null && cursor.getCount() == 1) {
             cursor.moveToFirst();
             int orientation = cursor.getInt(0);
             return orientation;
         }

         // Unable to fetch the orientation from MediaStore
         // Fallback to EXIF
         Log.d("WS", "not found in MediaStore:" + mUri.getPath());
         ExifInterface exif = new ExifInterface(mUri.getPath());
         int o = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                 ExifInterface.ORIENTATION_NORMAL);
         // EXIF orientation codes are mapped to degrees. Any code other than the three plain
         // rotations, flips included, counts as 0.
         switch (o) {
             default:
             case ExifInterface.ORIENTATION_NORMAL:
                 o = 0;
                 break;

             case ExifInterface.ORIENTATION_ROTATE_90:
                 o = 90;
                 break;

             case ExifInterface.ORIENTATION_ROTATE_180:
                 o = 180;
                 break;

             case ExifInterface.ORIENTATION_ROTATE_270:
                 o = 270;
                 break;
         }
         return o;
     }

     @Override
     protected Bitmap decode(BitmapFactory.Options opts) {
         try {
             InputStream is;
             // http and https Uris are opened as network streams, and all others through the
             // content resolver. Any exception, including one from a Uri with no scheme, makes
             // decode return null, which loadResizedImage returns as no image.
             if (mUri.getScheme().startsWith("http")
                     || mUri.getScheme().startsWith("https")) {
                 is = new URL(mUri.toString()).openStream();
             } else {
                 is = MenuActivity.this.getContentResolver().openInputStream(mUri);
             }
             return BitmapFactory.decodeStream(is, null, opts);
         } catch (Exception e) {
             e.printStackTrace();
         }
         return null;
     }
 }


 private void postImage(String filename) {
     // The venue, user and menu ids are joined into a query string for UploadService, together
     // with the fixed id=303.
     String querystr = "venueid=" + venueid;
     querystr += "&userid=" + userid;
     querystr += "&menuid=" + menuid;
     querystr += "&id=303";
     // run background upload service
     Intent i = new Intent(this, UploadService.class);
     i.putExtra("querystr", querystr);
     i.putExtra("svr_url", "actif_functions.php?");
     i.putExtra("delete", true);
     i.putExtra("title", "New Menu Sharing....");
     i.putExtra("filename", filename);
     Log.d("d", "saving...3.1");
     // From Android O on, starting a service from the app needs startForegroundService(), and the
     // service must then put itself in the foreground; older versions use startService().
     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         this.startForegroundService(i);
     } else {
         startService(i);
     }
 }

 @Override
 protected void onSaveInstanceState(Bundle outState) {
     super.onSaveInstanceState(outState);
     outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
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
 public void onLocationChanged(Location location) {
     // New location has now been determined
     this.mCurrentLocation = location;
     // Forwarding needs a non-empty userid. Location updates are stopped before the profile
     // receives the fix.
     if (this.mCurrentLocation != null && userid.length() > 0) {
         stopLocationUpdates();
         if ( menuprofile != null)
             this.menuprofile.LocationChanged( this.mCurrentLocation);
     }
 }
}
