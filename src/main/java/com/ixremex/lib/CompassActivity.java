/*
 * Draws a compass whose dial turns with a bearing read from GlobalData, with a pointer set to a
 * computed Qibla angle and text boxes for position, Qibla angle and heading, over a background
 * image. onCreate measures the screen, builds the drawing view (which loads the background),
 * creates the refresh handler and starts a loop in which updateUI posts a delayed message every
 * 150 ms that calls updateUI again and invalidates the view. onPause sets pause_sync so the loop
 * ends; onResume clears it and restarts the loop. onLocationChanged stores latitude and longitude
 * in GLT and GBT, which onDraw reads. A static flag keeps onDraw from overlapping itself, and
 * lastadegree carries the smoothed heading from one frame to the next.
 */
package com.ixremex.lib;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.bravivex.lib.GlobalData;
import com.bravivex.lib.BravivexApplication;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Extends SensorsActivity and overrides its location and sensor callbacks; GLT, GBT, gmf,
 * mCurrentLocation and qiblat_offset are inherited fields that this class reads or writes.
 */
public class CompassActivity extends SensorsActivity {
    private static final String TAG = "WSCompassActivity";


    public static final int MIN_TIME_REQUEST = 5000;


    public static LocationManager locationManager;

    /**
     * Static, so it is shared by every instance of the activity; onCreate replaces it and onResume
     * recreates it if it is null.
     */
    private static RefreshHandler mRedrawHandler;

    CustomDrawableView mCustomDrawableView;
    /**
     * Static guard for onDraw: compareAndSet lets only one draw run at a time across all
     * instances, and the last line of onDraw clears it.
     */
    private static final AtomicBoolean drawing = new AtomicBoolean(false);
    private static PowerManager.WakeLock wakeLock = null;

    private boolean is_removed = false;

    /**
     * Smoothed heading in degrees, kept in [0, 360) by onDraw; a value of exactly 0 is treated as
     * unset, so onDraw then seeds it directly from the bearing.
     */
    private double lastadegree = 0L;

    /**
     * Set in the CustomDrawableView constructor from BravivexApplication.get_external_path(); it
     * is where the default background file is looked for.
     */
    public File directory;

    Drawable drbackgnd = null;

    /**
     * These drawables are reloaded from resources at the start of every onDraw.
     */
    Drawable brface = null;
    Drawable brmatch = null;
    Drawable sideArrow = null;
    Drawable compasbr = null;
    Drawable compasbrpointer = null;

    /**
     * True between onPause and onResume; while it is set, updateUI returns without posting a
     * message, so the refresh loop stops.
     */
    private boolean pause_sync = false;

    /**
     * Screen size in dp, computed in onCreate before the view is built; decodeFile uses the larger
     * of the two as its target size, so the default of 100 applies only if decodeFile ran before
     * onCreate set them.
     */
    float dpHeight = 100;
    float dpWidth = 100;

    DisplayMetrics metrics;

    /**
     * Decodes an image in two passes: the first reads only the bounds, the second decodes with a
     * sample size chosen from them. It returns null if the file cannot be decoded, otherwise a
     * 16-bit RGB_565 copy with no alpha.
     */
    private Bitmap decodeFile(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        o.inDither = false;
        o.inPurgeable = true;
        o.inInputShareable = true;
        BitmapFactory.decodeFile(path, o);
        // The target is the larger dp dimension, compared directly against the image's pixel
        // dimensions.
        int REQUIRED_SIZE = (int) dpWidth;
        if (dpHeight > dpWidth) {
            REQUIRED_SIZE = (int) dpHeight;
        }
        int scale = 1;
        // The smaller of the two ratios is kept, so the sampled image stays at or above the target
        // size on one side. Example: a 1080x1920 image with target 731 gives round(1.78)=2 for
        // height and round(1.48)=1 for width, so inSampleSize is 1 and the image is decoded at
        // full size.
        if (o.outHeight > REQUIRED_SIZE || o.outWidth > REQUIRED_SIZE) {
            scale = Math.round((float) o.outHeight / (float) REQUIRED_SIZE);
            int scale2 = Math.round((float) o.outWidth / (float) REQUIRED_SIZE);
            if (scale2 < scale)
                scale = scale2;
        }
        o.inJustDecodeBounds = false;
        o.inSampleSize = scale;
        Bitmap bm = BitmapFactory.decodeFile(path, o);
        // decodeFile returns null on failure, and the copy is made only when a bitmap was decoded.
        if (bm != null) {
            bm = bm.copy(Bitmap.Config.RGB_565, false);
        }

        return bm;
    }

    /**
     * Crops a bitmap to the screen's aspect ratio at its full height, starting at the saved
     * horizontal offset. It returns null if a NullPointerException occurs (for example when b is
     * null), the input bitmap itself if createBitmap rejects the window, and otherwise the new
     * cropped bitmap.
     */
    private Bitmap cropBitmap1(Bitmap b) {
        int width;
        int height;

        int x, y;

        Bitmap cb = null;

        try {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            int deviceHeight = dm.heightPixels;
            int deviceWidth = dm.widthPixels;

            height = b.getHeight();
            // Integer math truncates the width. Example: a 2000x1000 bitmap on a 1080x1920 screen
            // gives width 1080*1000/1920 = 562.
            width = (deviceWidth * height) / deviceHeight;

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                    getApplicationContext());
            // Horizontal start of the crop in bitmap pixels, read from preferences on every call.
            x = prefs.getInt("backgnd_offset", 0);



            int horizontalMax = b.getWidth();
            // shift the crop window left until it fits, else take the full width
            while (x + width > horizontalMax) {
                // The window moves one pixel per iteration. Example: with offset 1600, width 562
                // and bitmap width 2000, x ends at 1438. If the window is wider than the bitmap, x
                // drops below 0 and the full width is used from 0.
                x--;
                if (x < 0) {
                    x = 0;
                    width = horizontalMax;
                    break;
                }
            }

            // The crop always starts at the top, because the window uses the bitmap's whole
            // height.
            y = 0;

            try {
                cb = Bitmap.createBitmap(b, x, y, width, height);
            } catch (IllegalArgumentException nex) {
                // keep the uncropped bitmap
            }

        } catch (NullPointerException nex) {
            return null;
        }

        if (cb != null) {
            return cb;
        } else {
            return b;
        }

    }

    /**
     * The order matters: the dp size must be known before the view is built, because its
     * constructor calls decodeFile, and the handler must exist before updateUI calls its sleep
     * method.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Only creates the wake lock; the flag asks to keep the screen bright while the lock is
        // held.
        wakeLock =  pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                "myapp:DoNotDimScreen");

        metrics = new DisplayMetrics();

        // dp = px / density; for example, 1080 px at density 2.625 is about 411 dp.
        final float scale = this.getResources().getDisplayMetrics().density;
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        dpHeight = (metrics.heightPixels / scale);
        dpWidth = (metrics.widthPixels / scale);

        // The constructor loads and sets the background image synchronously, so large images cost
        // time here.
        mCustomDrawableView = new CustomDrawableView(this);
        setContentView(mCustomDrawableView);

        mRedrawHandler = new RefreshHandler();


        // Starts the 150 ms refresh loop; onResume calls updateUI again, but sleep removes any
        // pending message first, so only one loop runs.
        updateUI();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i(TAG, "onDestroy()");

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Stores the fix and refreshes everything derived from it; a null location changes nothing.
     */
    @Override
    public  void onLocationChanged(Location location) {
        mCurrentLocation = location;
        if (mCurrentLocation != null) {
            GLT = (float) (mCurrentLocation.getLatitude());
            GBT = (float) (mCurrentLocation.getLongitude());



            // GeomagneticField takes the time in milliseconds since the epoch, which is what
            // currentTimeMillis returns.
            long aktualis = System.currentTimeMillis();
            gmf = new GeomagneticField((float)GLT,
                    (float)GBT,
                    (float)mCurrentLocation.getAltitude(),
                    aktualis);

            // Redraws at once so the new position text and Qibla angle show without waiting for
            // the next tick.
            mCustomDrawableView.invalidate();

        }

    }

    @Override
    public void onResume() {
        super.onResume();


        // pause_sync must be cleared before updateUI is called, or updateUI returns without
        // restarting the loop.
        pause_sync = false;
        try {

            updateUI();
        } catch (NullPointerException nex) {
            // If the handler is null, updateUI throws here; the handler is rebuilt and the call
            // retried.
            mRedrawHandler = new RefreshHandler();
            updateUI();
        }


    }

    @Override
    public void onPause() {
        super.onPause();

        // The loop stops at the next tick, because updateUI then returns without scheduling
        // another message.
        pause_sync = true;

    }

    /**
     * Schedules the next tick, then invalidates. Each call replaces any pending tick, so at most
     * one is queued, which gives about 6.7 redraws per second.
     */
    public  void updateUI() {

        if (pause_sync == true) {
            return;
        }

        mRedrawHandler.sleep(150);
        mCustomDrawableView.invalidate();
    }

    @Override
    public  void onSensorChanged(SensorEvent event) {

        // Sensor handling is left to the superclass; the heading that is drawn comes from
        // GlobalData in onDraw.
        super.onSensorChanged(event);
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
        }


        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
        }

    }

    /**
     * Drives the redraw loop with messages whose what is 0; once the activity is finishing, a tick
     * no longer calls updateUI, so the loop ends.
     */
    class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                updateUI();
            }
        }

        /**
         * Does not block: it drops any queued tick and posts a new one delayed by delayMillis.
         */
        public void sleep(long delayMillis) {
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    };

    long LastSensorUpdate = 0L;

    /**
     * Full-screen view. Its constructor sets the background image, and onDraw draws the dial,
     * pointer and text over it.
     */
    public class CustomDrawableView extends View {
        private final int[] verticesColors =  new int[]
                { Color.LTGRAY, Color.LTGRAY, Color.LTGRAY,
                        Color.BLACK, Color.BLACK, Color.BLACK };
        /**
         * Shared by the boxes and the text. Because its style is STROKE, the text is drawn as
         * outlines, with a black shadow 2 px below.
         */
        Paint paint = new Paint();

        public CustomDrawableView(Context context) {
            super(context);

            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setAntiAlias(true);
            paint.setShadowLayer(10, 0, 2, 0xFF000000);

            ContextWrapper cw = new ContextWrapper(CompassActivity.this);
            // The directory is read once, when the view is built.
            directory = BravivexApplication.get_external_path();
            File dt = directory;
            boolean extst = dt.exists() && dt.exists();
            if (extst) {
                directory = dt;
            }

            // Only portrait gets cropped, so the image keeps the tall screen's proportions;
            // landscape and undefined use the whole image.
            int orientation = getScreenOrientation();

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                    getApplicationContext());
            // Fallback order: the saved path, then def_back_wide.PNG in directory, then the
            // bundled raw resource.
            String bg_file = prefs.getString("backgnd_img", "");
            File fl = new File(bg_file);
            if (!fl.exists()) {
                fl = new File(directory, "def_back_wide.PNG");
            }
            Resources res = getResources();
            if (fl.exists()) {
                Bitmap bm = null;

                try {
                    // If decodeFile returns null, cropBitmap1 catches the NullPointerException and
                    // returns null, so bm stays null and no background is set.
                    bm = decodeFile(fl.getAbsolutePath());
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        Bitmap b2 = cropBitmap1(bm);
                        // cropBitmap1 can return its input, and recycling it then would destroy
                        // the bitmap about to be shown, so the input is recycled only when a new
                        // bitmap came back.
                        if (b2 != null && b2 != bm) {
                            bm.recycle();
                            bm = b2;
                        }
                    }
                } catch (OutOfMemoryError brmem) {
                    // Running out of memory while decoding or cropping leaves the view with no
                    // background image.
                    bm = null;
                }

                if (bm != null) {
                    try {
                        drbackgnd = new BitmapDrawable(res, bm);
                        setBackgroundDrawable(drbackgnd);
                    } catch (OutOfMemoryError e) {
                        e = null;
                    }
                }
            } else {
                try {
                    // The resource is decoded without sampling, unlike the file path above.
                    Bitmap bm = BitmapFactory.decodeResource(res, R.raw.eid_mubarak);
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        Bitmap b2 = cropBitmap1(bm);
                        if (b2 != null && b2 != bm) {
                            bm.recycle();
                            bm = b2;
                        }
                    }

                    drbackgnd = new BitmapDrawable(res, bm);
                    setBackgroundDrawable(drbackgnd);
                } catch (OutOfMemoryError e) {
                    e = null;
                }
            }
        }

        /**
         * Returns UNDEFINED for any configuration other than portrait or landscape.
         */
        public int getScreenOrientation()
        {
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                return Configuration.ORIENTATION_PORTRAIT;
            else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                return Configuration.ORIENTATION_LANDSCAPE;
            else
                return Configuration.ORIENTATION_UNDEFINED;
        }

        // Qibla bearing in degrees from the current latitude/longitude towards the Kaaba
        public double KiraSudutKeMekah() {
            // a is the constant minus GBT, converted to radians; c is the latitude in radians.
            double a = Math.toRadians(39.82474899291992 - GBT);
            double b = 0.37386697081390596;
            double c = Math.toRadians(GLT);

            // Math.atan2 uses the signs of both terms, so the bearing covers the full -180..180
            // degree range, and a zero denominator gives exactly +/-90 degrees.
            double Az = Math.atan2(Math.sin(a), (Math.cos(c)*Math.tan(b)) - (Math.sin(c)*Math.cos(a)));

            // Radians to degrees; the result stays in -180..180 and is not mapped to 0..360.
            Az = (180.0 * Az)/Math.PI;

            return Az;

        }

        @Override
        public void onDraw(Canvas canvas) {
            // If another draw is still running, this frame is skipped entirely rather than queued.
            if(!drawing.compareAndSet(false, true)) return;

            // Widens the match window in the cardinal-angle checks below.
            double step = 0.25;

            Resources res = getResources();

            brface   = res.getDrawable(R.drawable.compassface);
            brmatch  = res.getDrawable(R.drawable.compasssidearrowmatch);
            sideArrow = res.getDrawable(R.drawable.compasssidearrow);
            compasbr = res.getDrawable(R.drawable.compasbackgnd);
            compasbrpointer = res.getDrawable(R.drawable.compaspointer);

            // Offscreen bitmap the size of the dial face; every layer is centered on it, and the
            // result is scaled to the screen afterwards.
            Bitmap brfacemap = Bitmap.createBitmap(brface.getIntrinsicWidth(),
                    brface.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);

            int centerx = brfacemap.getWidth()/2;
            int centery = brfacemap.getHeight()/2;

            centerx = brfacemap.getWidth()/2;
            centery = brfacemap.getHeight()/2;

            float a = GlobalData.getBearing();

            if (lastadegree == 0L) {
                lastadegree = a;

            }

            // move the displayed heading towards the bearing, faster for larger differences
            double ltadegree = lastadegree;
            double delta_deg = (ltadegree - a);
            // Wraps the difference into -180..180 so the dial turns the short way. Example:
            // lastadegree 350 and bearing 10 give 340, which wraps to -20.
            delta_deg = ((delta_deg % 360.0) + 540.0) % 360.0 - 180.0;
            double step1 = 1.0;

            // Each frame moves at most 1 degree, or 2 beyond 15 degrees of difference, or 4 beyond
            // 30 degrees.
            if (delta_deg < -30.0) {
                step1 = 4.0;
            } else if (delta_deg < -15.0) {
                step1 = 2.0;
            }

            if (delta_deg > 30.0) {
                step1 = 4.0;
            } else if (delta_deg > 15.0) {
                step1 = 2.0;
            }


            // The 0.0001 band stops the turning. When the difference is within one step,
            // subtracting delta lands exactly on the bearing. Example: delta -20 with step 2 moves
            // 350 to 352.
            if (delta_deg < -0.0001) {
                if (delta_deg < -step1) {
                    lastadegree += step1;
                } else {
                    lastadegree -= delta_deg;
                }
            } else {
                if (delta_deg > 0.0001) {
                    if (delta_deg > step1) {
                        lastadegree -= step1;
                    } else {
                        lastadegree -= delta_deg;
                    }
                }
            }
            // Puts the heading back into [0, 360); for example, -2 becomes 358 and 361 becomes 1.
            lastadegree = ((lastadegree % 360.0) + 360.0) % 360.0;



            // Each layer is wrapped in save and restore, so a rotation applies only to that layer
            // and never builds up.
            Canvas canvas1 = new Canvas(brfacemap);
            canvas1.save();

            // The compass background layer is drawn without rotation.
            int bb = compasbr.getIntrinsicWidth();
            int bb1 = compasbr.getIntrinsicHeight();

            compasbr.setBounds(centerx - bb/2, centery - bb1/2, centerx + bb/2, centery + bb1/2);
            compasbr.draw(canvas1);

            canvas1.restore();
            canvas1.save();

            int bb2 = brface.getIntrinsicWidth();
            int bb3 = brface.getIntrinsicHeight();

            float deg = (float) lastadegree;
            // Only the face turns with the heading; the background and side arrows stay fixed.
            canvas1.rotate(deg, centerx, centery);
            brface.setBounds(centerx - bb2/2, centery - bb3/2, centerx + bb2/2, centery + bb3/2);
            brface.draw(canvas1);

            canvas1.restore();
            canvas1.save();

            // The side arrow is drawn four times, at 0, 90, 180 and 270 degrees.
            int bb4 = sideArrow.getIntrinsicWidth();
            int bb5 = sideArrow.getIntrinsicHeight();

            sideArrow.setBounds(centerx - bb4/2, centery - bb5/2, centerx + bb4/2, centery + bb5/2);
            sideArrow.draw(canvas1);
            canvas1.restore();
            canvas1.save();

            canvas1.rotate(90.0f, centerx, centery);

            int bb6 = sideArrow.getIntrinsicWidth();
            int bb7 = sideArrow.getIntrinsicHeight();

            sideArrow.setBounds(centerx - bb6/2, centery - bb7/2, centerx + bb6/2, centery + bb7/2);
            sideArrow.draw(canvas1);

            canvas1.restore();
            canvas1.save();

            canvas1.rotate(180.0f, centerx, centery);

            int bb8 = sideArrow.getIntrinsicWidth();
            int bb9 = sideArrow.getIntrinsicHeight();

            sideArrow.setBounds(centerx - bb8/2, centery - bb9/2, centerx + bb8/2, centery + bb9/2);
            sideArrow.draw(canvas1);
            canvas1.restore();
            canvas1.save();

            canvas1.rotate(270.0f, centerx, centery);

            int bb10 = sideArrow.getIntrinsicWidth();
            int bb11 = sideArrow.getIntrinsicHeight();

            sideArrow.setBounds(centerx - bb10/2, centery - bb11/2, centerx + bb10/2, centery + bb11/2);
            sideArrow.draw(canvas1);

            canvas1.restore();

            // The computed Qibla angle plus the inherited qiblat_offset.
            float qb = (float) ((float) KiraSudutKeMekah() + qiblat_offset);

            // This is the pointer angle on screen. The displayed heading is added because the dial
            // itself is rotated by that heading. Both span a full turn, so the sum is wrapped
            // into -180..180.
            double qibl = (((double) lastadegree + qb) % 360.0 + 540.0) % 360.0 - 180.0;

            // The match marker lights when the pointer is within 0.75 degrees (0.5 plus step) of
            // one of the cardinal angles.
            if ((qibl <= (double) (step + 0.50)) && (qibl >= (double) (0.0 - (0.50 + step)))) {

                canvas1.save();



                int bb12 = brmatch.getIntrinsicWidth();
                int bb13 = brmatch.getIntrinsicHeight();

                brmatch.setBounds(centerx - bb12/2, centery - bb13/2, centerx + bb12/2, centery + bb13/2);
                brmatch.draw(canvas1);
                canvas1.restore();
            }


            if ((qibl <= (90.0 + (0.50 + step))) && (qibl >= (90.0 - (0.50 + step)))) {

                canvas1.save();
                canvas1.rotate(90.0f, centerx, centery);

                int bb12 = brmatch.getIntrinsicWidth();
                int bb13 = brmatch.getIntrinsicHeight();

                brmatch.setBounds(centerx - bb12/2, centery - bb13/2, centerx + bb12/2, centery + bb13/2);
                brmatch.draw(canvas1);
                canvas1.restore();
            }

            if ((qibl <= (180.0 + (0.50 + step))) && (qibl >= (180.0 - (0.50 + step)))) {

                canvas1.save();
                canvas1.rotate(180, centerx, centery);

                int bb12 = brmatch.getIntrinsicWidth();
                int bb13 = brmatch.getIntrinsicHeight();

                brmatch.setBounds(centerx - bb12/2, centery - bb13/2, centerx + bb12/2, centery + bb13/2);
                brmatch.draw(canvas1);
                canvas1.restore();
            }


            if ((qibl <= (-180.00 + (0.50 + step))) && (qibl >= (-180.00 - (0.50 + step)))) {

                canvas1.save();
                canvas1.rotate(-180, centerx, centery);

                int bb12 = brmatch.getIntrinsicWidth();
                int bb13 = brmatch.getIntrinsicHeight();

                brmatch.setBounds(centerx - bb12/2, centery - bb13/2, centerx + bb12/2, centery + bb13/2);
                brmatch.draw(canvas1);
                canvas1.restore();
            }


            if ((qibl <= (-90.00 + (0.50 + step))) && (qibl >= (-90.00 - (0.50 + step)))) {

                canvas1.save();
                canvas1.rotate(-90, centerx, centery);

                int bb12 = brmatch.getIntrinsicWidth();
                int bb13 = brmatch.getIntrinsicHeight();

                brmatch.setBounds(centerx - bb12/2, centery - bb13/2, centerx + bb12/2, centery + bb13/2);
                brmatch.draw(canvas1);
                canvas1.restore();
            }

            if ((qibl <= (270.00 + (0.50 + step))) && (qibl >= (270.00 - (0.50 + step)))) {

                canvas1.save();
                canvas1.rotate(270.0f, centerx, centery);

                int bb12 = brmatch.getIntrinsicWidth();
                int bb13 = brmatch.getIntrinsicHeight();

                brmatch.setBounds(centerx - bb12/2, centery - bb13/2, centerx + bb12/2, centery + bb13/2);
                brmatch.draw(canvas1);
                canvas1.restore();
            }

            canvas1.save();
            // The pointer is drawn last among the dial layers, so it sits on top of the face and
            // any match markers.
            canvas1.rotate((float)qibl, centerx, centery);

            int bb14 = compasbrpointer.getIntrinsicWidth();
            int bb15 = compasbrpointer.getIntrinsicHeight();

            compasbrpointer.setBounds(centerx - bb14/2, centery - bb15/2, centerx + bb14/2, centery + bb15/2);
            compasbrpointer.draw(canvas1);
            canvas1.restore();

            float scaleWidth = 0.75f;
            float scaleHeight = 0.75f;

            Point pointBoussol1 = new Point();
            Point pointBoussol2 = new Point();
            Point pointBoussol3 = new Point();

            Paint RectPaint  = new Paint();

            RectPaint.setColor(Color.rgb(0x20, 0x20, 0x20));
            RectPaint.setStyle(Paint.Style.FILL);

            Rect rectBoussole = new Rect();
            rectBoussole.top    = 0;
            rectBoussole.left   = 0;
            rectBoussole.right  = brfacemap.getWidth();
            rectBoussole.bottom = brfacemap.getHeight();

            float halfw = 0;
            float halfh = 0;

            float halfhalfsize = 0;


            // Shorter screen side in pixels; the dial is scaled to this minus 25 px. Example:
            // 1080x1920 gives a 1055 px dial.
            int dim1 = metrics.heightPixels;
            if (metrics.heightPixels < metrics.widthPixels) {
                dim1 = metrics.heightPixels;
            } else {
                dim1 = metrics.widthPixels;
            }


            float fClipRatio  = 1;
            float newIconSize = (dim1 - (float) 25.00)*fClipRatio;

            // Each axis is scaled separately to the same target, so a face that is not square is
            // stretched into a square.
            float xScale = (float) newIconSize/rectBoussole.right;
            float yScale = (float) newIconSize/rectBoussole.bottom;


            scaleWidth = xScale;
            scaleHeight = yScale;

            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);

            // The scaled copy is made with filtering; the unscaled bitmap is recycled at once to
            // free memory.
            Bitmap resizedBitmap = Bitmap.createBitmap(brfacemap, 0, 0, rectBoussole.right, rectBoussole.bottom, matrix, true);
            brfacemap.recycle();


            halfhalfsize = newIconSize/2;



            // The dial is centered on the display size from metrics, not on the view's own size.
            halfw = metrics.widthPixels/2;
            halfh = metrics.heightPixels/2;

            canvas.drawBitmap(resizedBitmap, halfw - halfhalfsize, halfh- halfhalfsize, RectPaint);






            // The degree/minute split is done on the absolute value and the sign is prefixed. For
            // example, -12.5 is shown as "-12° 30'".
            double k1 = Math.floor(Math.abs(GLT));
            double k2 = Math.abs(GLT) - k1;
            double k3 = Math.floor(k2*60.00);
            double k4 = k2*60.00 - k3;
            double k6 = Math.floor(k4*60.00);

            String s1 = "Latitude: " + (GLT < 0 ? "-" : "") + String.valueOf((int)k1) + "° ";
            String s2 = String.valueOf((int)k3) + "'";
            s1 = s1 + s2;

            double k7 = Math.floor(Math.abs(GBT));
            double k8 = Math.abs(GBT) - k7;
            double k9 = Math.floor(k8*60.00);
            double k10 = k8*60.00 - k9;
            double k12 = Math.floor(k10*60.00);

            String s4 = "Longitude: " + (GBT < 0 ? "-" : "") + String.valueOf((int) k7) + "° ";
            String s5 = String.valueOf((int) k9) + "'";

            s4 = s4 + s5;


            Rect textrect =  new Rect();

            // Text size in pixels, not scaled by density.
            int texth = 46;
            paint.setTextSize(texth);

            paint.getTextBounds(s1, 0, s1.length(), textrect);


            // Used as the right edge of a box that starts at x=15, so the box is 15 px wider than
            // the text on the right.
            int halftxtwidth = textrect.width()+30;


            // The first box starts 15 px below the bottom of the dial.
            float baseheight = metrics.heightPixels/2 + halfhalfsize + 15 ;



            RectF r = new RectF(15, baseheight, halftxtwidth, baseheight + 10 + textrect.height());
            canvas.drawRoundRect(r, 6, 6, paint);

            canvas.drawText(s1, 20, baseheight + 5 + textrect.height(), paint);
            // The next box starts 15 px below the bottom of this one.
            baseheight = baseheight + 10 + textrect.height() + 15;

            paint.getTextBounds(s4, 0, s4.length(),textrect);
            r = new RectF(15, baseheight, textrect.width()+30, baseheight + 10 + textrect.height());
            canvas.drawRoundRect(r, 6, 6, paint);


            canvas.drawText(s4, 20, baseheight - 5 + textrect.height(), paint);


            // 360 is added before the split, so a negative qb such as -60.5 gives 299.5, which is
            // shown as 299° 30'.
            double k21 = qb + 360.0F;
            double k22 = Math.floor(k21);
            double k23 = k21 - k22;
            double k24 = Math.floor(k23*60.00);
            double k25 = k23*60.00 - k24;
            double k27 = Math.floor(k25*60.00);

            String s42 = "Qibla: " + String.valueOf((int)k22) + "° ";
            String s52 = String.valueOf((int)k24) + "'";

            s42 = s42 + s52;



            // lastadegree is already in [0, 360), so this split needs no sign handling.
            double k28 = Math.floor(lastadegree);
            double k29 = (double)lastadegree - k28;
            double k30 = k29*60.00;
            double k31 = Math.floor(k29*60.00);
            double k32 = k30 - k31;
            double k34 = Math.floor(k32*60.00);

            String s43 =  ", Heading: " +  String.valueOf((int)k28) + "° ";
            String s53 = String.valueOf((int)k31) + "'";
            s43 = s43 + s53 ;

            s42 = s42 + s43;

            paint.getTextBounds(s42, 0, s42.length(), textrect);


            int halftxtwidth1 = textrect.width()+30;

            // The Qibla and heading box sits at the top of the screen.
            baseheight = 5;

            r = new RectF(15, baseheight, halftxtwidth1, baseheight + 10 + textrect.height());


            canvas.drawRoundRect(r, 6, 6, paint);


            canvas.drawText(s42, 20, baseheight - 5 + textrect.height(), paint);

            // The scaled bitmap is already drawn, so it is recycled here, and the guard is
            // released so the next frame can draw.
            resizedBitmap.recycle();

            drawing.set(false);
        }
    }



}
