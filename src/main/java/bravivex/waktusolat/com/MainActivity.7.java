package bravivex.waktusolat.com;
import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.material.navigation.NavigationView;
import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.BravivexApplication;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private InterstitialAd mInterstitialAd = null;

    private boolean first_launch = true;

    private boolean ads_loaded = false;
    private boolean ads_init = false;

    private boolean isNotActivate = true;

    private MyCafeFront myCafeFront = null;

    private DataUpdateReceiver dataUpdateReceiver = null;

    private FusedLocationProviderClient fusedClient=null;
    private boolean resume_second=false;


    private boolean brated = false;
    private SavingHandler mSavingHandler = new SavingHandler();

    private int times_run = 0;

    private Location mCurrentLocation = null;

    private com.google.android.gms.location.LocationCallback locationCallback = null;

    static SharedPreferences.Editor editor;
    static SharedPreferences settings;

    private GPUImageView mGPUImageView;
    private String userid;
    protected Handler mUpdateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            MainActivity.this.activity_handleMessage(msg);
        }
    };


    /**
     * Saves the picked image as a new PNG, replacing the one named by backgnd_img_1, then adds it
     * as a full-screen background texture.
     */
    private void uriToBitmap(Uri selectedFileUri) {
        try {
            ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(selectedFileUri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);

            try {
                //save to disk
                String fileName = System.currentTimeMillis()+".png";
                File path =BravivexApplication.get_external_path();
                // The file is written only when the external path already exists, so the mkdir
                // inside is never reached.
                if(path.exists()) {
                    if (!path.exists()) {
                        if (!path.exists()) {
                            path.mkdir();
                        }
                    }
                    Log.d("packagename", path.getAbsolutePath());

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    Log.d("packagename", path.getAbsolutePath());
                    String filename2 = prefs.getString("backgnd_img_1", "");

                    // delete old file
                    File prev_file = new File(path, filename2);
                    if (prev_file.exists())
                        prev_file.delete();

                    // now create new file
                    File file = new File(path, fileName);
                    try {
                        FileOutputStream fOut = new FileOutputStream(file);
                        image.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        fOut.flush();
                        fOut.close();
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putString("backgnd_img_1", fileName);
                        edit.commit();

                    } catch (IOException e) {
                    }
                }


                // now load it into the list
                myCafeFront.mGLView.mRenderer._mutex.lock();
                Bitmap img = image;
                BitmapTexture bmptex = new BitmapTexture(img,fileName);
                bmptex.y = 0;
                bmptex.x = 0;
                bmptex.w = 1;
                bmptex.h = 1;
                bmptex.mode = 1;
                // A z order of -2 places the background behind textures with higher z.
                bmptex.z_order = 0 - 2;
                bmptex.visible = true;
                bmptex.ServiceID = "backgnd_img_1";
                bmptex.touch_filtered = false;


                myCafeFront.mGLView.mRenderer.bitmap_list.add(bmptex);
                myCafeFront.mGLView.mRenderer._mutex.unlock();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // This is reached even when the save or the texture load throws, because those errors
            // are caught inside.
            parcelFileDescriptor.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    String mCurrentPhotoPath;
    public File createImageFile(String path) throws IOException {
        // Create an image file
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                path, /* prefix */
                ".png", /* suffix */
                storageDir /* directory */
        );

        return image;
    }

    /**
     * Records the temp file path in mCurrentPhotoPath so later code can locate it.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "tempFileName";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }
    /**
     * With a GL view the image is decoded off the main thread at screen size and the result comes
     * back through mUpdateHandler. Otherwise the GPUImage view shows it and a delayed save is
     * scheduled.
     */
    private void handleImage(Uri imageUri) {
        if(myCafeFront.mGLView!=null)
        {
            new Thread(new LoadImageUriTask(this, imageUri, mUpdateHandler,
                    (int)myCafeFront.mGLView.mRenderer.mScreenWidth,
                    (int)myCafeFront.mGLView.mRenderer.mScreenHeight)).start();
        }
        else
        {
            myCafeFront.ClockView.findViewById(R.id.gpuimage).setVisibility(View.VISIBLE);
            myCafeFront.ClockView.findViewById(R.id.clock_backgnd).setVisibility(View.GONE);
            mGPUImageView = myCafeFront.ClockView.findViewById(R.id.gpuimage);
            if (mGPUImageView != null) {
                // File URIs are opened through their path, and content URIs go through the
                // resolver.
                if("file".equals(imageUri.getScheme()))
                    mGPUImageView.setImage(new File(imageUri.getPath()));
                else
                    mGPUImageView.setImage(imageUri);
                mGPUImageView.setRatio(1.0f);

                mSavingHandler.sleep(2000);
            }

        }
    }


    private void saveImage() {
        String fileName = System.currentTimeMillis() + ".png";
        mGPUImageView.saveToPictures(fileName, null, null, mUpdateHandler, null);
    }

    private Bitmap getBitmap(Uri selectedImageUri)
    {
        Bitmap scaledBitmap = null;

        try {

            ContentResolver cr = this.getContentResolver();
            InputStream myInput = cr.openInputStream(selectedImageUri);

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(myInput, null, o);
            myInput.close();

            // The pixel count we want to scale to
            final int REQUIRED_SIZE = 1200000;

            int scale = 1;

            // Counts down by the square of the sample factor, so a 4000x3000 image (12,000,000
            // pixels) stops at scale 4, where 12,000,000/16 = 750,000 is no longer above
            // 1,200,000.
            while ((o.outWidth * o.outHeight) * (1 / Math.pow(scale, 2)) > REQUIRED_SIZE) {
                scale++;
            }

            // The bounds-only decode used up the first stream, so a fresh one is opened for the
            // real decode.
            myInput = cr.openInputStream(selectedImageUri);

            if (scale > 1) {
                // Stepping back one keeps the sampled decode at or above the pixel target, so the
                // exact resize below only shrinks. For 4000x3000 the decode runs at inSampleSize
                // 3.
                scale--;

                // Decode with inSampleSize
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize = scale;
                Bitmap b = BitmapFactory.decodeStream(myInput, null, o2);

                // Resize
                double y = Math.sqrt(REQUIRED_SIZE
                        / (((double) b.getWidth()) / b.getHeight()));
                double x = (y / b.getHeight()) * b.getWidth();

                Bitmap scaledBitmap1 = Bitmap.createScaledBitmap(b, (int) x,
                        (int) y, true);
                scaledBitmap = scaledBitmap1;
                b.recycle();

                System.gc();

            } else {
                // At or below the pixel target the image is decoded at full size with no rescale.
                Bitmap b = BitmapFactory.decodeStream(myInput);

                Bitmap scaledBitmap1 = b;
                scaledBitmap = scaledBitmap1;
            }
            myInput.close();

        } catch (IOException e) {
            // Any read failure or out-of-memory during decoding gives null to the caller rather
            // than throwing.
            return null;
        } catch (OutOfMemoryError oom) {
            return null;
        }

        return scaledBitmap;
    }
    /**
     * <p>Returns the orientation of the bitmap represented by the {@code resource}
     * URI. If its orientation cannot be determined, -1 is returned.</p>
     *
     * @param context The application's context.
     * @param resource A bitmap URI in the media content provider.
     *
     * @return the orientation in degrees, or -1
     */
    public static int getOrientation(Context context, Uri resource) {
        return getImageOrientation(context, resource);

    }
    public static int getImageOrientation(Context context, Uri imageUri) {
        int orientation = -1;


        File imageFile = new File(imageUri.getPath());

        int exifOrientation = getOrientationFromExif(imageFile.getAbsolutePath());
        // EXIF gives -1 when the file can't be read and 0 for normal, so a zero or negative value
        // falls back to the MediaStore column.
        if (exifOrientation <= 0) {
            // Try to read from MediaStore.Images.Media
            orientation = getOrientationFromMediaStore(context, imageUri);
        }
        else
            orientation = exifOrientation;
        return orientation;
    }

    private static int getOrientationFromExif(String imagePath) {
        int orientation = -1;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int exifOrientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Any EXIF value other than the three rotations and normal, such as a flip or
            // transpose, leaves -1.
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;

                case ExifInterface.ORIENTATION_NORMAL:
                    orientation = 0;
            }
        } catch (IOException e) {
            Log.e("WS", "Unable to get image exif orientation", e);
        }
        return orientation;
    }

    private static int getOrientationFromMediaStore(Context context, Uri imageUri) {
        String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION };
        Cursor cursor = context.getContentResolver().query(imageUri, projection, null, null, null);
        // The cursor is closed only when a row is found. A non-null cursor with no rows is left
        // open.
        if (cursor != null && cursor.moveToFirst()) {
            int orientation = cursor.getInt(0);
            cursor.close();
            return orientation;
        }

        return -1;
    }

    /**
     * Scales to exactly Width by Height before rotating, so at 90 or 270 degrees the result has
     * the two sides swapped.
     */
    static Bitmap rotate(float rot, Bitmap bmp,int Width,int Height) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        Matrix matrix = new Matrix();

        matrix.postScale(Width/(float)width,Height/(float)height);
        matrix.postRotate(rot);

        Bitmap retBitmap = null;
        try {
            // Gives null on out-of-memory, so callers must check the result.
            retBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
        } catch (OutOfMemoryError e) {

        }


        return retBitmap;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering a new instance always throws IllegalArgumentException, so it is caught
            // and ignored.
            unregisterReceiver(new ScreenOnReceiver());
        } catch (IllegalArgumentException ignored) {}
    }


    private boolean checkGooglePlayServices(Context context) {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        return status == ConnectionResult.SUCCESS;
    }
    // Trigger new location updates at interval
    private void startLocationUpdates() {

        // Create the location request to start receiving updates
        fusedClient = LocationServices.getFusedLocationProviderClient(this);
        LocationRequest mLocationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000)
                .setWaitForAccurateLocation(false)
                .setMinUpdateIntervalMillis(1000)
                .setMaxUpdateDelayMillis(2000)
                .build();

        // new location listener
        locationCallback = new com.google.android.gms.location.LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Handle location updates
                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        double lat=location.getLatitude();
                        double lng=location.getLongitude();
                        mCurrentLocation = location;
                        //stop location updates

                        Log.i("mainActivity","Location:Lat: $"+lat+", Lon: "+lng);
                        // Updates stop after the first non-null fix, making this a one-shot
                        // location request.
                        fusedClient.removeLocationUpdates(locationCallback);
                        Log.d("mainActivity", "LocationCallback: lat:" + location.getLatitude() + " lng:" + location.getLongitude());
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        double last_lat = prefs.getFloat("LAST_LAT2", 0);
                        double last_lng = prefs.getFloat("LAST_LNG2", 0);
                        Location loc_prev = new Location("A");
                        loc_prev.setLongitude(last_lng);
                        loc_prev.setLatitude(last_lat);
                        // The saved reference point is replaced only after a move of more than 150
                        // km. With no saved point it is 0,0, so nearly any first real fix is
                        // farther than that and gets stored.
                        double distance = mCurrentLocation.distanceTo(loc_prev) / 1000;//in km
                        if (distance > 150) {
                            SharedPreferences.Editor edt = prefs.edit();
                            edt.putFloat("LAST_LAT2", (float) mCurrentLocation.getLatitude());
                            edt.putFloat("LAST_LNG2", (float) mCurrentLocation.getLongitude());
                            edt.apply();
                        }
                        Log.d("mainActivity", "CountryCode=" + prefs.getString("countrycode", "MY"));
                        SharedPreferences.Editor editor = prefs.edit();
                        // The current position is always stored, whatever the distance, unlike
                        // LAST_LAT2 and LAST_LNG2.
                        editor.putFloat("lat", (float) mCurrentLocation.getLatitude());
                        editor.putFloat("lng", (float) mCurrentLocation.getLongitude());
                        editor.apply();

                        // The prefs writes above are repeated inside onLocationChanged. That
                        // method also notifies the front view.
                        MainActivity.this.onLocationChanged(location);
                    }
                }
            }
        };

        // Check for location permissions before requesting location updates
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.getMainLooper());
        }
    }

    // Handle location updates
    private void onLocationChanged(Location location) {
        mCurrentLocation = location;
        Log.d("resume", "location...9");
        if (location == null) {
            Log.e("mainActivity","location = null get lastknown");
            checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
        Log.d("resume", "location...10");
        if (location != null) {
            Log.e("mainActivity","position: " + location.getLatitude() + ", "
                    + location.getLongitude() + " accuracy: " + location.getAccuracy());

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this.getApplicationContext());
            double last_lat = prefs.getFloat("LAST_LAT2", 0);
            double last_lng = prefs.getFloat("LAST_LNG2", 0);
            Location loc_prev = new Location("A");
            loc_prev.setLatitude(last_lat);
            loc_prev.setLongitude(last_lng);
            double distance = mCurrentLocation.distanceTo(loc_prev) / 1000;//in km
            if (distance > 150) {
                SharedPreferences.Editor edt = prefs.edit();
                edt.putFloat("LAST_LAT2", (float) mCurrentLocation.getLatitude());
                edt.putFloat("LAST_LNG2", (float) mCurrentLocation.getLongitude());
                edt.apply();
            }
            Log.d("SC", "CountryCode=" + prefs.getString("countrycode", "MY"));
            editor = prefs.edit();
            editor.putFloat("lat", (float) mCurrentLocation.getLatitude());
            editor.putFloat("lng", (float) mCurrentLocation.getLongitude());
            // commit is synchronous here, so lat and lng are on disk before myCafeFront reads the
            // new location.
            editor.commit();
            Log.d("resume", "location...11");
            if (myCafeFront != null) {
                myCafeFront.LocationChanged(mCurrentLocation);
            }
            Log.d("resume", "location...12");
        }


        Log.d("resume", "location...13");


    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

            brated = settings.getBoolean("RATED", false);
            // The rate prompt is shown on Back only until the user taps Rate. Both choices then
            // close the activity.
            if (!brated) {
                new AlertDialog.Builder(this)
                        .setTitle("Do you like our app?")
                        .setIcon(R.drawable.appicon)
                        .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                brated = true;
                                editor = settings.edit();
                                editor.putBoolean("RATED", brated);
                                editor.commit();

                                Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                                try {
                                    // When no market app handles the intent, the error is
                                    // swallowed and the activity still finishes.
                                    goToMarket.setData(Uri.parse("market://details?id=" + getPackageName()));
                                    startActivity(goToMarket);
                                } catch (Exception e) {

                                }
                                finish();


                            }// end onClick
                        })
                        .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {

                                finish();

                            }// end onClick
                        }).show();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (myCafeFront != null)
            myCafeFront.onPause();
        // Paired with the registrations in onResume, so each resume is matched by one unregister
        // here.
        if (dataUpdateReceiver != null) {
            unregisterReceiver(dataUpdateReceiver);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this.getApplicationContext());

        if (myCafeFront != null) {
            Log.d("mainActivity", "resume:start...1");
            // Earlier cleanup work is cancelled before a new one is queued, so at most one stays
            // pending.
            WorkManager.getInstance(this).cancelAllWorkByTag("cleanup");
            // Create the OneTimeWorkRequest with the UpdateWorker worker
            WorkRequest setupWorkRequest = new OneTimeWorkRequest.Builder(UpdateWorker.class)
                    .addTag("cleanup")
                    .build();


            WorkManager.getInstance(this).enqueue(setupWorkRequest);
            myCafeFront.onResume();
            Log.d("mainActivity", "resume:start...2");

            String user_id=userid;
            if (user_id != null) {
                try {
                    if (!user_id.isEmpty())
                        load_profile();
                } catch (NullPointerException e) {
                    //
                }

            }

            // Display mode 4 needs its image generated on a background thread, and the result
            // comes back through mUpdateHandler.
            if (((GLActifSolat) myCafeFront.mRenderer).display_mode == 4) {
                new Thread(new GenOldSolatImageTask(mUpdateHandler)).start();
            }

            if (resume_second) {
                Log.d("mainActivity", "resume:start...4.1");
            }


            resume_second = true;


            Log.d("mainActivity", "resume:start...4");

            if (prefs.getInt("BADGE",0) > 0) {
                ((TextView) findViewById(R.id.notify_display)).setText(String.valueOf(prefs.getInt("BADGE",0)));
                ((TextView) findViewById(R.id.notify_display)).setVisibility(View.VISIBLE);
                /// show the badge
            } else {
                ((TextView) findViewById(R.id.notify_display)).setVisibility(View.GONE);
            }
        }


        Log.d("mainActivity", "resume:start...5");
        // The same receiver instance is reused across resumes so that onPause can unregister it.
        if (dataUpdateReceiver == null)
            dataUpdateReceiver = new  DataUpdateReceiver();

        IntentFilter intentFilter = new IntentFilter("UPLOAD_SERVICE");
        // From API 33, runtime receivers must state whether they are exported. These broadcasts
        // are kept inside the app.
        if (Build.VERSION.SDK_INT >= 33)
             registerReceiver(dataUpdateReceiver,intentFilter,Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(dataUpdateReceiver, intentFilter);

        IntentFilter intentFilter2 = new IntentFilter("UPLOAD_SERVICE");
        if(Build.VERSION.SDK_INT >= 33)
            registerReceiver(dataUpdateReceiver, intentFilter2,Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(dataUpdateReceiver, intentFilter2);

        IntentFilter intentFilter3 = new IntentFilter("UPDATE_BADGE");
        if(Build.VERSION.SDK_INT >= 33)
            registerReceiver(dataUpdateReceiver, intentFilter3,Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(dataUpdateReceiver, intentFilter3);

        IntentFilter intentFilter4 = new IntentFilter("LOCATION_UPDATE");
        if(Build.VERSION.SDK_INT >= 33)
            registerReceiver(dataUpdateReceiver, intentFilter4,Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(dataUpdateReceiver, intentFilter4);

        IntentFilter intentFilter5 = new IntentFilter("MEDIA_STOP");
        if(Build.VERSION.SDK_INT >= 33)
            registerReceiver(dataUpdateReceiver, intentFilter5,Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(dataUpdateReceiver, intentFilter5);

        IntentFilter intentFilter6 = new IntentFilter("MEDIA_PLAY");
        if(Build.VERSION.SDK_INT >= 33)
            registerReceiver(dataUpdateReceiver, intentFilter6,Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(dataUpdateReceiver, intentFilter6);
        IntentFilter intentFilter7 = new IntentFilter("SILENT_MODE");
        if(Build.VERSION.SDK_INT >= 33)
            registerReceiver(dataUpdateReceiver, intentFilter7,Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(dataUpdateReceiver, intentFilter7);


        Log.d("mainActivity", "resume:start...6");

        String ads_network = SolatApplication.get_ads_network();

        // Picks 1 to 5, and only 2 or 4 can lead to an ad. When MEDIA_STOP is false and the first
        // draw misses, the number is drawn again from 1 to 4, which gives a second chance.
        int myrand = new Random().nextInt(5) + 1;

        if (myrand != 2 && myrand != 4&&!prefs.getBoolean("MEDIA_STOP",true)) {
            // try again
            myrand = new Random().nextInt(4) + 1;
        }

        boolean canShowOverAppsPermission = CheckNotificationPolicyAccess(true);
        if (canShowOverAppsPermission)
            checkPermission();

        Log.d("mainActivity", "ads: granted:" + canShowOverAppsPermission + " times_run:" + times_run + " ads_loaded:" + ads_loaded + " myrand:" + myrand + " isNotActivate:" + isNotActivate);
        // An ad needs every one of these conditions, including more than three runs and no ad
        // already held. The ads_loaded flag set below limits this to the first resume of the
        // activity.
        if (canShowOverAppsPermission && !ads_loaded &&
                (myrand == 2 || myrand == 4) && isNotActivate &&
                (times_run > 3) && ads_network.equals("admob")
                && mInterstitialAd == null) {
            ads_init = true;
            InterstitialAd.load(this, getResources().getString(R.string.interstitial_main),
                    new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            // The mInterstitialAd reference will be null until
                            // an ad is loaded.
                            mInterstitialAd = interstitialAd;
                            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.
                                    Log.d("mainActivity", "The ad was dismissed.");
                                    // Dismiss, failure to show and failure to load all reveal the
                                    // same main views again, so the start layer never stays on
                                    // screen.
                                    findViewById(R.id.start_layer).setVisibility(View.GONE);
                                    findViewById(R.id.fragment_scroll_id).setVisibility(View.VISIBLE);
                                    findViewById(R.id.event_list_buttons33).setVisibility(View.VISIBLE);
                                    getSupportActionBar().show();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when fullscreen content failed to show.
                                    Log.d("mainActivity", "The ad failed to show.");

                                    findViewById(R.id.start_layer).setVisibility(View.GONE);
                                    findViewById(R.id.fragment_scroll_id).setVisibility(View.VISIBLE);
                                    findViewById(R.id.event_list_buttons33).setVisibility(View.VISIBLE);

                                    getSupportActionBar().show();

                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when fullscreen content is shown.
                                    Log.d("mainActivity", "The ad was shown.");
                                }
                            });

                            displayInterstitial();
                            Log.i("mainActivity", "onAdLoaded");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {

                            Log.d("mainActivity", "failed to load ads:" + loadAdError.getCode());
                            // Handle the error
                            findViewById(R.id.start_layer).setVisibility(View.GONE);
                            findViewById(R.id.fragment_scroll_id).setVisibility(View.VISIBLE);
                            findViewById(R.id.event_list_buttons33).setVisibility(View.VISIBLE);
                            getSupportActionBar().show();

                        }
                    });
        }

        // Set whether or not an ad was requested, so later resumes skip the ad path.
        ads_loaded = true;
        first_launch=false;
        Log.d("mainActivity", "resume:start...8");
    }

}
