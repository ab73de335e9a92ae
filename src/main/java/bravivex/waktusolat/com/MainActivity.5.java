package bravivex.waktusolat.com;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.BravivexApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements  NavigationView.OnNavigationItemSelectedListener {

  String mCurrentPhotoPath;
  private DatabaseHandler mOpenHelper;
  private String userid;
  private boolean brated = false;
  private boolean login_ok;
  private View active_ll;
  private View lview;
  static SharedPreferences settings;
  static SharedPreferences.Editor editor;

  protected Handler mUpdateHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message message) {
      activity_handleMessage(message);
    }
  };

  private void continueGetLocation() {
    long wait_notify;
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    long nm = System.currentTimeMillis();
    // WaitNotification2 holds an absolute deadline in epoch milliseconds; a missing key defaults
    // to now, which gives zero seconds of wait and lets the request through.
    wait_notify = (Long.parseLong(sharedPref.getString("WaitNotification2", String.valueOf(nm))) - nm) / 1000;
    if (wait_notify > 0) {
      // A stored deadline more than 30 seconds ahead, for example after the clock was set back, is
      // clamped and rewritten so the wait never shows more than 30 seconds.
      if (wait_notify > 30){
        wait_notify = 30;
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("WaitNotification2",String.valueOf(nm+(wait_notify*1000)));
        editor.apply();
      }
      // This path returns before anything else runs, so no location request is made while the
      // deadline is still in the future.
      myCafeFront.showMsg("Please wait " + String.valueOf(wait_notify) + " seconds");
      return;
    }
    {
      // The next deadline is stored before the request starts, so a second tap within 30 seconds
      // is turned away even if this request is still running.
      SharedPreferences.Editor editor = sharedPref.edit();
      editor.putString("WaitNotification2", String.valueOf(nm + 30000));
      editor.apply();
    }

    Log.d("mainActivity", "startTracking");
    if (getApplicationContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
    {
      FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());
      Task<Location> task = mFusedLocationClient.getLastLocation();
      task.addOnCompleteListener(new OnCompleteListener<Location>() {
        @Override
        public void onComplete(@NonNull Task<Location> task) {
          Calendar calendar = Calendar.getInstance();
          AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
          calendar.setTimeInMillis(System.currentTimeMillis());
          calendar.add(Calendar.SECOND, 5);
          Intent intent = new Intent(getApplicationContext(), LocationReceiver.class);
          PendingIntent pendingIntent;
          // Request code 2001 with FLAG_UPDATE_CURRENT matches any alarm already scheduled for
          // LocationReceiver under the same code, so the cancel below removes it before a new one
          // is created.
          pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 2001, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
          am.cancel(pendingIntent);

          Intent in;
          in = new Intent(getApplicationContext(), LocationReceiver.class);

          // getLastLocation may complete with a null result when there is no cached fix; then the
          // intent carries no lat or lng extras and only the force flags are set.
          Location mCurrentLocation = task.getResult();
          if (mCurrentLocation != null) {
            Log.d("mainActivity", "l:" + mCurrentLocation.getLatitude() + " g:" + mCurrentLocation.getLongitude());

          {
            // The stored LAT and LONG are decimal strings from String.valueOf, so readers must
            // parse them back as double.
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("LAT", String.valueOf(mCurrentLocation.getLatitude()));
            editor.putString("LONG", String.valueOf(mCurrentLocation.getLongitude()));
            editor.apply();
            in.putExtra("lat", mCurrentLocation.getLatitude());
            in.putExtra("lng", mCurrentLocation.getLongitude());
          }

          }
          in.putExtra("force_update", true);
          in.putExtra("force_config", true);
          // ActifLocation is started whether or not a fix came back; force_update and force_config
          // are always set.
          new ActifLocation(MainActivity.this, in, false, "continueLocation");
        }
      });
    }
    // This block does not wait for the location task, so the wait message and the nearby load run
    // right away, before the callback.
    if (myCafeFront != null){
      myCafeFront.showMsg("Please wait ...");

      if (!myCafeFront.nearby_load) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        myCafeFront.first_time = sharedPref.getInt("FIRST_TIME", 0);
        // The nearby list is loaded here only while FIRST_TIME is still 0, and nearby_load is set
        // first so the load is not started twice.
        if (myCafeFront.first_time == 0) {
          myCafeFront.nearby_load = true;
          // do_svr_action returns false when it cannot take the request, which is shown to the
          // user as busy.
          if (!myCafeFront.do_svr_action(1 + 30, null, null, true)) {
            showMsg("process busy!");
          }
        }
      }
    }
  }
  public  void installDatabaseFromAssets(Context context) {
    InputStream myInput = null;
    OutputStream myOutput = null;
    try {
      // The copy targets the app's own databases directory; if the file is already there it is
      // kept, so a newer quran.db in assets never replaces an installed copy.
      String outFileName = "/data/data/" + context.getPackageName() + "/databases/actif_quran";
      File f = new File(outFileName);
      if(f.exists()) {
        return;
      }
      myInput = context.getAssets().open("quran.db");
      if (myInput != null) {
        myOutput = new FileOutputStream(f);
        byte[] buffer = new byte[1024];
        int length;
        // A failed copy is swallowed, and a partly written file stays in place, so later calls
        // will skip the copy because the file exists.
        while ((length = myInput.read(buffer)) > 0) {
          myOutput.write(buffer, 0, length);
        }
      }
    } catch (Exception e){
    }
    finally {
      try {
        if (myOutput != null) {
          myOutput.close();
          myOutput = null;
        }
        if (myInput != null) {
          myInput.close();
          myInput = null;
        }
      }
      catch (Exception e){}
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      case 1:
        break;
      // Code 2 is the location request; after it is granted, tracking and image generation start,
      // then camera access is asked for under code 4.
      case 2:
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          startLocationUpdates();
          (new Thread(new GenOldSolatImageTask(mUpdateHandler))).start();

          if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 4);
            return;
          }

          Log.i("mainActivity", "ACCESS_FINE_LOCATION GRANTED");
        }
        return;
      case 3:
        break;
      // Code 4 is the camera request; location continues whether or not the camera is granted.
      case 4:
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED){
          continueGetLocation();
          (new Thread(new GenOldSolatImageTask(mUpdateHandler))).start();
        }
        else {
          continueGetLocation();
          (new Thread(new GenOldSolatImageTask(mUpdateHandler))).start();
        }
        return;
    }
  }

  protected void hideSoftKeyboard(EditText e) {
    // Input type 0 turns text input off for this field, so the keyboard does not come back when it
    // gains focus again.
    e.setInputType(0);
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(e.getWindowToken(), 0);
  }

  public static String getUniqueID(Context context) {
    final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    final String androidId;

    // The empty-string prefix turns a null ANDROID_ID into the text "null", so hashCode never gets
    // a null.
    androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
            android.provider.Settings.Secure.ANDROID_ID);

    // The ID depends only on ANDROID_ID; the low 64 bits are fixed for every device, so two
    // devices differ only in the 32-bit hash of their ANDROID_ID.
    UUID deviceUuid = new UUID(androidId.hashCode(), ((long) "00000".hashCode() << 32) | "XXXXX".hashCode());
    String deviceId = deviceUuid.toString();
    return deviceId;
  }
  public static void doRestart(Context c) {
    try {
      //check if the context is given
      if (c != null) {
        //fetch the packagemanager so we can get the default launch activity
        PackageManager pm = c.getPackageManager();
        if (pm != null) {
          //check if we got the default launch activity
          //(if not activity is null)
          Intent mStartActivity = pm.getLaunchIntentForPackage(
                  c.getPackageName());
          if (mStartActivity != null) {
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            //create a pending intent so the application is restarted after System.exit(0) was called.
            // We use an AlarmManager to call this intent in 100ms
            int mPendingIntentId = 223344;
            PendingIntent mPendingIntent = PendingIntent
                    .getActivity(c, mPendingIntentId, mStartActivity,
                            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager mgr = (AlarmManager) c
                    .getSystemService(Context.ALARM_SERVICE);
            // The relaunch alarm is set 100 ms ahead and System.exit follows at once; the alarm
            // must be in place before the process dies.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
                    mPendingIntent);
            //kill the application
            System.exit(0);
          } else {
            Log.e("mainActivity", "Was not able to restart application, mStartActivity null");
          }
        } else {
          Log.e("mainActivity", "Was not able to restart application, PM null");
        }
      } else {
        Log.e("mainActivity", "Was not able to restart application, Context null");
      }
    } catch (Exception ex) {
      Log.e("mainActivity", "Was not able to restart application");
    }
  }


  public void checkPermission(){
    boolean bRequestOverlays = true;
    int bLocGranted = (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)?1:0;
    // The overlay prompt is only shown once location is granted and overlays are not already
    // allowed.
    if (Settings.canDrawOverlays(this) || bLocGranted == 0) {
      bRequestOverlays = false;
    }

    if (bRequestOverlays) {
      // The prompt is shown after 2.5 seconds, so it does not cover the location permission dialog
      // that has just closed.
      CountDownTimer  count_down = new CountDownTimer(2500, 1000) { // adjust the milli seconds 1000 = 1second
        @Override
        public void onTick(long millisUntilFinished) {
          Log.d("mainActivity", "interval1");
        }

        @Override
        public void onFinish() {
          accessDrawOverlays();
        }
      };
      count_down.start();
      // The state is set to "2" on both branches; only a RESULT_OK from the overlay screen (code
      // 5469) sets it to "1".
      mOpenHelper.save_meta_data("appoverlay", "requested", "2");
    }
    else {
      mOpenHelper.save_meta_data("appoverlay", "requested", "2");
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 1:
        if (resultCode == Activity.RESULT_OK) {
          Uri selectedImage = data.getData();
          handleImage(selectedImage);
        }
        break;
      case 2:
        if (resultCode == Activity.RESULT_OK) {
          // mCurrentPhotoPath must already be set from the camera request; a null path makes new
          // File throw.
          File f = new File(mCurrentPhotoPath);
          handleImage(Uri.fromFile(f));
        }
        break;
      case 3:
        if (resultCode == Activity.RESULT_OK){
          boolean isGpsProviderEnabled = false;
          boolean isNetworkProviderEnabled = false;
          LocationManager lm = (LocationManager) this.getSystemService(this.LOCATION_SERVICE);
          try {isGpsProviderEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);} catch(Exception e){};
          try {isNetworkProviderEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);} catch(Exception e) {};

          // Both providers are checked, and the settings screen is offered again under code 3
          // until at least one is on.
          if (!isGpsProviderEnabled && !isNetworkProviderEnabled) {
            //location is not available GPS or NETWORK
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.gps_network_not_enabled));
            builder.setPositiveButton(getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(myIntent, 3);
              }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface paramDialogInterface, int paramInt) {
              }
            });
            builder.show();
          }
          else
            getLocationUpdate();
        }
        break;
      case 5:
        if (resultCode == Activity.RESULT_OK) {
          try {
            File externalPath = BravivexApplication.get_external_path();
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            Log.d("packagename", externalPath.getAbsolutePath());
            File f = new File(externalPath,"backgnd_img_1.png");
            File source = new File(externalPath,"event_backgnd_crop.png");

            try {
              copy(source, f);
              SharedPreferences.Editor editor = sharedPref.edit();
              editor.putString("backgnd_img_1", "backgnd_img_1.png");
              editor.apply();
            } catch (IOException e) {
            }

            // The background texture is added under the renderer's mutex, because the list is read
            // while drawing.
            myCafeFront.mRenderer._mutex.lock();
            BitmapTexture bitmapTexture = new BitmapTexture(null, "");
            bitmapTexture.y = 0;
            bitmapTexture.x = 0;
            bitmapTexture.w = 1.0f;
            bitmapTexture.h = 1.0f;
            bitmapTexture.mode = 5;
            bitmapTexture.z_order = -2;
            bitmapTexture.visible = true;
            // The texture refers to the copied file by name, so if the copy failed it points to a
            // file that was not written.
            bitmapTexture.filename = "backgnd_img_1.png";
            bitmapTexture.ServiceID = "backgnd_img_1";
            bitmapTexture.touch_filtered = false;
            bitmapTexture.resource_file = false;
            myCafeFront.mRenderer.bitmap_list.add(bitmapTexture);
            myCafeFront.mRenderer._mutex.unlock();
          }
          catch (Exception e) {
            e.printStackTrace();
          }
        }
        break;
      case 200:
      { if (resultCode == Activity.RESULT_OK) {
        if (data != null) {
          double lat = data.getDoubleExtra("lat", 0.0);
          double lng = data.getDoubleExtra("lng", 0.0);

          // A latitude of exactly 0.0 is taken as no result, because that is the default when the
          // extra is missing.
          if (lat != 0.0) {
            mLocation = new Location("A");
            mLocation.setLatitude(lat);
            mLocation.setLongitude(lng);
            Message message = new Message();
            // Message 1800 tells activity_handleMessage that mLocation has just been set.
            message.what = 1800;
            mUpdateHandler.sendMessage(message);

          }
        }
      }
      }
      break;
      case 700:
        if (resultCode == Activity.RESULT_OK) {
          if (data != null) {
            double lat = data.getDoubleExtra("lat", 0.0);
            double lng = data.getDoubleExtra("lng", 0.0);
          }
        }
        break;
      case 160:
        try {
          if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
              String menuid = data.getStringExtra("menuid");
              // The row view must keep a JSONObject in its tag; the returned id is written there
              // before the view is refreshed.
              JSONObject jobj = (JSONObject) lview.getTag();
              jobj.put("menuid", menuid);
              myCafeFront.update_menu(lview);
            }
          }
        }
        catch (JSONException err) {
        }
        break;
      case 150:
        try {
          if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
              String venueid = data.getStringExtra("venueid");
              JSONObject jobj = (JSONObject) active_ll.getTag();
              jobj.put("venueid", venueid);
              myCafeFront.update_by_venue(active_ll);
            }
          }
        }
        catch (JSONException err) {
        }
        break;
      case 161:
        try {
          if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
              String eventid = data.getStringExtra("eventid");
              JSONObject jobj = (JSONObject) lview.getTag();
              jobj.put("eventid", eventid);
              myCafeFront.update_event(lview);
            }
          }
        }
        catch (JSONException err) {
        }
        break;

      case 1080:
        if (resultCode == Activity.RESULT_OK) {
          settings = PreferenceManager.getDefaultSharedPreferences(this);
          userid = mOpenHelper.get_meta_data("profile", "user_id");
          Log.d("DB", "get result:"+userid);

          login_ok = settings.getBoolean("LOGIN_OK", false);
          myCafeFront.login_ok = true;
          myCafeFront.userid = userid;
          if (myCafeFront.remove_ads != null)
            ((Button)myCafeFront.remove_ads.findViewById(R.id.remove_ads)).setText("REMOVE ADS");

          myCafeFront.LoginMode();
          load_profile();
        }
        break;

      case 1200:
        Log.d("result", "ok");
        if (resultCode == Activity.RESULT_OK) {
          Log.d("result", "ok2");
          // This short timer posts message 307 about 200 ms later, after the result callback has
          // returned.
          CountDownTimer count_down = new CountDownTimer(200, 1000) { // adjust the milli seconds 1000 = 1second
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
              Message message = new Message();
              message.what = 307;
              mUpdateHandler.sendMessage(message);
            }
          };

          count_down.start();
        }
        break;
      case 2001:
        if (resultCode == Activity.RESULT_OK) {
          try {
            String json = data.getStringExtra("json");
            if (json != null) {
              JSONObject retobj = new JSONObject(json);
              retobj.put("member_status", 2); //creator
              retobj.put("user_id", userid);
              View ll = myCafeFront.add_nearby(retobj);
              if (ll != null) {
                // The new row is three view widths wide and one high, and goes at the front of the
                // list.
                ll.setLayoutParams(new ViewGroup.LayoutParams(myCafeFront.viewWidth * 3, myCafeFront.viewWidth));
                myCafeFront.hrl2.addView(ll, 0);
              }
            }
          } catch (JSONException err) {
          }
        }
        break;
      case 5002:
        if (resultCode == Activity.RESULT_OK) {
          int mode = data.getIntExtra("MODE", 0);
          // MODE 0 stores the rating and opens the store page; MODE 1 only stores the user id and
          // opens an email.
          if (mode == 0) {
            brated = true;
            // The static settings field is used here, so it must already be set before this result
            // arrives.
            editor = settings.edit();
            editor.putBoolean("RATED", brated);
            userid = data.getStringExtra("userid");
            editor.putString("userid", userid);
            editor.apply();

            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            try {
              browserIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
              startActivity(browserIntent);
            }
            catch (Exception err) {
            }
          }
          if (mode == 1) {
            editor = settings.edit();
            userid = data.getStringExtra("userid");
            editor.putString("userid", userid);

            editor.apply();

            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Needs Improvement!");
            emailIntent.setType("plain/text");
            try {
              startActivity(emailIntent);
            } catch (Exception e) {

            }
          }
        }
        break;
      case 6000:
        if (resultCode == Activity.RESULT_OK) {
          getLocationUpdate();
        }
        break;
      case 5000:
      case 5001:
        break;
      case 5469:
      {
          if (resultCode == Activity.RESULT_OK) {
            Log.d("mainActivity", "ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE");
            // Meta "1" marks that the overlay permission screen returned OK.
            mOpenHelper.save_meta_data("appoverlay", "requested", "1");
          }
      }
      break;

    }
  }

  public void copy(File source, File destination) throws IOException {
    try (InputStream in = new FileInputStream(source)) {
      try (OutputStream out = new FileOutputStream(destination)) {
        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
          out.write(buf, 0, len);
        }
      }
    }
  }


  @Override
  public void onPointerCaptureChanged(boolean hasCapture) {
    super.onPointerCaptureChanged(hasCapture);

  }

  public void setBadge(Context context, int count) {
    String launcherClassName = getLauncherClassName(context);
    if (launcherClassName == null) {
      return;
    }
    // The badge broadcast is limited to this app's own package, and the count is also stored under
    // BADGE.
    Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
    intent.putExtra("badge_count", count);
    intent.putExtra("badge_count_package_name", context.getPackageName());
    intent.putExtra("badge_count_class_name", launcherClassName);
    intent.setPackage(getPackageName());

    context.sendBroadcast(intent);
    settings = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = settings.edit();
    editor.putInt("BADGE", count);
    editor.apply();
  }
  public static String getLauncherClassName(Context context) {
    PackageManager pm = context.getPackageManager();
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);

    for (ResolveInfo resolveInfo : resolveInfos) {
      String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
      // The package name is matched without regard to case; the first launcher activity of this
      // package is used, and null means none was found.
      if (pkgName.equalsIgnoreCase(context.getPackageName())) {
        String className = resolveInfo.activityInfo.name;
        return className;
      }
    }
    return null;
  }

  private Location mLocation = null;
  private MyCafeFront myCafeFront = null;

  private void showMsg(String msg){
    Log.d("mainActivity" , msg);
    Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
    toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, toast.getXOffset() / 2, toast.getYOffset() / 2);
    toast.show();
  }

  public Bitmap getViewBitmap(View view)
  {
    view.clearFocus();
    view.setPressed(false);

    // The view's cache settings are saved here and restored below, so the view is left as it was
    // found.
    boolean willNotCache = view.willNotCacheDrawing();
    view.setWillNotCacheDrawing(false);

    // Reset the drawing cache background color to fully transparent
    // for the duration of this operation
    int color = view.getDrawingCacheBackgroundColor();
    view.setDrawingCacheBackgroundColor(0);

    // A view that had a background color already built its cache with that color, so the cache is
    // rebuilt with a transparent one.
    if (color != 0) {
      view.destroyDrawingCache();
    }

    view.buildDrawingCache();
    Bitmap cacheBitmap = view.getDrawingCache();
    if (cacheBitmap == null) {
      Log.e("quran", "failed getViewBitmap(" + view + ")", new RuntimeException());
      return null;
    }

    // A copy is taken because the drawing cache bitmap is destroyed below.
    Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

    // Restore the view
    view.destroyDrawingCache();
    view.setWillNotCacheDrawing(willNotCache);
    view.setDrawingCacheBackgroundColor(color);

    return bitmap;


  }

  public void copy(InputStream in, FileOutputStream out) throws IOException {
    try {
      // Transfer bytes from in to out
      byte[] buf = new byte[1024];
      int len;
      while ((len = in.read(buf)) > 0) {
        out.write(buf, 0, len);
      }
    }
    finally {
      // Both streams are closed even if the output close throws; the input is closed in the inner
      // finally.
      try {
        out.close();
      }
      finally {
        in.close();
      }
    }
  }

}
