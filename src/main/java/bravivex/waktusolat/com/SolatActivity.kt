/*
 * Runs the main prayer-time screen. It sets up the drawer and the bottom buttons, builds a
 * MyCafeFront view holder and gets a location fix. It also keeps the renderer's texture list, the
 * background image and the profile header in step with preferences and broadcasts. Almost all
 * asynchronous work returns to the UI thread through mUpdateHandler, and activityhandleMessage
 * dispatches its integer message codes; background tasks such as GenOldSolatImageTask and the
 * image loaders post their bitmaps there. Activity result launchers, the two broadcast receivers
 * and CloudSync's server commands are the other entry points, and they share state through default
 * SharedPreferences, the DatabaseHandler meta table and fields such as userId, mCurrentLocation
 * and shareMode. Many edits to the renderer's bitmap_list are wrapped in lock and unlock of its
 * _mutex, and the receivers registered in onResume are unregistered again in onPause.
 */
package bravivex.waktusolat.com

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Location
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.MenuItem
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.material.navigation.NavigationView
import com.bravivex.lib.DSolatCalc
import com.bravivex.lib.DatabaseHandler
import com.bravivex.lib.GLSurf
import jp.co.cyberagent.android.gpuimage.GPUImageView
import java.io.File
import android.app.Activity
import android.net.Uri
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.activity.result.contract.ActivityResultContracts
import com.bravivex.lib.BitmapTexture
import com.bravivex.lib.BravivexApplication
import com.bravivex.lib.TextObject
import com.bravivex.lib.TextureObject
import java.io.IOException
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject
import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.bravivex.lib.MyScrollView
import com.ixremex.lib.BookmarkActivity
import com.ixremex.lib.FindActivity
import com.ixremex.lib.NotificationActivity
import com.ixremex.lib.QuranicSuraListActivity
import kotlin.random.Random
import android.content.ContentResolver
import android.location.LocationManager
import android.os.Environment
import android.view.Menu
import androidx.appcompat.widget.PopupMenu
import org.json.JSONArray
import android.app.ActivityManager
import android.app.AlarmManager
import android.content.pm.PackageInfo
import android.os.CountDownTimer
import android.os.PowerManager
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.google.firebase.messaging.FirebaseMessaging
import com.ixremex.lib.PlayQuranActivity
import android.content.IntentFilter
import android.text.InputType
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.androidquery.AQuery
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import android.graphics.Bitmap
import android.graphics.Color
import android.media.AudioManager
import com.bravivex.lib.LoadImageFileTask
import com.ixremex.lib.ActivityGallery
import com.ixremex.lib.CropResizeActivity
import com.ixremex.lib.NewEventActivity
import com.ixremex.lib.VenueDetailActivity
import com.ixremex.lib.ViewImageFull
import java.util.zip.ZipFile
import android.content.ActivityNotFoundException
import android.hardware.display.DisplayManager
import android.view.KeyEvent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.annotation.RequiresApi
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.bravivex.lib.coreAsync
import com.ixremex.lib.NearbyActivity
import java.net.URLEncoder
import com.bravivex.lib.IQRunnableBmp

/**
 * The activity is also the NavigationView listener, so onNavigationItemSelected handles every
 * drawer item, and the same object is handed to MyCafeFront as its host.
 */
class SolatActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Set only by the MEDIA_PLAY branch on Android 10 and later, and only ever to true, so that
     * branch starts AzanPlayService at most once per activity instance.
     */
    private var startPlay = false
    /**
     * Temporary MP3 extracted from a recitation zip by message 804. It is deleted when playback
     * completes or when the next verse replaces the player.
     */
    private var tempFile: File? = null
    private var viewWidth: Int? = null
    /**
     * Chooses where message 920 sends a snapshot. Null or any value other than 1 opens
     * ViewImageFull; 1 opens ActivityGallery, but only when a location is known. shareInterface
     * sets it to 0.
     */
    private var shareMode: Int? = null
    /**
     * Mirrors the RATED preference. onCreate loads it, and onNavigationItemSelected dereferences
     * it with !!, so it has to be loaded before any drawer item is handled.
     */
    private var brated: Boolean? = null
    /**
     * Mirrors the auto_nearby_venue preference (default true) and sets the drawer header switch.
     * onAutoNearbyClick flips it and writes it back.
     */
    private var auto_nearby_venue: Boolean? = null

    private lateinit var mOpenHelper: DatabaseHandler
    private lateinit var locationCallback: LocationCallback
    /**
     * Copy of the FIRST_TIME preference. 0 means setup has not completed, and location intents
     * then ask for both force_update and force_config.
     */
    private var firstTime: Int = 0
    /**
     * Set by policyAccessSetting before it schedules its dialog, and never cleared, so the
     * notification-policy prompt is scheduled at most once per activity instance.
     */
    private var policyAccessingDisplay = false


    /**
     * Becomes true when an interstitial is about to be shown. From then on onResume does not start
     * another ad load for this instance.
     */
    private var adsLoaded = false
    /**
     * Set just before onResume starts an ad load. While it is true, message 7777 leaves the start
     * layer in place and the ad callbacks decide when the main content appears.
     */
    private var adsInit = false
    /**
     * Copy of the DATABASE_VERSION preference. Location intents compare it with 57, and any other
     * stored value adds force_config.
     */
    private var databaseVERSION : Int= 0
    /**
     * Guards prominentLocationDisclosure. It is only ever set to true, so the disclosure dialog
     * appears at most once per activity instance, however often permission is refused.
     */
    private var prominentdisclosurerunning = false
    private var firstLaunch = false
    /**
     * Preference prefAutoRingerSilent, default true. When it is false,
     * CheckNotificationPolicyAccess skips all of its checks and reports access as granted.
     */
    private var prefAutoRingerSilent = false
    private var prefEnglish = false
    private lateinit var curll: LinearLayout
    private lateinit var llnews: LinearLayout
    private lateinit var llmyvenue: LinearLayout
    private lateinit var llnearby: LinearLayout
    private lateinit var solatcalc: DSolatCalc
    /**
     * Login state worked out in onCreate from the LOGIN_OK preference and the profile meta rows,
     * and refreshed by startSignup. It decides whether set_profile opens settings or the signup
     * flow.
     */
    private var loginOk = false
    /**
     * Launch counter, read and increased in onCreate and capped at 100. onResume only considers an
     * ad once it is above 3, that is, from the fourth launch on.
     */
    private var timesrun = 0
    private lateinit var nearbysvr: String
    private lateinit var countryCode: String
    private lateinit var solat_svr : String
    lateinit var appContext: Context

    companion object {
        /**
         * allPermissionsGranted needs both of these; a single missing grant makes it return false.
         */
        private val REQUIRED_PERMISSIONS = arrayOf(
            "android.permission.CAMERA",
            "android.permission.ACCESS_FINE_LOCATION"
        )
    }

    /**
     * Debounces saveImage on the main looper. Every request replaces any pending one, so only the
     * last request in a burst leads to a save.
     */
    inner class SavingHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            this@SolatActivity.saveImage()
        }

        // Restarts the delay before the image is saved
        fun sleep(delay: Long) {
            // Removing the queued message first is what turns a second call into a restart. Calls
            // at 0 ms and 1500 ms with a 2000 ms delay give one save at about 3500 ms.
            removeMessages(0)
            sendMessageDelayed(obtainMessage(0), delay)
        }
    }

    /**
     * Absolute path of the file made by the no-argument createImageFile. startPickCamera rebuilds
     * the captured image URI from it, so it must be set before a capture is launched.
     */
    private var mCurrentPhotoPath: String? = null
    private var mGLView: GLSurf? = null
    /**
     * Read through myCafeFront on every access. It is therefore null until myCafeFront exists and
     * always follows whatever renderer that object currently holds.
     */
    private val mRenderer get() = myCafeFront?.mRenderer
    private var deviceid = ""
    private val APPID = "YOUR_APP_ID"
    /**
     * Created in onCreate. Nearly every UI and renderer action in this class goes through it,
     * mostly with safe calls that do nothing while it is null.
     */
    internal var myCafeFront: MyCafeFront? = null
    private var userId: String? = ""
    private val cloudSync = CloudSync(this)
    /**
     * True means ads may be shown. onCreate clears it when point_val is at least 500, and forces
     * it back to true whenever nobody is logged in.
     */
    private var isNotActivate = true
    /**
     * True from the moment message 805 hands the stored background to the GPU image view until
     * message 5000 stores the saved result. This stops a second adjustment from starting
     * meanwhile.
     */
    private var backgnd_adjusting: Boolean? = false
    /**
     * False until the first onResume has run; every later resume sees true.
     */
    private var resumeSecond: Boolean? = false

    /**
     * Receives gallery picks. A cancelled pick, or one that returns no URI, does nothing;
     * otherwise handleImage loads the URI.
     */
    private val startPickImage = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> // Lambda callback
        if (result.resultCode == Activity.RESULT_OK) {
            // Get the image URI from result data
            val selectedImage = result.data?.data
            selectedImage?.let { handleImage(it) }
        }
    }

    /**
     * The capture result is not read. The URI comes from the path recorded by createImageFile
     * before the camera intent was launched, which the camera wrote through EXTRA_OUTPUT.
     */
    private val startPickCamera = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> // Lambda callback
        if (result.resultCode == Activity.RESULT_OK) {
            // Build the image URI from the saved photo path
            val selectedImage = Uri.fromFile(mCurrentPhotoPath?.let { File(it) })
            handleImage(selectedImage)
        }
    }

    /**
     * Receiver for media, upload and location broadcasts. Its registration is in onResume and it
     * is unregistered in onPause, so its callbacks run only while the activity is resumed.
     */
    private val dataUpdateReceiver2 = object : BroadcastReceiver() {
        // Called when the BroadcastReceiver gets an Intent it's registered to receive
        override fun onReceive(context: Context, intent: Intent) {

            Log.d(tag, "broad-cast:")

            // Each action string is handled on its own, and actions not listed fall through
            // without effect. Inside a branch, return leaves onReceive as a whole.
            when(intent?.action) {

                "UPLOAD_SERVICE" -> {
                    // An upload broadcast only asks MyCafeFront to reload its top section.
                    myCafeFront?.LoadTop()
                }

                "LOCATION_UPDATE" -> {
                    // Reloads the setup markers from preferences first, so the checks below use
                    // stored values rather than fields that may be stale.
                    val preferences = PreferenceManager.getDefaultSharedPreferences(context)
                    firstTime = preferences.getInt("FIRST_TIME", 0)
                    databaseVERSION = preferences.getInt("DATABASE_VERSION", 0)
                    prefEnglish = intent.getBooleanExtra("prefEnglish", false)

                    val checked = intent.getBooleanExtra("checked", false)
                    // When a locality name arrives and a GL view exists, message 306 is posted to
                    // the renderer's own handler, not to mUpdateHandler.
                    if(mGLView != null && intent.getStringExtra("Locality") != null){
                        val msg = Message()
                        msg.what = 306
                        mRenderer?.mMsgHandler?.sendMessage(msg)
                    }

                    Log.d(tag, "Location-update checked:$checked")
                    // A checked update marks setup as done: FIRST_TIME becomes 1, DATABASE_VERSION
                    // becomes 57 and prefEnglish is stored. For example, a device whose default
                    // language is ms or in stores false, and any other language stores true.
                    if(checked){
                        firstTime = 1
                        databaseVERSION = 57//set current
                        val edit = preferences.edit()
                        edit.putInt("FIRST_TIME", firstTime)
                        edit.putInt("DATABASE_VERSION", databaseVERSION)
                        prefEnglish = true
                        if (Locale.getDefault().language.equals("ms") || Locale.getDefault().language.equals("in"))
                            prefEnglish = false
                        edit.putBoolean("prefEnglish", prefEnglish)
                        edit.commit()
                        // Called with false, so a missing notification-policy grant also schedules
                        // the settings dialog rather than only reporting it.
                        CheckNotificationPolicyAccess(false)
                    }
                    // The prayer list is rebuilt on every location update. Any old view is
                    // removed, and a fresh SolatListing is inserted at index 1 of
                    // event_list_buttons0, so it stays second in that layout.
                    val tag0 = myCafeFront?.solat_time_list
                    if (tag0 == null) {
                        val layout = myCafeFront?.TitleView?.findViewById<View>(R.id.event_list_buttons0) as LinearLayout?
                        myCafeFront?.solat_time_list = myCafeFront?.SolatListing()
                        layout?.addView(myCafeFront?.solat_time_list, 1)
                    }
                    else{
                        val layout = myCafeFront?.TitleView?.findViewById<View>(R.id.event_list_buttons0) as LinearLayout?
                        layout?.removeView(myCafeFront?.solat_time_list)
                        myCafeFront?.solat_time_list = myCafeFront?.SolatListing()
                        layout?.addView(myCafeFront?.solat_time_list, 1)
                    }

                    // On the non-OpenGL clock, this reloads language, offsets and display style
                    // and resets LastMinute. Unless a background adjustment is already recorded,
                    // it then sends 805 to start one. The OpenGL path only reloads the renderer's
                    // offsets.
                    if (!myCafeFront?.opengl!! && myCafeFront?.mWaktuSolatClock != null) {
                        myCafeFront?.mWaktuSolatClock?.jlang = mOpenHelper?.get_language(preferences.getString("language", "english"))
                        myCafeFront?.mWaktuSolatClock?.solatcalc?.reloadOffset()
                        myCafeFront?.set_display_stype()
                        myCafeFront?.mWaktuSolatClock?.LastMinute = -1.0
                        val zest = preferences.getBoolean("backgnd_adjust", false)
                        if (!zest)
                            myCafeFront?.send_message(805, null, null)
                    }
                    else if (myCafeFront?.mGLView != null) {
                        myCafeFront?.mRenderer?.solatcalc?.reloadOffset()
                    }
                }

                "MEDIA_STOP" -> {

                    // Any renderer piece that is absent here and dereferenced with !! raises
                    // NullPointerException. The catch below turns that into a silent no-op, so a
                    // stop broadcast before the scene is built is ignored.
                    try
                    {
                        if(mRenderer == null)
                            return


                        val stop_azan_object = mRenderer?.sceneSprite!!.texture_list["stop_azan"]
                        stop_azan_object!!.visible = false
                        // media_playing is cleared even when there is no text manager, so the
                        // clock stops treating the azan as playing either way.
                        mRenderer?.solatclock?.media_playing = false

                        if (mRenderer?.tm != null) {
                            val tobject = mRenderer?.tm?.getObject("azan_stop_label") as TextObject
                            tobject.visible = false
                            mRenderer?.solatclock?.media_playing = false
                        }
                    }
                    catch(exp: NullPointerException){
                        //do nothing
                    }

                }

                "MEDIA_PLAY" -> {
                    // Without a scene sprite there is nothing to show, so the broadcast is
                    // ignored.
                    if(mRenderer?.sceneSprite == null)
                        return
                    val stop_azan_object = mRenderer?.sceneSprite!!.texture_list["stop_azan"]
                    // The stop button and its label are made visible so the user can stop the azan
                    // that is playing.
                    if (!stop_azan_object!!.visible)
                        stop_azan_object.visible = true
                    mRenderer?.solatclock?.media_playing = true

                    if (mRenderer?.tm != null) {
                        val tobject = mRenderer?.tm?.getObject("azan_stop_label")
                        if (tobject != null)
                            tobject.visible = true
                        mRenderer?.solatclock?.media_playing = true
                    }


                    // On Android 10 and later this activity also starts AzanPlayService, and
                    // startPlay keeps that to one start per instance.
                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)  {
                        if(startPlay)
                            return

                        startPlay = true

                        val stopServiceIntent = Intent(appContext, AzanPlayService::class.java)
                        startService(stopServiceIntent)

                    }
                }
            }
        }
    }
   

    /**
     * After a successful crop, event_backgnd_crop.png is copied over backgnd_img_1.png in the
     * external path, and the preference is pointed at it. A failed copy is swallowed, and the
     * texture is still queued for the renderer.
     */
    private val startPickCropImage = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> // Lambda callback
        if (result.resultCode == Activity.RESULT_OK) {
            try {
                val    packagename = BravivexApplication.get_external_path()
                Log.d(tag, "packagename:" + packagename.absolutePath)
                val path = File(packagename, "backgnd_img_1.png")
                val    src = File(packagename, "event_backgnd_crop.png")

                try {
                    copy(src, path)
                    val prefs = PreferenceManager.getDefaultSharedPreferences(this@SolatActivity)
                    val edit = prefs.edit()
                    edit.putString("backgnd_img_1", "backgnd_img_1.png")
                    edit.commit()

                } catch (e: IOException) {
                }


                // The texture is appended while the renderer mutex is held, so the render thread
                // never sees bitmap_list in the middle of a change. Mode 5 and z_order -2 match
                // the default texture added by the clear-background menu item.
                myCafeFront?.mRenderer?._mutex?.lock()
                val bitmap = BitmapTexture(null, "")
                bitmap.y = 0f
                bitmap.x = bitmap.y
                bitmap.w = 1f
                bitmap.h = bitmap.w
                bitmap.mode = 5
                bitmap.z_order = -2
                bitmap.visible = true
                bitmap.filename = "backgnd_img_1.png"
                bitmap.ServiceID = "backgnd_img_1"
                bitmap.touch_filtered = false
                bitmap.resource_file = false

                myCafeFront?.mRenderer?.bitmap_list?.add(bitmap)
                myCafeFront?.mRenderer?._mutex?.unlock()

            }
            catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    /**
     * Only a RESULT_OK return records appoverlay/requested as 1. checkPermission and
     * CheckNotificationPolicyAccess write the same meta key with other values.
     */
    private val startManageOverlayPermission =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result -> // Lambda callback
            if (result.resultCode == Activity.RESULT_OK) mOpenHelper?.save_meta_data(
                "appoverlay",
                "requested",
                "1"
            )
        }


    /**
     * After a successful signup, userId comes from the profile meta row and loginOk from the
     * preference. MyCafeFront then switches to login mode and the drawer header is reloaded.
     */
    private val startSignup =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result -> // Lambda callback
            if (result.resultCode == Activity.RESULT_OK) {
                val preferences = PreferenceManager.getDefaultSharedPreferences(this)
                userId = mOpenHelper?.get_meta_data("profile", "user_id")
                loginOk = preferences.getBoolean("LOGIN_OK", false)
                Log.d(tag, "get result:$userId loginOk:$loginOk")
                // login_ok on MyCafeFront follows the RESULT_OK itself, not the loginOk value read
                // just above.
                myCafeFront?.login_ok = true

                myCafeFront?.userid = userId

                // If the remove-ads card exists, its button text changes to the remove_ads2 string
                // once the user is signed in.
                if (myCafeFront?.remove_ads != null)
                    (myCafeFront?.remove_ads?.findViewById(R.id.remove_ads) as Button?)?.text =
                        getString(
                            R.string.remove_ads2
                        )
                myCafeFront?.LoginMode()
                loadProfile()
            }
        }
    /**
     * Adds the event returned by VenueDetailActivity to the top of the nearby strip.
     */
    private val startNewEvent = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> // Lambda callback
        if (result.resultCode == Activity.RESULT_OK) {
            try {
                // A result without a json extra returns from the lambda. Malformed JSON throws
                // JSONException, which is ignored below, so nothing is added.
                val element = JSONObject(result.data?.getStringExtra("json") ?: return@registerForActivityResult)
                // The event is tagged with member_status 2 and the current userId before
                // MyCafeFront turns it into a view.
                element.put("member_status", 2)
                element.put("user_id", userId)
                val    temp = myCafeFront?.add_nearby(element)
                if (temp != null) {
                    // The card is three view widths wide and one tall. For example, a viewWidth of
                    // 200 gives 600 by 200 pixels. It goes in at index 0 of hrl2, so it appears
                    // first.
                    temp.layoutParams = ViewGroup.LayoutParams(
                        myCafeFront?.viewWidth!! * 3,
                        myCafeFront?.viewWidth!!
                    )
                    val rl = myCafeFront?.hrl2
                    rl?.addView(temp, 0)
                }

            } catch (eventex: JSONException) {
            }

        }
    }
    /**
     * A location screen that returns RESULT_OK triggers a fresh location fix.
     */
    private val startLocation = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> // Lambda callback
        if (result.resultCode == Activity.RESULT_OK) {
            // Read only for the getter's side effect, which starts the permission check and
            // location refresh.
            locationUpdate
        }
    }
    /**
     * Result of the rating prompt. A missing MODE extra reads as 0 and takes the store path. A
     * result with no data intent gives a null mode, and neither branch runs.
     */
    private val startRating = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> // Lambda callback
        if (result.resultCode == Activity.RESULT_OK) {
            // MODE 0 opens the store page, MODE 1 sends feedback by e-mail
            val mode = result.data?.getIntExtra("MODE", 0)
            if (mode == 0) {
                // Choosing the store counts as rated, so the back key and the drawer stop offering
                // the prompt.
                brated = true
                val preferences = PreferenceManager.getDefaultSharedPreferences(this@SolatActivity)
                val editor = preferences.edit()
                editor.putBoolean("RATED", brated!!)
                // also copies the returned userid into the field as well as the preference.
                editor.putString("userid", result.data?.getStringExtra("userid").also { userId = it })
                editor.apply()
                val marketIntent = Intent(Intent.ACTION_VIEW)
                try {
                    // Opens the app's store page. If no app can handle the market scheme, the
                    // exception is swallowed and nothing opens.
                    marketIntent.data = Uri.parse("market://details?id=$packageName")
                    startActivity(marketIntent)
                } catch (anfe: Exception) {
                }
            }
            if (mode == 1) {
                val preferences = PreferenceManager.getDefaultSharedPreferences(this@SolatActivity)
                val editor = preferences.edit()
                editor.putString("userid", result.data?.getStringExtra("userid").also { userId = it })
                editor.apply()
                // Sends feedback by e-mail with a fixed subject. No chooser is used, and a missing
                // mail app is swallowed the same way.
                val selectorIntent = Intent(Intent.ACTION_SEND)
                selectorIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@mail.example"))
                selectorIntent.putExtra(Intent.EXTRA_SUBJECT, "Needs Improvement!")
                selectorIntent.type = "plain/text"
                try {
                    startActivity(selectorIntent)
                } catch (anfe: Exception) {
                }
            }
        }
    }



    /**
     * Messages posted from the renderer, CloudSync, MyCafeFront or worker threads all end up on
     * the UI thread here, so activityhandleMessage can touch views and start activities directly.
     */
    private val mUpdateHandler = object : Handler(Looper.getMainLooper()) {

        /*
    * handler for messages delivered to the UI thread
    */
        override fun handleMessage(msg: Message) {
            Log.d(tag, "cmd:" + msg.what)
            activityhandleMessage(msg)
        }
    }

    /**
     * Latest fix from either location callback. CloudSync command 20 and messages 345 and 920 read
     * it, and they skip their work or send null while it is still null.
     */
    private var mCurrentLocation: Location? = null
    private var fusedClient: FusedLocationProviderClient? = null
    /**
     * Fine location is checked first. Approximate-only access does nothing. A refusal shows the
     * disclosure dialog again, which its flag limits to once per instance.
     */
    private val locationPermissionRequest =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions ->
            when {
                permissions.getOrDefault(Manifest.permission.ACCESS_FINE_LOCATION,false) -> {
                    // Precise location access granted.
                    Log.i(tag,"ACCESS_FINE_LOCATION GRANTED")
                    startLocationUpdates()

                }
                permissions.getOrDefault(Manifest.permission.ACCESS_COARSE_LOCATION,false) -> {
                    // Only approximate location access granted.
                }
                else -> {
                    Log.i(tag,"ACCESS_FINE_LOCATION NOT GRANTED")
                    prominentLocationDisclosure()
                }
            }
        }
    /**
     * Asks for one high-accuracy fix, stores it in preferences and hands it to
     * MyCafeFront.LocationChanged. Unlike continueGetLocation, it sends nothing to
     * LocationReceiver and has no 30-second throttle.
     */
    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        fusedClient = LocationServices.getFusedLocationProviderClient(this)
        // An interval of 0 asks for updates as fast as possible. The callback removes itself after
        // the first result, so in practice one fix is used.
        val locationRequest = LocationRequest.Builder(0) // 0 means immediate without interval
            .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
            .build()
        // The callback is kept in a field so removeLocationUpdates, both here and in onPause, can
        // refer to the same object.
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)
                locationResult.lastLocation?.let { location ->
                    val latitude = location.latitude
                    val longitude = location.longitude
                    mCurrentLocation = location
                    Log.i(tag, "Location:Lat: $latitude, Lon: $longitude")
                    // Stop updates after the first result
                    fusedClient!!.removeLocationUpdates(locationCallback)
                    val sp_share = PreferenceManager.getDefaultSharedPreferences(appContext)
                    // LAST_LAT2/LAST_LNG2 only move when the new fix is more than 150 km from
                    // them. With the 0,0 defaults, any fix farther than 150 km from that point
                    // replaces them, while a later move of 40 km leaves them unchanged.
                    val lat = sp_share.getFloat("LAST_LAT2", 0.toFloat()).toDouble()
                    val lon = sp_share.getFloat("LAST_LNG2", 0.toFloat()).toDouble()
                    var prev_location = Location("A")
                    prev_location.latitude = lat
                    prev_location.longitude = lon
                    var distanceMeters = mCurrentLocation?.distanceTo(prev_location)
                    if (distanceMeters != null) {
                        val distanceKm = distanceMeters.toDouble() / 1000
                        if (distanceKm > 150) {
                            sp_share.edit().putFloat("LAST_LAT2", mCurrentLocation!!.latitude.toFloat()).apply()
                            sp_share.edit().putFloat("LAST_LNG2", mCurrentLocation!!.longitude.toFloat()).apply()
                        }
                    }
                    val countrycode =
                        sp_share.getString("countrycode", "MY")
                    Log.d(tag, "CountryCode=$countrycode")
                    // lat and lng are overwritten on every fix, unlike the LAST_* pair above.
                    sp_share.edit().putFloat("lat", mCurrentLocation!!.latitude.toFloat())
                        .apply()
                    sp_share.edit().putFloat("lng", mCurrentLocation!!.longitude.toFloat())
                        .apply()
                    Log.d("resume","location...11")
                    myCafeFront?.LocationChanged(mCurrentLocation)
                }
            }
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
        ) {
            fusedClient!!.requestLocationUpdates(locationRequest, locationCallback, null)
        }
    }

    /**
     * 0 is ConnectionResult.SUCCESS. Any other status, such as Play services missing or out of
     * date, counts as unavailable and skips the location start-up in onCreate.
     */
    private fun checkGooglePlayServices(context: Context): Boolean {
        val instance = GoogleApiAvailability.getInstance()
        return instance.isGooglePlayServicesAvailable(context) == 0
    }

    /**
     * Flips the stored flag instead of reading the switch, then sets the switch to match. Turning
     * it on starts server action 31 and shows search_stop when that action is refused; turning it
     * off shows a notice.
     */
    private fun onAutoNearbyClick(
        sp: SharedPreferences,
        context: SolatActivity,
        compat: SwitchCompat,
        view: View
    ) {
        auto_nearby_venue = !auto_nearby_venue!!
        val editor = sp.edit()
        editor.putBoolean("auto_nearby_venue", auto_nearby_venue!!)
        editor.apply()
        if (auto_nearby_venue!!) {
            compat.isChecked = true
            if (!myCafeFront!!.do_svr_action(31, null, null, true)!!){
                myCafeFront!!.showMsg(myCafeFront!!.getRStr(R.string.search_stop))
            }
        } else {
            compat.isChecked = false
            myCafeFront!!.showMsg(getString(R.string.disable_auto_nearby))
        }
        // The safe cast yields null when context is not a SolatActivity, and the following !! then
        // throws.
        myCafeFront!!.nearby_load =
            auto_nearby_venue!! // true- prevent "auto search onChanged" auto search when value changed
        (context as? SolatActivity)?.mRenderer!!.need_load_nearby = auto_nearby_venue
    }

    /**
     * Milliseconds until the next whole second. At 12345 ms the remainder is 345 and 655 is
     * returned; exactly on a boundary the remainder 0 is returned unchanged.
     */
    private fun getTimeTillNextFullSecondMillis(): Long {
        val ts = System.currentTimeMillis()
        val curTimeSec = ts % 1000
        return if (curTimeSec > 0) 1000 - curTimeSec else curTimeSec
    }
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appContext = this
        setContentView(R.layout.activity_main)
        val sp_share = PreferenceManager.getDefaultSharedPreferences(appContext)
        val editor = sp_share.edit()
        brated = sp_share.getBoolean("RATED", false)
        auto_nearby_venue = sp_share.getBoolean("auto_nearby_venue", true)

        timesrun = sp_share.getInt("TIMES_RUN", 0)
        prefAutoRingerSilent = sp_share.getBoolean("prefAutoRingerSilent", true)
        // Counts launches up to 100. Only the first launch, where the stored 0 becomes 1, writes
        // the default reminder and silent-mode durations. Because of the cap, the counter never
        // drops back below 2 afterwards.
        ++this.timesrun
        if (timesrun > 100) timesrun = 100
        editor.putInt("TIMES_RUN", timesrun)
        if (timesrun < 2) {
            editor.putString("TAHAJUDTIME2", "60")
            editor.putString("TAHAJUDTIME3", "45")
            editor.putString("powerpercent", "55")
            editor.putString("PreImsakDuration", "10")
            editor.putBoolean("ImsakEnabled", false)
            editor.putString("PreSubuhDuration", "10")
            editor.putString("PreZohorDuration", "10")
            editor.putString("PreJumaatDuration", "30")
            editor.putString("PreAsarDuration", "10")
            editor.putString("PreMaghribDuration", "10")
            editor.putString("PreIsyakDuration", "10")
            editor.putString("prefAutoRingerSilentMinuteSubuh", "25")
            editor.putString("prefAutoRingerSilentMinuteZohor", "25")
            editor.putString("prefAutoRingerSilentMinuteAsar", "25")
            editor.putString("prefAutoRingerSilentMinuteMaghrib", "25")
            editor.putString("prefAutoRingerSilentMinuteIsyak", "25")
            editor.putString("prefAutoRingerSilentMinuteJumaat", "60")
        }

        // commit writes synchronously, so the launch count and defaults are stored before
        // MyCafeFront and the services it starts read them.
        editor.commit()

        // These views start hidden; message 7777 or a failed interstitial load makes them visible
        // again.
        findViewById<MyScrollView>(com.ixremex.lib.R.id.fragment_scroll_id).visibility =
            View.GONE
        findViewById<RelativeLayout>(com.ixremex.lib.R.id.event_list_buttons33).visibility =
            View.GONE

        findViewById<RelativeLayout>(R.id.more_layer).visibility = View.GONE
        findViewById<FloatingActionButton>(R.id.fab).visibility = View.GONE
        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        val header_view = navigationView.getHeaderView(0)
        val compat = header_view.findViewById<SwitchCompat>(R.id.enable_auto_nearby)
        // The switch starts from the stored flag, and each click goes through onAutoNearbyClick,
        // which writes the flag back.
        compat.isChecked = auto_nearby_venue!!
        compat.setOnClickListener { view: View ->
            onAutoNearbyClick(
                sp_share,
                this@SolatActivity,
                compat,
                view
            )
        }
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val supportActionBar = supportActionBar
        supportActionBar?.hide()
        // The drawer toggle is bound to the toolbar even though the action bar was just hidden.
        // The ad-failure and 7777 paths show the action bar later.
        val toggle = ActionBarDrawerToggle(
            this,
            drawer,
            toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        navigationView.setNavigationItemSelectedListener(this)
        (findViewById<View>(R.id.masjid_id) as LinearLayout).setOnClickListener {
            // Opens the bookmark screen for the current user in mode 1; userId and profile_id are
            // the same value.
            val intent = Intent(appContext, BookmarkActivity::class.java)
            intent.putExtra("userid", userId)
            intent.putExtra("profile_id", userId)
            intent.putExtra("mode", 1)
            startActivity(intent)
        }

        (findViewById<View>(R.id.home_id) as LinearLayout).setOnClickListener {
            // Opening notifications also hides the badge view and resets the stored and launcher
            // badge counts to 0 through setBadge, so the next onResume keeps it hidden.
            val intent = Intent(appContext, NotificationActivity::class.java)
            intent.putExtra("userid", userId)
            startActivity(intent)
            findViewById<TextView>(R.id.notify_display).visibility =
                View.GONE
            setBadge(appContext, 0)
        }
        llnews = findViewById(R.id.news_id)
        // curll records the last bottom button used. It starts at llnews, then llnearby, and each
        // click handler below moves it to its own layout.
        curll = llnews
        llnews?.setOnClickListener {
            if(llnews!=curll) curll = llnews
            val intent = Intent(
                appContext,
                FindActivity::class.java
            )
            intent.putExtra("userid", userId)
            intent.putExtra("search_venue", true)
            startActivity(intent)
        }
        llmyvenue = findViewById(R.id.myvenue_id)
        llmyvenue?.setOnClickListener {
            if(llmyvenue!=curll) curll = llmyvenue
            val intent = Intent(
                appContext,
                QuranicSuraListActivity::class.java
            )
            intent.putExtra("userid", userId)
            startActivity(intent)
        }
        llnearby = findViewById(R.id.more_id)
        curll = llnearby
        llnearby?.setOnClickListener {
            if(llnearby!=curll) curll = llnearby
            val intent = Intent(appContext, SettingActivity::class.java)
            intent.putExtra("userid", userId)
            intent.putExtra("waktu_solat", true)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.notify_display).visibility =
            View.GONE
        navigationView.menu.findItem(R.id.nav_display_set).isVisible =
            false

        // The helper and the nearby server base URL must be ready before MyCafeFront is built,
        // because both are used for server calls and meta reads from here on.
        mOpenHelper = SolatApplication.getHelper(this)
        nearbysvr = mOpenHelper.get_nearby_svr()
        val contentView = findViewById<View>(android.R.id.content)
        val width =
            this.resources.displayMetrics.widthPixels
        // A login needs both the LOGIN_OK preference and a profile/logged meta value of 1; if
        // either is missing, userId is cleared.
        loginOk = sp_share.getBoolean("LOGIN_OK", false)
        val point_val = sp_share.getFloat("point_val", 0f)
        if (!loginOk) {
            userId = ""
        } else {
            if (!mOpenHelper?.get_meta_data("profile", "logged", "0").equals("1")) {
                loginOk = false
            }
            if (!loginOk) {
                userId = ""
            }
        }
        if (loginOk) {
            userId = mOpenHelper?.get_meta_data("profile", "user_id")
            Log.d(
                tag,
                ("login:" + loginOk + " userid:" + userId).toString() + " isNotActive:" + isNotActivate
            )
            // An empty meta user_id falls back to the preference whose key is itself stored under
            // user_id_section (default user_id_1). The value found is written back to the meta
            // table, and if it is still empty the user counts as logged out.
            if (userId!!.isEmpty()) {
                userId = sp_share.getString(
                    sp_share.getString("user_id_section", "user_id_1"),
                    ""
                )
                mOpenHelper?.save_meta_data("profile", "user_id", userId)
            }
            if (userId!!.isEmpty()) loginOk = false
        }
        if (loginOk) {
            // Logged-in users get their header loaded and a header image that opens settings.
            // Guests get an image that sends message 111 to start signup.
            loadProfile()
            val userimg = header_view.findViewById<ImageView>(R.id.imageView)
            userimg.setOnClickListener {
                val intent = Intent(appContext, SettingActivity::class.java)
                intent.putExtra("userid", userId)
                intent.putExtra("waktu_solat", true)
                startActivity(intent)
            }
        } else {
            val userimg = header_view.findViewById<ImageView>(R.id.imageView)
            userimg.setOnClickListener {
                myCafeFront?.send_message(111,0,null)
            }
        }

        val ranNum = Random(1)
        val ranResult = ranNum.nextInt(14)
        // Ads stay enabled unless a logged-in user has at least 500 points. Logged-out users
        // always keep them enabled.
        if (isNotActivate && point_val >= 500) isNotActivate = false
        if (!loginOk) isNotActivate = true


        // MyCafeFront receives the content view, screen width and mUpdateHandler, so its own
        // actions report back through activityhandleMessage.
        myCafeFront = MyCafeFront(
            this,
            contentView,
            "",
            userId,
            nearbysvr,
            true,
            width,
            mUpdateHandler,
            false
        )
        // The renderer gets the user id, its owner and the handler, so it can post messages back
        // here. The !! makes a missing myCafeFront fail at once.
        myCafeFront!!.mRenderer?.userId = userId
        myCafeFront?.mRenderer?.myCafeFront = myCafeFront
        myCafeFront?.mRenderer?.mUpdateHandler = mUpdateHandler
        // Only with Play services. A missing fine-location grant shows the disclosure first. An
        // existing grant still goes through the launcher, whose granted result starts
        // startLocationUpdates.
        if (checkGooglePlayServices(this)) {
            if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                Log.i(tag,"ACCESS_FINE_LOCATION NOT GRANTED")
                prominentLocationDisclosure()
            }
            else locationPermissionRequest.launch(arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION
            ))
        }


        scheduleExactTime()
        // On a first run (FIRST_TIME 0) with nothing loaded yet, nearby venues are fetched through
        // server action 31. nearby_load is set first so the same request is not started twice; a
        // refusal shows "process busy!".
        if (!myCafeFront!!.nearby_load!!) {
            val sp = PreferenceManager.getDefaultSharedPreferences(appContext)
            myCafeFront!!.first_time = sp.getInt("FIRST_TIME", 0)
            if (myCafeFront != null && myCafeFront!!.first_time == 0) {
                myCafeFront!!.nearby_load = true
                if (!myCafeFront!!.do_svr_action(31, null,null,true)!!) {
                    myCafeFront!!.showMsg("process busy!")
                }
            }
        }
        // Runs with status_only false, so a missing notification-policy grant schedules the
        // settings dialog on every launch where auto-silent is enabled.
        CheckNotificationPolicyAccess(false)
    }

    private var mGPUImageView: GPUImageView? = null

    // Click handler of the auto nearby venue switch set up in onCreate
    private fun onAutoNearbyVenueClick(settings: SharedPreferences?, switchCompat: SwitchCompat) {
        // Unlike onAutoNearbyClick, this reads the switch's own checked state, commits it
        // synchronously and only logs the result, without starting a search.
        val editor = settings!!.edit()
        editor.putBoolean("auto_nearby_venue", switchCompat.isChecked)
        editor.commit()
        auto_nearby_venue = switchCompat.isChecked
        if (switchCompat.isChecked) {
            Log.d(tag, "auto_nearby_venue=true")
            return
        }
        Log.d(tag, "auto_nearby_venue=false")
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater

        inflater.inflate(R.menu.my, menu)
        return super.onCreateOptionsMenu(menu)
    }


    private var language: MenuItem? = null
    private var quranitem: MenuItem? = null

    /**
     * Runs each time the menu is about to show, so the language title always shows the stored
     * langdesc (default English). The two items are kept so showLangOptions can retitle the
     * language entry later.
     */
    public override fun onPrepareOptionsMenu(menu: Menu): Boolean {

        language = menu.findItem(R.id.language)
        quranitem = menu.findItem(R.id.auto_play_quran)
        val settings = PreferenceManager.getDefaultSharedPreferences(appContext)
        if (language != null) {
            language!!.title = "Language - " + settings.getString("langdesc", "English")
        }
        return super.onPrepareOptionsMenu(menu)
    }




    /**
     * A getter used only for its side effect. Reading it shows the disclosure when fine location
     * is missing, or else runs continueGetLocation. Every caller ignores the true it returns.
     */
    private val locationUpdate: Boolean
        private get() {
            Log.e(tag, "SDK_INT >= 23")
                if (checkSelfPermission(
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    prominentLocationDisclosure();
                } else {
                    Log.d(tag, "ACCESS_FINE_LOCATION GRANTED");
                    continueGetLocation()
                }
            return true
        }

    /**
     * Throttled one-shot location refresh. It allows one request per 30-second window, takes a
     * single high-accuracy fix, stores it, and sends it on through ActifLocation with flags based
     * on setup state. It also starts the first-run nearby search.
     */
    private fun continueGetLocation() {
        val settings = PreferenceManager.getDefaultSharedPreferences(appContext)
        val current = System.currentTimeMillis()
        // WaitNotification2 holds, as a string, the epoch milliseconds when the next request is
        // allowed. A missing value defaults to now, which gives diff 0, so the request goes ahead.
        val wait2 = (settings.getString("WaitNotification2", "" + current))!!.toLong()
        var diff = (wait2 - current) / 1000
        // Location requests are allowed at most once per 30 seconds
        if (diff > 0) {
            // A stored wait longer than 30 s, for example 100 s left after the device clock moved
            // back, is replaced by a fresh 30-second window. The user is therefore never asked to
            // wait longer than that.
            if (diff > 30) {
                val editor = settings.edit()
                editor.putString("WaitNotification2", "" + (current + 30000))
                editor.commit()
                diff = 30
            }
            if (myCafeFront != null) {
                myCafeFront!!.showMsg("Please wait " + diff + " seconds")
            }
            return
        }
        // The window starts before the fix arrives. A second request 10 s later is told to wait 20
        // seconds, even if the first fix is still pending.
        val editor = settings.edit()
        editor.putString("WaitNotification2", "" + (current + 30000))
        editor.commit()

        Log.d(tag, "startTracking");

        fusedClient = LocationServices.getFusedLocationProviderClient(this)
        val LocationRequest =      LocationRequest.Builder(0)
            .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
            .build()


        locationCallback = object :
            LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)
                val location = locationResult.lastLocation
                if (location != null){
                    val latitude = location.latitude
                    val longitude = location.longitude
                    mCurrentLocation = location
                    Log.i(tag, "Location:Lat: $latitude, Lon: $longitude")

                    // Removing the callback after the first fix keeps the request one-shot; later
                    // results are not delivered.
                    fusedClient!!.removeLocationUpdates(locationCallback)



                    val settings = PreferenceManager.getDefaultSharedPreferences(appContext)
                    // The same 150 km rule as startLocationUpdates: the reference pair changes
                    // only on a large move, while lat and lng below are always updated.
                    val last_lat = settings.getFloat("LAST_LAT2", 0f).toDouble()
                    val last_lng = settings.getFloat("LAST_LNG2", 0f).toDouble()
                    val loc = Location("A")
                    loc.latitude = last_lat
                    loc.longitude = last_lng
                    val km = mCurrentLocation!!.distanceTo(loc) / 1000.0
                    if (km > 150) {
                        val editor = settings.edit()
                        editor.putFloat("LAST_LAT2", mCurrentLocation!!.latitude.toFloat())
                        editor.putFloat("LAST_LNG2", mCurrentLocation!!.longitude.toFloat())
                        editor.apply()
                    }
                    Log.d(tag, "CountryCode=" + settings.getString("countrycode", "MY"))
                    val editor = settings.edit()
                    editor.putFloat("lat", mCurrentLocation!!.latitude.toFloat())
                    editor.putFloat("lng", mCurrentLocation!!.longitude.toFloat())
                    editor.apply()
                    Log.d("resume", "location...11")
                    val intent = Intent(
                        appContext,
                        LocationReceiver::class.java
                    )
                    val locationManager =
                        appContext.getSystemService(
                            LOCATION_SERVICE
                        ) as LocationManager?
                    countryCode = settings.getString("countrycode", "MY").toString()
                    Log.d(tag, "Location2:Lat: $latitude, Lon: $longitude")
                    firstTime = settings.getInt("FIRST_TIME", 0)
                    databaseVERSION = settings.getInt("DATABASE_VERSION", 0)
                    val gps_enabled =
                        locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    val network_enabled =
                        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    // location_ok is false only when both the GPS and network providers are
                    // disabled; one enabled provider is enough.
                    if ((!gps_enabled) and (!network_enabled)) {
                        intent.putExtra("location_ok", false)
                    } else {
                        intent.putExtra("location_ok", true)
                    }
                    intent.putExtra("lat", latitude)
                    intent.putExtra("lng", longitude)
                    // A first run asks for both force_update and force_config. Later runs send
                    // force_update false and leave force_config unset, unless the version check
                    // below adds it.
                    if (firstTime == 0) {
                        intent.putExtra("force_update", true)
                        intent.putExtra("force_config", true)
                    } else {
                        intent.putExtra("force_update", false)
                    }
                    Log.d(tag, "Location3:Lat: $latitude, Lon: $longitude")
                    // Any stored DATABASE_VERSION other than 57, including the default 0, adds
                    // force_config even after setup is done.
                    if (databaseVERSION != 57) {
                        Log.d(tag, "DB version not equal so force_config=true")
                        intent.putExtra("force_config", true)
                    }
                    Log.d(tag, "1.SDK_INT:" + Build.VERSION.SDK_INT)
                    // The finished intent goes to ActifLocation together with this activity's tag.
                    ActifLocation(appContext, intent, false, tag)

                }
            }
        }
        // The request is made only with a fine-location grant. Without one, the callback never
        // runs, and only the wait message and nearby step below take effect.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedClient!!.requestLocationUpdates(
                LocationRequest,
                locationCallback,
                null)
        }

        // This message appears as soon as the request is made, before any fix arrives.
        myCafeFront!!.showMsg("Please wait ...")
        //Refresh Nearby solat
        if (!myCafeFront!!.nearby_load) {
            if (myCafeFront != null)
                myCafeFront!!.first_time = settings.getInt("FIRST_TIME", 0)
            if (myCafeFront != null && myCafeFront!!.first_time == 0) {
                if (myCafeFront != null) myCafeFront!!.nearby_load = true
                var ret = false
                if (myCafeFront != null) ret =
                    myCafeFront!!.do_svr_action(
                        31,
                        null,
                        null,
                        true
                    )

                if (!ret) {
                    if (myCafeFront != null) {
                        myCafeFront!!.showMsg("process busy!")
                    }
                }
            }
        }
    }


    @Throws(IOException::class)
    fun createImageFile(fileName: String): File {
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(fileName, ".png", storageDir)

        return image
    }

    @Throws(IOException::class)
    fun createImageFile(): File {
        // Create an image file name
        val imageFileName = "tempFileName"

        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(imageFileName, ".jpg", storageDir)

        mCurrentPhotoPath = image.absolutePath
        return image
    }

    /**
     * With an OpenGL view, the URI is decoded on a worker thread at the renderer's screen size,
     * and the result returns through mUpdateHandler. Without one, the image is shown in the clock
     * view's GPUImageView and saved two seconds later.
     */
    private fun handleImage(selectedImage: Uri) {
        if (myCafeFront?.mGLView != null) {
            val mLoadImageUriThread = Thread(
                LoadImageUriTask(
                    this,
                    selectedImage,
                    mUpdateHandler,
                    myCafeFront?.mGLView?.mRenderer?.mScreenWidth!!.toInt(),
                    myCafeFront?.mGLView?.mRenderer?.mScreenHeight!!.toInt()
                )
            )
            mLoadImageUriThread.start()
        } else {
            val l = myCafeFront?.ClockView

            val mGPUImageView = if (l != null)  l.findViewById<View>(R.id.gpuimage) as GPUImageView else null
            this.mGPUImageView = mGPUImageView

            var mClock_backgnd = if (l != null)  l.findViewById<View>(R.id.clock_backgnd) as ImageView else null

            if (mClock_backgnd != null) mClock_backgnd.visibility = View.GONE
            if (mGPUImageView != null) {
                mGPUImageView.visibility = View.VISIBLE
                // File URIs, such as the one built by startPickCamera, are passed to GPUImageView
                // as a File; content URIs from the gallery are passed as a Uri.
                if (ContentResolver.SCHEME_FILE == selectedImage.scheme) {
                    mGPUImageView.setImage(
                        if (selectedImage.path != null)
                            File(selectedImage.path)
                        else
                            null
                    )
                } else {
                    mGPUImageView.setImage(selectedImage)
                }
                mGPUImageView.setRatio(1f)
                // Each new image restarts the two-second wait, so only the last of several quick
                // picks is saved.
                mSavingHandler.sleep(2000)
            }
        }
    }


    fun saveImage() {
        // A millisecond timestamp in the name keeps successive saves apart. While mGPUImageView is
        // null, nothing is saved and no 5000 message follows.
        val fileName = System.currentTimeMillis().toString() + ".png"
        // GPUImage 1.4.0 saves under Pictures/<folder>; the saved file comes back as message 5000.
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "GPUImage/" + fileName)
        // This uses the field mGPUImageView, which handleImage sets from the clock view.
        if (mGPUImageView != null) mGPUImageView!!.saveToPictures(
            "GPUImage",
            fileName,
            { mUpdateHandler.obtainMessage(5000, saved).sendToTarget() }
        )
    }

    /**
     * Builds a popup of supported languages. Each item's id is its index in jarray, so the click
     * handler can read the matching lang and desc back. An entry without desc is left out of the
     * menu but keeps its index.
     */
    private fun showLangOptions(jarray: JSONArray) {
        val viewmnu = findViewById<View>(R.id.toolbar)
        val popup = PopupMenu(this, viewmnu)
        val length = jarray.length()
        for (i in 0 until length) {
            try {
                val name = jarray.getJSONObject(i).getString("desc")
                popup.menu.add(Menu.NONE, i, Menu.NONE, name)
            } catch (e: JSONException) {
                continue
            }
        }
        popup.setOnMenuItemClickListener { item ->
            val settings = PreferenceManager.getDefaultSharedPreferences(appContext)
            val editor = settings.edit()
            editor.putString("language", jarray.getJSONObject(item.itemId).getString("lang"))
            editor.putString("langdesc", jarray.getJSONObject(item.itemId).getString("desc"))
            editor.commit()
            if (language != null) language!!.title =
                "Language - " + jarray.getJSONObject(item.itemId).getString("desc")
            if (myCafeFront?.mRenderer!= null){
                myCafeFront?.mRenderer?._mutex?.lock()

                myCafeFront?.mRenderer?.gen_Location()

                myCafeFront?.mRenderer?.setup_solat_type()


                myCafeFront?.mRenderer?._mutex?.unlock()
            }
            myCafeFront?.onResume()
            val oldsolatthread = Thread(
                GenOldSolatImageTask(
                    mUpdateHandler
                )
            )
            oldsolatthread.start()
            // Returning true marks the click as handled.
            true
        }
        popup.show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.getItemId()
        if(id==R.id.menu_update_location){
            // Clears the notify/solat meta value before refreshing location, so notification state
            // is rebuilt from the new fix.
            this.mOpenHelper?.save_meta_data("notify","solat","")
            locationUpdate
        }
        else if(id==R.id.quick_setting){
            this.myCafeFront?.QuickSetting()
        }
        else if(id==R.id.solat_time_offset){
            startActivity(Intent(this, SolatTimeOffset::class.java))
        }
        else if(id==R.id.backgnd_img_gallery){
            val intent = Intent(Intent.ACTION_PICK)
            intent.setType("image/*");
            // The picked image comes back through startPickImage and then handleImage.
            startPickImage.launch(intent)
        }
        else if(id==R.id.clear_backgnd_img){
            // restore the default background texture while the renderer is locked
            this.myCafeFront?.mGLView?.mRenderer?._mutex?.lock()
            // The preference is emptied so message 306 later falls back to the default or
            // per-prayer background rather than the removed custom image.
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext)
            with(sharedPref.edit()) {
                putString("backgnd_img_1", "")
                apply()
            }

            val bx = BitmapTexture(null, "")
            bx.s_x = 0.0f
            bx.s_y = 0.0f
            bx.s_w = 600.0f
            bx.s_h = 600.0f
            // Alpha follows display_mode: 2 gives 0.65, 1 gives 0.45, 3 gives fully opaque, and
            // anything else gives 0.25. Mode 0 therefore shows the default picture at a quarter
            // opacity.
            if (this.myCafeFront?.mRenderer?.display_mode==2){
                bx.color = floatArrayOf(1.0f,1.0f,1.0f,0.65f)
            }
            else if(this.myCafeFront?.mRenderer?.display_mode==1){
                bx.color = floatArrayOf(1.0f,1.0f,1.0f,0.45f)
            }
            else if(this.myCafeFront?.mRenderer?.display_mode==3){
                bx.color = floatArrayOf(1.0f,1.0f,1.0f,1.0f)
            }
            else{
                bx.color = floatArrayOf(1.0f,1.0f,1.0f,0.25f)
            }
            bx.mode = 5
            bx.texture_index = 2
            bx.z_order = -2
            bx.visible = true
            bx.filename = "dubai_mosque"
            bx.ServiceID = "backgnd_img_1"
            bx.touch_filtered = false

            this.myCafeFront?.mGLView?.mRenderer?.bitmap_list?.add(bx)

            this.myCafeFront?.mGLView?.mRenderer?._mutex?.unlock()
        }
        else if(id==R.id.backgnd_img_camera){
            // If the file cannot be created, the IOException is swallowed and no camera is
            // launched.
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
            }
            if (photoFile != null) {
                val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // The FileProvider URI, whose authority comes from the file_provider string, lets
                // the camera write into the app's private Pictures folder without a raw file path.
                captureIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                val photoURI: Uri =
                    FileProvider.getUriForFile(this,resources.getString(R.string.file_provider),photoFile)
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startPickCamera.launch(captureIntent)
            }
        }
        else if(id==R.id.auto_play_quran){
            PlayQuranActivity.QuickSetting(this)
        }
        else if(id==R.id.language){
            // Languages come from the database. If the helper returns null, no popup is shown.
            var jarray: JSONArray? = null
            jarray = this.mOpenHelper?.get_language_support()
            if(jarray!=null){
                showLangOptions(jarray)
            }
        }
        else if(id==R.id.action_share) {
            shareInterface()
        }
        // Every item, handled or not, is also passed to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Offers a single "to App" entry. Choosing it sets shareMode to 0 and asks the renderer for a
     * snapshot; message 920 clears doSnapshot when the bitmap arrives and opens ViewImageFull.
     */
    private fun shareInterface() {
        val v: View = findViewById(R.id.toolbar) // This view is the View in ActionBar
        val popup = PopupMenu(this, v)
        popup.menu.add(0, 1, 0, "to App")
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                1 -> {
                    this.myCafeFront?.showMsg("here...")
                    this.shareMode=0
                    this.myCafeFront?.mRenderer?.doSnapshot=true
                    SolatActivityShareInterfaceCountDownTimerClosure1x1(this).start()
                }

            }
            // Returning false leaves the click as not consumed after the snapshot has been
            // requested.
            false
        }
        popup.show()
    }
    
    private fun ignoreBatteryOptimization() {

        val packageName = getPackageName()
        val pm = appContext.getSystemService(POWER_SERVICE) as PowerManager
    }
    /**
     * On API 31 and later, checks the exact-alarm permission once. The meta flag is set to 1
     * before the check, so the settings screen opens at most on the first run that reaches this
     * code, and not again even if the user declines.
     */
    private fun scheduleExactTime() {
        var sdk_version = android.os.Build.VERSION.SDK_INT
        if(sdk_version >= 31) {
            var exactChecked = this.mOpenHelper?.get_meta_data("set","exact_alarm","0")
            if(exactChecked.equals("0")){
                this.mOpenHelper?.save_meta_data("set","exact_alarm","1")
                var am: AlarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
                Log.d(tag, "SCHEDULE_EXACT_ALARM:checking :" + exactChecked)
                var grant:Boolean  = (am.canScheduleExactAlarms())
                if (!grant) {
                    Log.d(tag, "SCHEDULE_EXACT_ALARM:checking not granted")
                    val uri: Uri = Uri.parse("package:" + getPackageName())
                    startActivity(Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, uri))
                } else {
                    Log.d(tag, "SCHEDULE_EXACT_ALARM: granted")
                }
            }
        }


    }
    @Throws(PackageManager.NameNotFoundException::class)
    private fun getAppVersionName(): String? {
        // getPackageInfo for the app's own package; the versionName, versionCode and packageName
        // it returns are sent to the server by CloudSync command 1000.
        var packageInfo: PackageInfo = this.appContext.getPackageManager()
            .getPackageInfo(this.appContext.getPackageName(), 0)
        return packageInfo.versionName
    }

    @Throws(PackageManager.NameNotFoundException::class)
    private fun getAppVersion(): Int {
        var packageInfo: PackageInfo = this.appContext.getPackageManager()
            .getPackageInfo(this.appContext.getPackageName(), 0)
        return packageInfo.versionCode
    }


    /**
     * Upper-cases only the first character and returns an empty input as "". For example, "maker"
     * becomes "Maker", and "Zeta" is returned as is.
     */
    private fun capitalize(s: String): String? {
        if (s.length == 0) {
            return ""
        }
        val first = s[0]
        return if (Character.isUpperCase(first)) {
            s
        } else {
            Character.toUpperCase(first).toString() + s.substring(1)
        }
    }

    /**
     * Avoids repeating the brand. For example, manufacturer maker with model maker X1 gives "Maker
     * X1", while manufacturer maker with model Z9 gives "Maker Z9".
     */
    private fun getDeviceName(): String? {
        val manufacturer = android.os.Build.MANUFACTURER
        val model = android.os.Build.MODEL
        return if (model.startsWith(manufacturer)) {
            capitalize(model)
        } else {
            capitalize(manufacturer) + " " + model
        }
    }

    @Throws(PackageManager.NameNotFoundException::class)
    private fun getAppPackage(): String {
        var packageInfo: PackageInfo = this.appContext.getPackageManager()
            .getPackageInfo(this.appContext.getPackageName(), 0)
        return packageInfo.packageName
    }

    /**
     * Stores every fetched token under token/value. The hosted flag becomes 1 only after CloudSync
     * command 1000 returns data, and the old token is compared with the new one only once hosted
     * is 1.
     */
    private fun getFCMToken() {
        val activity = this
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.d(
                    tag,
                    "Fetching FCM registration token failed",
                    task.exception
                )
                return@addOnCompleteListener
            }
            // Get new FCM registration token
            val token: String? = task.result
            Log.d(tag, "FCM Token received")
            val old_token: String? =
                activity.mOpenHelper?.get_meta_data("token", "value", "")
            activity.mOpenHelper?.save_meta_data("token", "value", token)
            val hosted: String? =
                activity.mOpenHelper?.get_meta_data("token", "hosted", "0")

            if (hosted.equals("0")) {
                return@addOnCompleteListener
            } else {
                if (old_token.equals(token)) {
                    return@addOnCompleteListener
                }
            }
        }

    }

    override fun onPause() {
        super.onPause()


        // Location updates are removed and the receivers are unregistered on every pause, so they
        // must be registered again on each resume; unregistering a receiver that was never
        // registered throws.
        this?.myCafeFront?.onPause()

        fusedClient?.removeLocationUpdates(locationCallback);
        unregisterReceiver(dataUpdateReceiver)
        unregisterReceiver(dataUpdateReceiver2)
    }


    private fun checkPermission() {
        // Runs from onResume only when notification-policy access is in order.
        var has_location: Boolean = (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)

        
        // When location is granted but drawing over other apps is not, the overlay dialog is shown
        // after a 2.5-second timer. Either way, appoverlay/requested is set to 2.
        if (!Settings.canDrawOverlays(appContext) && has_location==true) {
            // ask for the overlay permission after a short delay
            var overlayTimer: CountDownTimer = object : CountDownTimer(2500, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    Log.d(tag, "interval1")
                }

                override fun onFinish() {
                    accessDrawOverlays()
                }
            }
            overlayTimer.start()
            this.mOpenHelper?.save_meta_data("appoverlay", "requested", "2");
        }
        else{
            this.mOpenHelper?.save_meta_data("appoverlay", "requested", "2");
        }

        
    }


/**
 * reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 is OpenGL ES 2.0. A
 * device reporting 0x30000 (3.0) passes, and 0x10001 (1.1) does not.
 */
fun checkOpenGLES20Support(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val configurationInfo = activityManager.deviceConfigurationInfo
        return configurationInfo.reqGlEsVersion >= 0x20000
    }

    internal val tag: String = SolatActivity::class.java.simpleName
    private var mInterstitialAd: InterstitialAd? = null

    /**
     * Redraws the prayer time display when a location update is broadcast.
     */
    private val dataUpdateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, arg1: Intent) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)

            // Only LOCATION_UPDATE does work here. A code preference of UNKNOWN skips the redraw;
            // display mode 0 re-renders through the renderer's ImageRendererTask, mode 4
            // regenerates the old-style image, and other modes are left unchanged.
            if (arg1.action == "LOCATION_UPDATE") {
                if (prefs.getString("code", "") == "UNKNOWN") {
                    // no known location yet, nothing to redraw
                } else {
                    if (myCafeFront!!.mRenderer.display_mode == 0) {
                        Thread(myCafeFront!!.mRenderer.ImageRendererTask(mUpdateHandler)).start()
                    } else if (myCafeFront!!.mRenderer.display_mode == 4) {
                        Thread(GenOldSolatImageTask(mUpdateHandler)).start()
                    }
                }
            } else if (arg1.action == "UPDATE_BADGE") {
            }
        }
    }

    /**
     * Refreshes everything that may have changed while the activity was in the background: cleanup
     * work, the profile header, the mode-4 image and the badge. It then registers the receivers
     * and may load an interstitial ad.
     */
    override fun onResume() {
        super.onResume()

        // Cancelling by tag before enqueuing means that work started from here leaves at most one
        // pending cleanup UpdateWorker, however often the activity resumes.
        WorkManager.getInstance(this).cancelAllWorkByTag("cleanup")
        val callCleanup = OneTimeWorkRequestBuilder<UpdateWorker>()
            .addTag("cleanup")
            .build()
        WorkManager.getInstance(this).enqueue(callCleanup)


        if (myCafeFront != null)
            myCafeFront!!.onResume()

        Log.d(tag, "resume:start...2")
        try {
            // The header is reloaded only for a logged-in user with a non-empty id; a
            // NullPointerException during the reload is swallowed.
            if (userId != null) {
                if (userId!!.isNotEmpty()) {
                    loadProfile()
                }
            }

        } catch (e: NullPointerException) {

        }


        // Display mode 4 draws its prayer times from a generated bitmap, so it is rebuilt on every
        // resume.
        if (myCafeFront != null) {
            if (myCafeFront!!.mRenderer != null) {
                if (myCafeFront!!.mRenderer.display_mode == 4) {
                    Thread(GenOldSolatImageTask(mUpdateHandler)).start()
                }
            }
        }

        if (resumeSecond!!) {
            Log.d(tag, "resume:start...4.1")
        }
        resumeSecond = true


        val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)
        val badge = findViewById<TextView>(R.id.notify_display)
        // The badge view shows the stored BADGE count when it is positive and hides otherwise, so
        // setBadge(…, 0) elsewhere hides it on the next resume.
        if (prefs.getInt("BADGE", 0) > 0) {
            badge.text = prefs.getInt("BADGE", 0).toString()
            badge.visibility = View.VISIBLE
        } else {
            badge.visibility = View.GONE
        }

        Log.d(tag, "...here...")

        // onResume registers the receivers for six actions on every resume. Each registration
        // should be matched by an unregister, or resumes will stack registrations.
        val filter = IntentFilter("LOCATION_UPDATE")

        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from these receivers; recent
        // Android versions require an exported choice when registering at run time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ContextCompat.registerReceiver(
                this,
                dataUpdateReceiver, filter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(
                this,  dataUpdateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(dataUpdateReceiver, filter)
        }
        Log.d(tag, "...here...3")
        val record = IntentFilter("MEDIA_PLAY")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(dataUpdateReceiver2, record, ContextCompat.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(dataUpdateReceiver2, record)
        }

        val record_stop = IntentFilter("MEDIA_STOP")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(dataUpdateReceiver2, record_stop, ContextCompat.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(dataUpdateReceiver2, record_stop)
        }

        val silent_mode = IntentFilter("SILENT_MODE")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(dataUpdateReceiver, silent_mode, ContextCompat.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(dataUpdateReceiver, silent_mode)
        }

        val uploadfiles = IntentFilter("UPLOAD_SERVICE")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(dataUpdateReceiver, uploadfiles, ContextCompat.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(dataUpdateReceiver, uploadfiles)
        }

        val update_badge = IntentFilter("UPDATE_BADGE")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(dataUpdateReceiver, update_badge, ContextCompat.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(dataUpdateReceiver, update_badge)
        }

        val provider = SolatApplication.get_ads_network()
        // myrand is 1 to 5, and an ad is considered only for 2 or 4. When the MEDIA_STOP
        // preference is false, a miss is rerolled over 1 to 4. The chance is then 0.4 + 0.6 × 0.5
        // = 0.7, against 0.4 with the default true.
        var myrand = Random.nextInt(5) + 1
        if(myrand != 2 && myrand != 4){
            if(!prefs.getBoolean("MEDIA_STOP",true))
                myrand = Random.nextInt(4) + 1
        }

        var granted = true
        // The status-only check never opens a dialog. When policy access is missing, granted stays
        // false and both the overlay check and the ad are skipped.
        if (!CheckNotificationPolicyAccess(true)) {
            granted = false
        }else{
            checkPermission()
        }
        Log.d(tag,"ads: granted:"+granted+" times_run:"+timesrun+" ads_loaded:"+adsLoaded+" myrand:"+myrand+" isNotActivate:"+isNotActivate)
        // An ad needs all of these: policy access in order, no ad loaded yet, a winning roll, ads
        // still enabled for this user, and more than three launches.
        if (granted && !adsLoaded && (myrand == 2 || myrand == 4) && isNotActivate) {
            if(timesrun > 3) {
                // Set before the load starts, so message 7777 no longer reveals the main content
                // and the ad callbacks take over.
                adsInit = true

                // Only the admob provider loads here, and only while no interstitial object is
                // held.
                if (provider == "admob" && mInterstitialAd == null) {
                    InterstitialAd.load(
                        this,
                        resources.getString(R.string.interstitial_main),
                        AdRequest.Builder().build(),
                        object : InterstitialAdLoadCallback() {
                            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                                // The mInterstitialAd reference will be null until
                                // an ad is loaded.
                                mInterstitialAd = interstitialAd
                                mInterstitialAd!!.fullScreenContentCallback =
                                    SolatActivityOnResumeOnAdLoadedClosure1x1(this@SolatActivity)
                                // Showing is delayed by displayInterstitial's two-second timer,
                                // and the content callback set just above handles what follows.
                                displayInterstitial()
                                Log.i(tag, "onAdLoaded")
                            }

                            // On failure, the start layer is removed and the hidden content and
                            // action bar are shown, as message 7777 would do.
                            override fun onAdFailedToLoad(adError: LoadAdError) {
                                // Handle the error
                                Log.d(tag, "failed to load ads:" + adError.code)
                                findViewById<LinearLayout>(R.id.start_layer).visibility = View.GONE
                                findViewById<MyScrollView>(R.id.fragment_scroll_id).visibility = View.VISIBLE
                                findViewById<RelativeLayout>(R.id.event_list_buttons33).visibility = View.VISIBLE

                                supportActionBar?.show()
                            }
                        })
                }
            }
        }


        firstLaunch = false
        Log.d(tag, "resume:start...8")
    }


    /**
     * Marks the ad as loaded at once, then shows it after a two-second countdown, checking again
     * that the ad object is still present.
     */
    private fun displayInterstitial() {
        if (mInterstitialAd != null) {
            adsLoaded = true
            Log.d(tag, "displayIntersitial")
            object : CountDownTimer(2000, 100) {
                override fun onTick(millisUntilFinished: Long) {

                }

                override fun onFinish() {
                    if (mInterstitialAd != null) {
                        mInterstitialAd!!.show(this@SolatActivity)
                    }
                }
            }.start()

        }
    }

    @Throws(IOException::class)
    fun copy(src: File, dst: File) {
        FileInputStream(src).use { inputStream ->
            FileOutputStream(dst).use { outputStream ->
                val buf = ByteArray(1024)
                var len: Int
                while (inputStream.read(buf).also { len = it } > 0) {
                    outputStream.write(buf, 0, len)
                }
            }
        }
    }


    @Throws(IOException::class)
    fun copy(input: InputStream, out: FileOutputStream) {
        input.use {
            out.use {
                val buf = ByteArray(1024)
                var len: Int
                while (input.read(buf).also { len = it } > 0) {
                    out.write(buf, 0, len)
                }
            }
        }
    }

    /**
     * Picks the profile image for the drawer header. It uses the local file recorded for
     * "<userId>_profile" when that file exists under the external path, and the profile_url
     * preference otherwise. With no usable link, the header is left unchanged.
     */
    private fun loadProfile() {
        var link:String?=null
        val prefs = PreferenceManager.getDefaultSharedPreferences(this /* Activity context */)
        link = prefs.getString("profile_url","")
        var imgPath: File? = null

        val appFolder = BravivexApplication.get_external_path()

        // This id is the same file name message 61 uses when it downloads the profile picture, so
        // a finished download is found here on the next reload.
        val url = mOpenHelper?.get_link_file_by_id("${userId}_profile")
        if(url !=null){
            if(url.isNotEmpty()) {
                imgPath = File(appFolder, url)
                link = if (imgPath.exists()) {
                    imgPath.absolutePath
                } else {
                    prefs.getString("profile_url", "")
                }
            }else{
                link = prefs.getString("profile_url","")
            }
        }

        if(link !=null) {
            if (link.isNotEmpty()) {
                val headerView = findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)

                val aq = AQuery(headerView)


                var email = prefs.getString("user_email", "")
                // A stored value of "0" is shown as an empty field.
                if (email == "0") {
                    email = ""
                }
                var nickname = prefs.getString("nickname", "")
                if (nickname == "0") {
                    nickname = ""
                }
                aq.id(R.id.textView).text(email)
                aq.id(R.id.display_name).text(nickname)
                val profileCallback = SolatActivityLoadProfileCbClosure()
                // animation(-1) and ratio(1f) request no fade and a square image view for the
                // avatar.
                profileCallback.url(link).animation(-1).ratio(1f)
                aq.id(R.id.imageView).image(profileCallback)
            }
        }

    }

    /**
     * Returns the class name of the first launcher activity that belongs to this package, or ""
     * when the query finds none.
     */
    fun getLauncherClassName(context: Context): String {
        val pm = context.packageManager
        //create the intent with default start activity for your application
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        val list = pm.queryIntentActivities(intent, 0)
        for (resolveInfo in list) {
            val activityInfo = resolveInfo.activityInfo
            val applicationInfo = activityInfo.applicationInfo
            val applicationInfo1 = applicationInfo

            if (applicationInfo1.packageName.equals(
                    context.packageName,
                    ignoreCase = true
                )
            ) {
                val launcherClassName = activityInfo.name
                return launcherClassName
            }
        }
        return ""
    }

    /**
     * Broadcasts the launcher badge count, restricted by setPackage to this app's own receivers,
     * and stores the same count as BADGE, which onResume reads to show or hide the in-app badge.
     */
    fun setBadge(context: Context, count: Int) {
        val launcherClassName = getLauncherClassName(context)
        val intent = Intent("android.intent.action.BADGE_COUNT_UPDATE")
        intent.putExtra("badge_count", count)
        intent.putExtra("badge_count_package_name", context.packageName)
        intent.putExtra("badge_count_class_name", launcherClassName)
        intent.setPackage(packageName)
        context.sendBroadcast(intent)
        val prefs = PreferenceManager.getDefaultSharedPreferences(this /* Activity context */)
        val editPrefs = prefs.edit()
        editPrefs.putInt("BADGE", count)
        editPrefs.commit()
    }


    /**
     * Setting TYPE_NULL also stops the keyboard from opening again when the field next gets focus.
     */
    public fun hideSoftKeyboard(input: EditText) {
        input.inputType = InputType.TYPE_NULL
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(input.windowToken, 0)
    }

    /**
     * Player for the verse chosen in message 804. The previous player is stopped and released
     * before a new one is made, so at most one plays at a time.
     */
    private var mMediaPlayer : MediaPlayer? = null

    /**
     * Created with the activity. handleImage and message 805 schedule saves through it, and
     * saveImage runs on the main thread.
     */
    private val mSavingHandler = SavingHandler()

    /**
     * Single dispatcher for every message posted to mUpdateHandler. Each code starts an activity,
     * edits the renderer's texture list or updates a view, and codes not listed are ignored.
     */
    fun activityhandleMessage(msg: Message) {

        Log.d(tag, "what:" + msg.what)
        when (msg.what) {
            111 -> {
                // Signup is launched through startSignup, so a successful return refreshes login
                // state and the header.
                val signup = Intent(this@SolatActivity, SignUpActivity::class.java)
                signup.putExtra("signup", true)
                signup.putExtra("venueid", "")
                signup.putExtra("eula", "https://www.prayerapp.example/privacy-eula.php")
                startSignup.launch(signup)

            }
            112 -> {
                val setting = Intent(this@SolatActivity, SettingActivity::class.java)
                setting.putExtra("userid", userId)
                setting.putExtra("waktu_solat", true)
                startActivity(setting)
            }
            // The gallery opens only once a location fix exists; before that the message is
            // dropped.
            345 -> if (mCurrentLocation != null) {

                val galleryView = Intent(this, ActivityGallery::class.java)
                galleryView.putExtra("camera", false)
                galleryView.putExtra("lat", mCurrentLocation?.latitude)
                galleryView.putExtra("lng", mCurrentLocation?.longitude)
                galleryView.putExtra("userid", userId)
                startActivity(galleryView)
            }
            346 -> {
                // Reloads the timeline table, shows the header progress bar and asks the server
                // for action 16.
                myCafeFront?.auto_load_timeline = true
                myCafeFront?.load_table()
                myCafeFront?.proceed = true

                myCafeFront?.TitleView?.findViewById<View>(R.id.pbHeaderProgress)?.visibility = View.VISIBLE
                myCafeFront?.do_svr_action(16, null, null, true)
            }
            // Same capture flow as the camera menu item: a new file, a FileProvider URI and the
            // result through startPickCamera.
            600 -> {
                var file: File? = null
                try {
                    file = createImageFile()
                } catch(e: IOException) {

                }
                // Continue only if the File was successfully created
                if (file != null) {
                    val flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    takePictureIntent.flags = flags
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(this, resources.getString(com.ixremex.lib.R.string.file_provider), file))
                    startPickCamera.launch(takePictureIntent)
                }
            }
            404 -> {
                // Snapshots the view passed in the message to timeline_share.png in the external
                // path, replacing any earlier file, then opens ViewImageFull on it. A failed write
                // is swallowed, and the bitmap is recycled afterwards either way.
                val v1 = msg.obj as View
                val bmp = getViewBitmap(v1)

                if (bmp != null) {
                    val path = BravivexApplication.get_external_path()
                    val filename_external = "timeline_share.png"
                    val file = File(path, filename_external)
                    if (file.exists())
                        file.delete()

                    try {
                        // write the bytes in file
                        val fos2 = FileOutputStream(file)
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, fos2)

                        // PNG is a lossless format, the compression factor (100) is ignored

                        fos2.flush()
                        fos2.close()

                        Log.d("save", file.absolutePath)


                        val intent_view = Intent(this, ViewImageFull::class.java)
                        intent_view.putExtra("url_link", file.absolutePath)
                        intent_view.putExtra("whatsapp_only", true)
                        intent_view.putExtra("userid", userId)
                        startActivity(intent_view)

                    } catch (e: IOException) {

                    }

                    bmp.recycle()
                }
            }
            304 -> {
                Thread(GenOldSolatImageTask(mUpdateHandler)).start()
            }
            305 -> {

                Log.d(tag, "what:(2):" + msg.what)
                Log.d(tag, "message:305")
                // Bitmap made by GenOldSolatImageTask. It is added as texture solat_old_display at
                // z_order 0 under the mutex, and the clock's display_style is then copied from
                // MyCafeFront.
                val bmp = msg.obj as Bitmap

                myCafeFront?.mRenderer?._mutex?.lock()
                val texture_02 = BitmapTexture(bmp, "solat_old_display.png")
                texture_02.mode = 1
                texture_02.z_order = 0
                texture_02.visible = true
                texture_02.ServiceID = "solat_old_display"
                texture_02.touch_filtered = false
                myCafeFront?.mRenderer?.bitmap_list?.add(texture_02)
                myCafeFront?.mRenderer?._mutex?.unlock()

                if (myCafeFront?.mRenderer?.solatclock != null) {
                    myCafeFront?.mRenderer?.solatclock?.display_style = myCafeFront?.display_style!!
                }
                Log.d(tag, "what:(3):" + msg.what)
            }
            306 -> {
                // Rebuilds the background texture and clock orientation after a location or
                // settings change, then regenerates location text and the prayer type.
                val local_inner_label_ontop = myCafeFront?.mRenderer?.inner_label_ontop
                val local_display_mode = myCafeFront?.mRenderer?.display_mode
                val local_altenate_theme = myCafeFront?.mRenderer?.alternate_theme
                val local_clock_theme_enabled = myCafeFront?.mRenderer?.clock_theme_enabled
                Log.d(tag, "resume: message:306: inner_label_ontop:" + local_inner_label_ontop+" display_mode:"+local_display_mode+
                      "  altenate_theme:"+local_altenate_theme+" clock_theme_enabled:"+local_clock_theme_enabled )

                val tempSolatType = myCafeFront?.mRenderer?.solatclock?.ActiveAzanStr

                // An empty active azan name clears back_posted on the renderer.
                if (tempSolatType?.length == 0) {
                    myCafeFront?.mRenderer?.back_posted = false
                }
                val prefs = PreferenceManager.getDefaultSharedPreferences(this)

                val backgndfile = prefs.getString("backgnd_img_1", "")
                Log.d(tag, "backgndfile:" + backgndfile)
                // A custom background named by backgnd_img_1 is looked for under the external
                // path. If it is absent, move2internal is called with the name and the file is
                // checked again.
                if (backgndfile != null && backgndfile.isNotEmpty()) {
                    val externalDir = BravivexApplication.get_external_path()
                    val f = File(externalDir, backgndfile)

                    if (!f.exists()) {
                        Log.d(tag, "backgndfile: notfound:" + backgndfile)
                        BravivexApplication.move2internal(backgndfile)
                    }
                    if (f.exists()) {

                        Log.i("path", f.absolutePath)
                        val backgnd_texture = BitmapTexture(null, "")
                        backgnd_texture.y = 0.0f
                        backgnd_texture.x = 0.0f
                        backgnd_texture.w = 1.0f
                        backgnd_texture.h = 1.0f
                        // The custom texture is queued invisible at z_order -5 and tied to the
                        // solat clock plugin.
                        backgnd_texture.mode = 5
                        backgnd_texture.z_order = -5
                        backgnd_texture.visible = false
                        backgnd_texture.corePlugin = myCafeFront?.mRenderer?.solatclock
                        backgnd_texture.filename = backgndfile
                        backgnd_texture.resource_file = false
                        backgnd_texture.ServiceID = "backgnd_img_1"
                        backgnd_texture.touch_filtered = false
                        myCafeFront?.mRenderer?.bitmap_list?.add(backgnd_texture)
                    } else {
                        val backgnd_texture = BitmapTexture(null, "")
                        backgnd_texture.s_x = 0.0F
                        backgnd_texture.s_y = 0.0F
                        backgnd_texture.s_w = 0.0F
                        backgnd_texture.s_h = 0.0F

                        // Default texture alpha by display_mode: 4 and 2 give 0.65, 1 gives 0.45,
                        // 3 gives fully opaque, and anything else gives 0.25.
                        if (myCafeFront?.mRenderer?.display_mode == 4)
                            backgnd_texture.color = floatArrayOf(1f, 1f, 1f, 0.65f)
                        else if (myCafeFront?.mRenderer?.display_mode == 2)
                            backgnd_texture.color = floatArrayOf(1f, 1f, 1f, 0.65f)
                        else if (myCafeFront?.mRenderer?.display_mode == 1)
                            backgnd_texture.color = floatArrayOf(1f, 1f, 1f, 0.45f)
                        else if (myCafeFront?.mRenderer?.display_mode == 3) {
                            backgnd_texture.color = floatArrayOf(1f, 1f, 1f, 1.0f)
                        } else
                            backgnd_texture.color = floatArrayOf(1f, 1f, 1f, 0.25f)


                        backgnd_texture.mode = 5
                        backgnd_texture.texture_index = 0
                        backgnd_texture.z_order = -5
                        backgnd_texture.visible = false
                        backgnd_texture.corePlugin = myCafeFront?.mRenderer?.solatclock
                        backgnd_texture.filename = "dubai_mosque"
                        backgnd_texture.ServiceID = "backgnd_img_1"
                        backgnd_texture.touch_filtered = false

                        // While an azan is active, a per-prayer image stored as backgnd1/<prayer>
                        // can replace the default picture.
                        if (tempSolatType != null) {
                            val helper = BravivexApplication.getHelper(this)
                            val imgpath = helper.get_meta_data("backgnd1", tempSolatType)
                            Log.d(tag, "imgpath:$imgpath")

                            if (imgpath!!.length > 0) {
                                var f: File = File(imgpath)
                                // Only the base name is kept and looked for under uploads in the
                                // external path. For example, /a/b/pic.png becomes
                                // uploads/pic.png. If move2internal makes that file appear, its
                                // path is written back to the meta row.
                                val bn = imgpath.substring(imgpath.lastIndexOf("/") + 1)
                                val fn2 = "uploads/$bn"
                                val externalDir = BravivexApplication.get_external_path()
                                val f2 = File(externalDir, fn2)
                                if (!f2.exists()) {
                                    Log.d(tag, "not found imgpath:" + imgpath)
                                    BravivexApplication.move2internal(fn2)
                                    if (f2.exists()) {
                                        helper.save_meta_data("backgnd1", tempSolatType, f2.absolutePath)
                                    }
                                }
                                if (f2.exists())
                                    f = f2

                                if (f.exists()) {
                                    // The loader reads filename under the external path, so the
                                    // file found is given relative to it.
                                    backgnd_texture.filename = f.absoluteFile.relativeTo(externalDir).path
                                    Log.d(tag, "file:" + backgnd_texture.filename)
                                    backgnd_texture.resource_file = false
                                }
                            }
                        }

                        myCafeFront?.mRenderer?.bitmap_list?.add(backgnd_texture)
                    }
                } else {
                    // With no custom background, the same default and per-prayer logic runs as in
                    // the branch where the custom file is missing.
                    val backgnd_texture = BitmapTexture(null, "")
                    backgnd_texture.s_x = 0.0F
                    backgnd_texture.s_y = 0.0F
                    backgnd_texture.s_w = 0.0F
                    backgnd_texture.s_h = 0.0F

                    if(myCafeFront?.mRenderer?.display_mode==4)
                        backgnd_texture.color = floatArrayOf(1f, 1f, 1f, 0.65f)
                    else if (myCafeFront?.mRenderer?.display_mode == 2)
                        backgnd_texture.color = floatArrayOf(1f, 1f, 1f, 0.65f)
                    else if (myCafeFront?.mRenderer?.display_mode==1)
                        backgnd_texture.color = floatArrayOf(1f, 1f, 1f, 0.45f)
                    else if (myCafeFront?.mRenderer?.display_mode == 3) {
                        backgnd_texture.color = floatArrayOf(1f, 1f, 1f, 1.0f)
                    }
                    else
                        backgnd_texture.color = floatArrayOf(1f, 1f, 1f, 0.25f)


                    backgnd_texture.mode = 5
                    backgnd_texture.texture_index =  0
                    backgnd_texture.z_order = -5
                    backgnd_texture.visible =false
                    backgnd_texture.corePlugin = myCafeFront?.mRenderer?.solatclock
                    backgnd_texture.filename = "dubai_mosque"
                    backgnd_texture.ServiceID = "backgnd_img_1"
                    backgnd_texture.touch_filtered = false

                    if(tempSolatType!=null) {
                        val helper = BravivexApplication.getHelper(this)
                        val imgpath = helper.get_meta_data("backgnd1", tempSolatType)
                        Log.d(tag, "imgpath:" + imgpath)

                        // Same rebasing as above: the stored path's base name is looked for under
                        // uploads, and the meta row is rewritten when the file appears there.
                        if (imgpath!!.isNotEmpty()) {
                            var f: File = File(imgpath)
                            val bn = imgpath.substring(imgpath.lastIndexOf("/")+1)
                            val fn2 = "uploads/$bn"
                            val externalDir = BravivexApplication.get_external_path()
                            val f2 = File(externalDir, fn2)
                            if (!f2.exists()) {
                                Log.d(tag, "not found imgpath:"+imgpath)
                                BravivexApplication.move2internal(fn2)
                                if (f2.exists()) {
                                    helper.save_meta_data("backgnd1", tempSolatType, f2.absolutePath)
                                }
                            }
                            if (f2.exists())
                                f = f2

                            if (f.exists()) {
                                backgnd_texture.filename = f.absoluteFile.relativeTo(externalDir).path
                                Log.d(tag,"file:"+backgnd_texture.filename)
                                backgnd_texture.resource_file = false
                            }
                        }
                    }

                    myCafeFront?.mRenderer?.bitmap_list?.add(backgnd_texture)
                }

                // The clock_wise texture's vert_mirror follows prefAntiClockWise after
                // reloadsettings. Anticlockwise gives false, and clockwise gives true.
                myCafeFront?.mRenderer?._mutex?.lock()
                val clockwise = myCafeFront?.mRenderer?.sceneSprite?.texture_list?.get("clock_wise")
                if (clockwise != null) {
                    val clockwiseTexture = myCafeFront?.mRenderer?.sceneSprite?.texture_list?.get("clock_wise") as TextureObject
                    myCafeFront?.mRenderer?.reloadsettings()
                    if (myCafeFront?.mRenderer?.prefAntiClockWise!!) {

                        clockwiseTexture.vert_mirror = false
                    } else {
                        clockwiseTexture.vert_mirror = true
                    }
                }
                myCafeFront?.mRenderer?._mutex?.unlock()
                myCafeFront?.mRenderer?.gen_Location()

                myCafeFront?.mRenderer?.setup_solat_type()
            }
            307 -> {
                val localDisplayMode = myCafeFront?.mRenderer?.display_mode
                Log.d(tag, "307: display_mode:" + localDisplayMode)
                // Under the mutex, regenerates location text and the clock theme, and in display
                // mode 4 also rebuilds the old-style image.
                myCafeFront?.mRenderer?._mutex?.lock()
                myCafeFront?.mRenderer?.gen_Location()
                myCafeFront?.mRenderer?.set_clock_theme()
                if(myCafeFront?.mRenderer?.display_mode==4)
                    Thread(GenOldSolatImageTask(mUpdateHandler)).start()
                myCafeFront?.mRenderer?._mutex?.unlock()
            }
            308 -> {
                  Log.d(tag, "308:")
                  // Under the mutex, adds invisible textures keyed clock_label, clock_frame, hour,
                  // minute and second, sets the hand pixel values and turns the clock theme off.
                  myCafeFront?.mRenderer?._mutex?.lock()
                  myCafeFront?.mRenderer?.gen_Location()
                  myCafeFront?.mRenderer?.set_clock_theme()

                // Texture 10
                val texture_10 =   BitmapTexture(null, "")
                texture_10.s_x = 501f
                texture_10.s_y = 1f
                texture_10.s_w = 398f
                texture_10.s_h = 398f

                texture_10.color2 = floatArrayOf(0f, 0.75f, 1.0f, 1.0f)
                texture_10.mode = 5
                texture_10.texture_index = 0

                texture_10.resource_file = false
                texture_10.filename = "location.png"
                texture_10.ServiceID = "clock_label"
                texture_10.z_order = 1
                texture_10.visible = false

                // The hand pixel values are set before the textures are added, inside the same
                // locked section, so the renderer sees both together.
                myCafeFront?.mRenderer?.second_pixel = 55f
                myCafeFront?.mRenderer?.minute_pixel = 150f
                myCafeFront?.mRenderer?.hour_pixel = 84f
                myCafeFront?.mRenderer?.bitmap_list?.add(texture_10)

                val backgnd_texture = BitmapTexture(null, "")
                backgnd_texture.s_x = 400.0F
                backgnd_texture.s_y = 400.0F
                backgnd_texture.s_w = 400.0F
                backgnd_texture.s_h = 400.0F


                backgnd_texture.s_y = 800.0F
                backgnd_texture.s_w = 400.0F
                backgnd_texture.s_h = 400.0F

                backgnd_texture.color = floatArrayOf(0.75f,0.75f,0.75f,0.75f)
                backgnd_texture.color2 = floatArrayOf(0.95f,0.95f,0f,0.45f)

                backgnd_texture.mode = 5
                backgnd_texture.z_order = 2
                backgnd_texture.visible=false
                backgnd_texture.texture_index = 0
                backgnd_texture.priority = 0
                backgnd_texture.resource_file = false
                backgnd_texture.filename = "location.png"
                backgnd_texture.ServiceID = "clock_frame"
                backgnd_texture.angle = 0f
                myCafeFront?.mRenderer?.bitmap_list?.add(backgnd_texture)


                val texture_2  = BitmapTexture(null, "")
                texture_2.s_x = 329f
                texture_2.s_y = 3f
                texture_2.s_w = 154f
                texture_2.s_h = 362f

                texture_2.color = floatArrayOf(1.0f, 0.75f, 0.0f, 0.75f)
                texture_2.mode = 3
                texture_2.texture_index = 0
                texture_2.z_order = 3
                texture_2.ServiceID = "hour"
                texture_2.visible = false
                myCafeFront?.mRenderer?.bitmap_list?.add(texture_2)


                val texture_3  = BitmapTexture(null, "")
                texture_3.s_x = 728f
                texture_3.s_y = 83f
                texture_3.s_w = 68f
                texture_3.s_h = 515f
                texture_3.color = floatArrayOf(1.0f, 0.85f, 0.0f, 0.75f)
                texture_3.mode = 3
                texture_3.texture_index = 0
                texture_3.z_order = 4
                texture_3.ServiceID = "minute"
                texture_3.visible= false
                myCafeFront?.mRenderer?.bitmap_list?.add(texture_3)

                // Texture 4
                val texture_4 =  BitmapTexture(null, "")
                texture_4.s_x = 618f
                texture_4.s_y = 399f
                texture_4.s_w = 23f
                texture_4.s_h = 193f
                texture_4.color = floatArrayOf(1.0f, 0.5f, 0.0f, 0.50f)
                texture_4.mode = 3
                texture_4.texture_index = 0
                texture_4.z_order = 5
                texture_4.ServiceID = "second"
                texture_4.visible= false
                myCafeFront?.mRenderer?.bitmap_list?.add(texture_4)

                myCafeFront?.mRenderer?.clock_theme_enabled = false

                myCafeFront?.mRenderer?._mutex?.unlock()

            }
            309 -> {
                // Sends an update notification that carries ringer_normal true through
                // ActifNotification.
                val ii2 = Intent("bravivex.waktusolat.com.ACTION_ONE")
                ii2.putExtra("ringer_normal", true)

                ActifNotification(
                    this,
                    ii2,
                    false,
                    true,
                    "update"
                )

            }
            801 -> {
                // Identical to message 600: takes a photo into a new file, with the result through
                // startPickCamera.
                var file: File? = null
                try {
                    file = createImageFile()
                } catch(e: IOException) {

                }
                // Continue only if the File was successfully created
                if (file != null) {
                    val flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    takePictureIntent.flags = flags
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(this, resources.getString(com.ixremex.lib.R.string.file_provider), file))
                    startPickCamera.launch(takePictureIntent)
                }
            }

            802 -> {
                // Opens the gallery picker; the pick comes back through startPickImage.
                val pickIntent = Intent(Intent.ACTION_PICK)

                pickIntent.type = "image/*"

                startPickImage.launch(pickIntent)
            }
            803 -> {
                // Emptying backgnd_img first means backgndpath reads back as empty, so
                // def_back_wide.PNG in MyCafeFront's directory is the file deleted. The clock
                // background is then redrawn and its layout colour reset to adarkgreen.
                if (myCafeFront?.ClockView != null) {
                    val prefs = PreferenceManager.getDefaultSharedPreferences(this)
                    val editor = prefs.edit()
                    editor.putString("backgnd_img", "")
                    editor.apply()
                    val backgndpath = prefs.getString("backgnd_img", "")
                    var f = File(backgndpath)
                    if (!f.exists()) {
                        f = File(myCafeFront?.directory, "def_back_wide.PNG")
                    }
                    if (f.exists()) {
                        f.delete()
                    }
                    AQuery(myCafeFront?.ClockView).id(R.id.clock_backgnd).image(f, 300)
                    val layout_ontop = myCafeFront?.ClockView?.findViewById<View>(R.id.solat_clock_id)
                    layout_ontop?.setBackgroundResource(R.color.adarkgreen)
                }
            }
            804 -> {
                // Plays one verse from a downloaded zip. For example, SuraID 2 and VerseID 255
                // open adzans/<reciter>/002.zip and look for entry 002255.mp3.
                val dropped_btn = myCafeFront?.selectedview?.tag as JSONObject
                val externalDir = BravivexApplication.get_external_path()
                val azan = myCafeFront?.reciter
                val zipfile = "adzans/" + azan + "/" + String.format("%03d", (dropped_btn.optInt("SuraID"))) + ".zip"
                val f = File(externalDir, zipfile)
                Log.d("file", f.absolutePath)

                if (f.exists()) {
                    try {
                        val zipFile = ZipFile(f)
                        val entry = String.format("%03d%03d", dropped_btn.optInt("SuraID"), dropped_btn.optInt("VerseID")) + ".mp3"
                        Log.d(tag, "entry:$entry")
                        val zip_entry = zipFile.getEntry(entry)
                        if (zip_entry != null) {
                            // Any earlier verse is stopped and released, and its temp file
                            // deleted, before the new one is extracted.
                            if (mMediaPlayer != null) {
                                if (mMediaPlayer?.isPlaying == true)
                                    mMediaPlayer?.stop()
                                mMediaPlayer?.release()
                                mMediaPlayer = null
                                tempFile?.delete()
                            }
                            // The entry is copied to a temp file because MediaPlayer is given a
                            // file path here; the file is deleted again when playback completes.
                            val input = zipFile.getInputStream(zip_entry)
                            tempFile = File.createTempFile("_AUDIO_", ".mp3")

                            val fs = FileOutputStream(tempFile)
                            copy(input, fs)

                            mMediaPlayer = MediaPlayer()
                            mMediaPlayer?.setDataSource(tempFile?.absolutePath)
                            mMediaPlayer?.prepare()
                            mMediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
                            mMediaPlayer?.isLooping = false
                            mMediaPlayer?.start()
                            mMediaPlayer?.setOnCompletionListener {
                                tempFile?.delete()
                            }
                        }
                    } catch(e: IOException) {

                    }
                }
            }
            805 -> {
                // Show the stored background in the GPU image view while it is being adjusted
                if (!backgnd_adjusting!!) {

                    val prefs = PreferenceManager.getDefaultSharedPreferences(this)
                    val backgndpath = prefs.getString("backgnd_img", "")
                    if (prefs.getBoolean("backgnd_adjust", false)) {
                        return
                    }
                    val editor = prefs.edit()
                    // backgnd_adjust is written true before the file and view checks, so the early
                    // returns below still leave it set.
                    editor.putBoolean("backgnd_adjust", true)
                    editor.apply()
                    val f = File(backgndpath!!)
                    if (!f.exists()) {
                        return
                    }

                    mGPUImageView = myCafeFront?.ClockView?.findViewById<GPUImageView>(R.id.gpuimage)
                    mGPUImageView?.visibility = View.VISIBLE

                    val imageView = myCafeFront?.ClockView?.findViewById<ImageView>(R.id.clock_backgnd)
                    imageView?.setImageBitmap(null)
                    imageView?.visibility = View.GONE

                    if (mGPUImageView == null)
                        return

                    backgnd_adjusting = true
                    mGPUImageView?.setImage(f)
                    mGPUImageView?.setRatio(1.0f)
                    mSavingHandler.sleep(2000)
                }
            }
            7777 -> {
                if (!adsInit) {
                    // A start-up signal that reveals the main content, but only when no ad load
                    // has begun; otherwise the ad callbacks do it.
                    findViewById<LinearLayout>(R.id.start_layer).visibility = View.GONE
                    findViewById<MyScrollView>(com.ixremex.lib.R.id.fragment_scroll_id).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(com.ixremex.lib.R.id.event_list_buttons33).visibility = View.VISIBLE
                    supportActionBar?.show()
                }
            }
            911 -> {
                // Writes the bitmap to crop_img.png in the external path and launches
                // CropResizeActivity with square ratios; startPickCropImage handles its result.
                // Write errors are swallowed, and the bitmap is recycled in both cases.
                val obj_bmp = msg.obj as Bitmap

                try {
                    try {

                        val pkgName: String = this.packageManager.getPackageInfo(this.packageName, 0).packageName
                        Log.d(tag, "packagename: $pkgName")
                        val path = BravivexApplication.get_external_path()

                        if (!path.exists() && !path.exists())
                            path.mkdir()

                        Log.d(tag, "packagename:" + path.absolutePath)

                        val filename_external = "crop_img.png"
                        val file = File(path, filename_external)                            // the File to save to
                        try {
                            val fos = FileOutputStream(file)                        // the File to save to, append is set to false
                            obj_bmp.compress(Bitmap.CompressFormat.PNG, 100, fos)

                            fos.flush()
                            fos.close()

                            val intent = Intent(this@SolatActivity, CropResizeActivity::class.java)
                            intent.putExtra("file", filename_external)
                            intent.putExtra("width_ratio", 1.0f)
                            intent.putExtra("aspect_ratio", 1.0f)
                            startPickCropImage.launch(intent)
                        } catch (e2: IOException) {

                        }

                    } catch (e1: PackageManager.NameNotFoundException) {

                    }
                    obj_bmp.recycle()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            920 -> {
                // Renderer snapshot for sharing. doSnapshot is turned off first, so no second
                // snapshot is taken.
                myCafeFront?.mRenderer?.doSnapshot = false
                val bmp = msg.obj as Bitmap

                var mPhotoFile: File? = null
                try {
                    mPhotoFile = createImageFile("app_share")
                } catch(e: IOException) {

                }

                Log.d(tag, "shareMode:$shareMode")
                // createTempFile leaves an empty file; it is deleted and then rewritten through
                // FileOutputStream with the PNG.
                if (mPhotoFile != null && mPhotoFile.exists()) {
                    mPhotoFile.delete()
                }

                try {
                    val filename = mPhotoFile?.absolutePath
                    Log.d(tag, "shareMode:$shareMode file:$filename")
                    val outputShots = FileOutputStream(mPhotoFile)
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, outputShots)
                    outputShots.flush()
                    outputShots.close()
                    bmp.recycle()
                    if (mPhotoFile != null)
                        Log.d(tag, mPhotoFile.absolutePath)

                    // Any shareMode other than 1 opens the snapshot in ViewImageFull; with 1 it
                    // goes to ActivityGallery, and only if a location fix exists.
                    if (shareMode == null || shareMode != 1) {
                        Log.d(tag, "shareMode:$shareMode file(2):$filename")
                        val intent_view = Intent(this, ViewImageFull::class.java)
                        if (mPhotoFile != null)
                            intent_view.putExtra("url_link", mPhotoFile.absolutePath)

                        intent_view.putExtra("text_info", true)
                        intent_view.putExtra("userid", userId)
                        intent_view.putExtra("whatsapp_only", false)
                        startActivity(intent_view)
                        Log.d(tag, "shareMode:" + shareMode + " file(3):" + (mPhotoFile?.absolutePath))
                    } else {
                        if(mCurrentLocation!=null) {
                            val galleryView = Intent(this, ActivityGallery::class.java)
                            galleryView.putExtra("camera", false)
                            galleryView.putExtra("lat", mCurrentLocation!!.latitude)
                            galleryView.putExtra("lng", mCurrentLocation!!.longitude)
                            galleryView.putExtra("userid", userId)

                            if (mPhotoFile != null) {
                                galleryView.putExtra("image_path", mPhotoFile.absolutePath)
                            }
                            startActivity(galleryView)
                        }
                    }


                } catch (e2: IOException) {

                }

            }
            3000 -> {
                // The EditText carries its JSON data in its tag, and both are passed to the
                // softnet user-info popup.
                val evt = msg.obj as EditText
                val jarr = evt.tag as JSONArray
                myCafeFront?.softnetclass?.show_user_info(jarr, evt)
            }
            5000 -> {
                // Result of saveImage. The GPU view is hidden and the plain image view shown
                // again. A previous background file with a different path is deleted, and the new
                // path is stored with backgnd_adjust true.
                val f1 = msg.obj as File

                myCafeFront?.ClockView?.findViewById<GPUImageView>(R.id.gpuimage)?.visibility = View.GONE

                val img_view = myCafeFront?.ClockView?.findViewById<View>(R.id.clock_backgnd)
                img_view?.visibility = View.VISIBLE

                val layout_ontop = myCafeFront?.ClockView?.findViewById<ImageView>(R.id.solat_clock_id)
                layout_ontop?.setBackgroundColor(Color.argb(0, 255, 255, 255))


                val prefs = PreferenceManager.getDefaultSharedPreferences(this)
                var editor: SharedPreferences.Editor
                val old_file = prefs.getString("backgnd_img", "")
                if (old_file != f1.absolutePath) {
                    val f_delete = File(old_file)
                    if (f_delete.exists()) {
                        f_delete.delete()
                    }
                }

                editor = prefs.edit()

                Log.d("d", "saving...2" + f1.absolutePath)
                editor.putString("backgnd_img", f1.absolutePath)
                editor.putBoolean("backgnd_adjust", true)
                editor.apply()
                // Clearing the flag lets message 805 start a new adjustment later.
                backgnd_adjusting = false
                AQuery(myCafeFront?.ClockView).id(R.id.clock_backgnd).image(f1, 300)

            }
            1000 -> {
                // Reloads the drawer header.
                loadProfile()
            }
            2000 -> {
                // New venue entry; its result returns through startNewEvent and is added to the
                // nearby strip.
                val event_intent = Intent(this@SolatActivity, VenueDetailActivity::class.java)
                event_intent.putExtra("venueid", "")
                event_intent.putExtra("userid", userId)
                event_intent.putExtra("finish_on_done", true)
                startNewEvent.launch(event_intent)

            }
            1500 -> {
                // New course entry, started without a result callback.
                val course_intent = Intent(this@SolatActivity, NewEventActivity::class.java)
                course_intent.putExtra("venueid", "")
                course_intent.putExtra("userid", userId)
                course_intent.putExtra("finish_on_done", true)
                startActivity(course_intent)

            }
            61 -> {
                // Server status for the current user. The launcher badge is reset, the
                // notification ball is hidden when there are no unviewed items, and any profile
                // data is saved before the picture is fetched.
                val data =msg.obj as JSONObject
                setBadge(this, 0)

                if (data.optInt("unview_notification") <= 0) {
                    myCafeFront?.mRenderer?.action_ball_visible = false
                    findViewById<View>(R.id.notify_display)?.visibility = View.GONE
                }
                val local_url = data.optString("profile_url")

                // Profile fields are saved under the user id, and the picture is fetched on a
                // worker thread into the file "<userId>_profile".
                if (data.has("profile_url")) {
                    mOpenHelper?.save_meta_data("profile_name", userId, data.getString("nickname"))
                    mOpenHelper?.save_meta_data("profile_login", userId, data.getString("user_login"))
                    mOpenHelper?.save_meta_data("profile_email", userId, data.getString("user_email"))

                    val fn = userId + "_profile"

                    Thread(LoadImageFileTask(this, true, fn, mUpdateHandler, local_url, myCafeFront?.mRenderer?.mScreenWidth!!, myCafeFront?.mRenderer?.mScreenHeight!!, 1.0f, 1000, null)).start()
                }
                // A positive new_news count shows a red action ball with the count on both the
                // renderer and the notify_display2 view; zero or less clears and hides them.
                if (data.has("new_news")) {
                    if (myCafeFront?.mRenderer != null) {
                        if (data.optInt("new_news") > 0) {
                            myCafeFront?.mRenderer?.action_ball_visible = true
                            myCafeFront?.UserInput?.findViewById<TextView>(R.id.notify_display2)?.visibility = View.VISIBLE
                            myCafeFront?.mRenderer?.solatclock?.action_ball?.color = floatArrayOf(1.0f, 0.0f, 0.0f, 0.85f)
                            myCafeFront?.mRenderer?.solatclock?.action_ball?.color2 = null
                            myCafeFront?.mRenderer?.tm?.putText("action_ball_label", data.optString("new_news"))
                            myCafeFront?.UserInput?.findViewById<TextView>(R.id.notify_display2)?.text = data.optString("new_news")

                        } else {
                            myCafeFront?.mRenderer?.tm?.putText("action_ball_label", "")
                            myCafeFront?.mRenderer?.action_ball_visible = false
                            myCafeFront?.UserInput?.findViewById<TextView>(R.id.notify_display2)?.visibility = View.GONE
                        }
                    }
                }
            }

            16 -> {
                // Hides the action ball, its label and the plugin ball on the renderer.
                if (myCafeFront?.mRenderer != null) {
                    myCafeFront?.mRenderer?.action_ball_visible = false
                    myCafeFront?.mRenderer?.solatclock?.action_ball_label?.visible = false
                    myCafeFront?.mRenderer?.solatclock?.action_ball?.setInvisible()
                }
            }
            225 -> {
                // Opens the overlay permission screen for this package; a RESULT_OK return is
                // recorded by startManageOverlayPermission.
                val uri = Uri.parse("package:" + packageName)
                val permissionIntent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri)
                startManageOverlayPermission.launch(permissionIntent)
            }
            330 -> {
                // Touch events wrapped in a message are passed on to the renderer.
                myCafeFront?.mRenderer?.onTouch(msg)
            }
            else -> {

            }

        }
    }

    /**
     * Copies a view into a new bitmap through the drawing cache. The cache bitmap is copied before
     * destroyDrawingCache, which would otherwise take it away. The view's caching flag and
     * background colour are restored afterwards, and null is returned when no cache can be built.
     */
    private fun getViewBitmap(v: View): Bitmap? {
        v.clearFocus()
        v.isPressed = false

        val willNotCache = v.willNotCacheDrawing()
        v.setWillNotCacheDrawing(false)

        // Reset the drawing cache background color to fully transparent
        // for the duration of this operation
        val color = v.drawingCacheBackgroundColor
        // A transparent cache background keeps areas the view does not paint transparent in the
        // snapshot. A cache built with another colour is destroyed so that the next build uses the
        // new one.
        v.drawingCacheBackgroundColor = 0

        if (color != 0) {
            v.destroyDrawingCache()
        }
        v.buildDrawingCache()
        val cacheBitmap = v.drawingCache
        if (cacheBitmap == null) {
            Log.e(tag, "failed getViewBitmap($v)")
            return null
        }

        val bitmap = Bitmap.createBitmap(cacheBitmap)

        // Restore the view
        v.destroyDrawingCache()
        v.setWillNotCacheDrawing(willNotCache)
        v.drawingCacheBackgroundColor = color

        return bitmap
    }


    /**
     * Opens the overlay settings only when drawing over other apps is not yet allowed; nothing is
     * recorded afterwards.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    fun requestOverlayPermission(context: Context) {
        if (!Settings.canDrawOverlays(context)) {
            val myIntent =
                Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.packageName))
            context.startActivity(myIntent)
        }
    }


    /**
     * Asks about the overlay permission. Yes starts the countdown closure, and No just closes the
     * dialog.
     */
    fun accessDrawOverlays() {
        val myAlertDialog = MaterialAlertDialogBuilder(this)

        myAlertDialog.setTitle("Permission Required!")


        val that = this
        myAlertDialog
            .setIcon(R.drawable.appicon)
            .setMessage(getString(R.string.app_name) + " require permission to draw over lay")
            .setPositiveButton("Yes") { dialog, which -> SolatActivityAccessDrawOverlaysCountDownTimerClosure1x1(that).start() }
            .setNegativeButton("No") { dialog, which -> }
        myAlertDialog.show()

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    fun CheckNotificationPolicyAccess(status_only: Boolean): Boolean {
        if (prefAutoRingerSilent) {
            Log.d("autosilent", "true")
            // Only the default 0 is changed to 1, so values 1 or 2 written elsewhere are kept.
            if (mOpenHelper?.get_meta_data("appoverlay", "requested", "0") == "0") {
                mOpenHelper?.save_meta_data("appoverlay", "requested", "1")
            }
            if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                if (!notificationManager.isNotificationPolicyAccessGranted) {
                    if (!status_only) policyAccessSetting()
                    return false
                } else {
                    Log.d("autosilent", "isNotificationPolicyAccessGranted already granted")
                }
            }
        } else Log.d("autosilent", "false")
        return true
    }

    /**
     * Explains location use before the system prompt. Yes launches the fine-location request,
     * whose result goes to locationPermissionRequest, and No just closes the dialog.
     */
    private fun prominentLocationDisclosure() {
        if (!prominentdisclosurerunning) {
            prominentdisclosurerunning = true
            val myAlertDialog = MaterialAlertDialogBuilder(this)

            myAlertDialog
                .setTitle("Permission Required!")
                .setIcon(R.drawable.appicon)
                .setMessage(
                    getString(R.string.app_name) + "  " +
                            "collects location data to enable calculation of prayer times of your area and identify nearby venues when the app is opened."
                )
                .setPositiveButton("Yes") { dialog, which ->
                    try {
                        locationPermissionRequest.launch(
                            arrayOf(
                                Manifest.permission.ACCESS_FINE_LOCATION
                            )
                        )
                    } catch (e: ActivityNotFoundException) {
                        Log.d(tag, "start display setup:" + e.message)
                    }
                }
                .setNegativeButton("No") { dialog, which -> }
            myAlertDialog.show()
        }
    }

    /**
     * Shows the notification-policy dialog five seconds after the first call. Yes opens the system
     * policy-access settings, and a missing settings screen is only logged.
     */
    private fun policyAccessSetting() {
        if (!policyAccessingDisplay) {
            policyAccessingDisplay = true
            object : CountDownTimer(5000, 1000) {

                override fun onTick(millisUntilFinished: Long) {}

                override fun onFinish() {
                    Log.d(tag, "start display setup")
                    val myAlertDialog = MaterialAlertDialogBuilder(this@SolatActivity)

                    myAlertDialog.setTitle("Permission Required!")


                    myAlertDialog
                        .setIcon(R.drawable.appicon)
                        .setMessage(getString(R.string.app_name) + " require permission to notification policy access setting")
                        .setPositiveButton("Yes") { dialog, which ->
                            try {
                                startActivity(Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS))
                            } catch (e: ActivityNotFoundException) {
                                Log.d(tag, "start display setup:" + e.message)
                            }
                        }
                        .setNegativeButton("No") { dialog, which -> }
                    myAlertDialog.show()
                }
            }.start()
        }
    }



    /**
     * Checks each permission in REQUIRED_PERMISSIONS in order and stops at the first one not
     * granted.
     */
    private fun allPermissionsGranted(): Boolean {
        for (permission in REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(
                    baseContext, permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    /**
     * Routes drawer items to their screens and actions, passing userId where the target expects
     * it. Any item can afterwards trigger the rating prompt.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {



        val id = item.itemId


        if (id == R.id.nav_qibla) {
            val settings = Intent(appContext, AktifQibla::class.java)
            settings.putExtra("userid", userId)
            startActivity(settings)
        } else if (id == R.id.nav_solat_time_list) {
            val settings = Intent(appContext, SolatTimeList::class.java)
            settings.putExtra("userid", userId)
            startActivity(settings)
        } else if (id == R.id.nav_location_set) {
            val settings = Intent(appContext, Themes::class.java)
            settings.putExtra("userid", userId)
            // The location screen is started through startLocation, so a RESULT_OK return
            // refreshes the fix.
            startLocation.launch(settings)
        } else if (id == R.id.nav_display_set) {
            val settings = Intent(appContext, DisplaySetting::class.java)
            settings.putExtra("userid", userId)
            startActivity(settings)
        } else if (id == R.id.nav_prayer_time_set) {
            val settings = Intent(appContext, QuickSetting::class.java)
            settings.putExtra("userid", userId)
            startActivity(settings)
        } else if (id == R.id.nav_notification_set) {
            val settings = Intent(appContext, NotificationOptions::class.java)
            settings.putExtra("userid", userId)
            startActivity(settings)
        } else if (id == R.id.eula_view) {
            startActivity(Intent(appContext, EULAActivity::class.java))

        } else if (id == R.id.nav_advance_set) {
            val settings = Intent(appContext, NotificationSettings::class.java)
            settings.putExtra("userid", userId)
            startActivity(settings)
        } else if (id == R.id.nav_nearby_venue) {
            val settings = Intent(appContext, NearbyActivity::class.java)
            settings.putExtra("userid", userId)
            startActivity(settings)
        } else if (id == R.id.set_profile) {
            // Logged-in users go to settings; guests get message 111, which starts signup.
            if (loginOk) {
                val ulogin = Intent(appContext, SettingActivity::class.java)
                ulogin.putExtra("userid", userId)
                ulogin.putExtra("waktu_solat", true)
                startActivity(ulogin)
            } else {
                myCafeFront?.send_message(111, 0, null)
            }
        } else if (id == R.id.nav_auto_silent_set) {
            val settings = Intent(appContext, RingeModeSilent::class.java)
            settings.putExtra("userid", userId)
            startActivity(settings)
        } else if (id == R.id.nav_update_location) {
            // Same as the menu refresh: clears notify/solat meta, then reads locationUpdate for
            // its side effect.
            mOpenHelper?.save_meta_data("notify", "solat", "");
            locationUpdate

        } else if (id == R.id.set_silent_mode) {
            myCafeFront?.manualSilentMode()

        }  else if (id == R.id.nav_report_error) {
            myCafeFront?.reportSolat_errors()

        }

        // An unrated user has a one-in-five chance on each drawer tap, when nextInt(5)+1 comes out
        // as 3, of being sent to the rating screen, whose result startRating handles.
        if (!brated!! && Random.nextInt(5) + 1 == 3) {
            val intent = Intent(appContext, RegistrationRating::class.java)
            intent.putExtra("userid", userId)
            intent.putExtra("deviceid", myCafeFront?.UniqueID)
            startRating.launch(intent)

        }

        // Returning true marks the item as selected and handled.
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the first back press counts, not key repeats. Unrated users get a dialog: Yes
        // records RATED, tries the store page and finishes, while No keeps the activity open.
        // Rated users finish at once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext)
            val israted = defaultSharedPreferences.getBoolean("RATED", false)
            if (!israted) {

                val that = this
                val myAlertDialog = MaterialAlertDialogBuilder(this)

                myAlertDialog.setTitle("Do you like our app?")
                myAlertDialog
                    .setIcon(R.drawable.appicon)
                    .setPositiveButton("Yes") { dialog, which ->
                        val prefs = defaultSharedPreferences
                        val editor = prefs.edit()
                        editor.putBoolean("RATED", true)
                        editor.commit()
                        val intent = Intent(Intent.ACTION_VIEW)
                        try {
                            val packageInfo = packageManager.getPackageInfo(packageName, 0)
                            val packageName1 = packageInfo.packageName
                            val link = "market://details?id=$packageName1"
                            Log.d(tag, "link:$link")
                            intent.data = Uri.parse(link)
                            startActivity(intent)
                        } catch (e: Exception) {
                        }

                        that.finish()
                    }
                    .setNegativeButton("No") { dialog, which -> }
                myAlertDialog.show()
            } else {
                finish()
            }
            // Returning true consumes the back key, so the default back handling never runs for
            // it.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    /**
     * Server calls run through coreAsync. getUrl fills querystr and returns the base URL for a
     * command, onPreAction reads the returned JSON array, and onPostAction chains the next step.
     * Command 1000 is followed by 20, and 20 ends by arming notifications.
     */
    inner class CloudSync(context: Context) : coreAsync(context, true , mUpdateHandler) {

        override fun getUrl(cmd: Int, obj: View?): String? {
            when (cmd) {
                20 -> {
                    // lang_use defaults to 200 when the meta value is absent or empty.
                    val usetype = mOpenHelper?.get_meta_data("quranic", "lang_use")
                    var lang = 200
                    if (usetype != null && usetype.isNotEmpty()) lang = usetype.toInt()
                    val svr = nearbysvr + "actif_functions.php"
                    val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext)

                    // countrycode defaults to MY, and the field is refreshed on each call so later
                    // calls reuse it.
                    countryCode = defaultSharedPreferences.getString("countrycode", "MY").toString()

                    val follow = if (defaultSharedPreferences.getBoolean("hijri_follow", true)) "1" else "0"

                    // A null value is interpolated as the text null. Before any fix, for example,
                    // lat and lng are sent as null.
                    querystr = "id=${cmd}&userid=${userId}&lat=${mCurrentLocation?.latitude}&lng=${mCurrentLocation?.longitude}&" +
                            "mode=0&appid=${APPID}&quran=1&" +
                            "lang=${mRenderer?.prefEnglish}&lang_use=$lang&" +
                            "deviceid=${deviceid}&gmt=${mRenderer?.solatcalc?.GMT}&" +
                            "package=${getAppPackage()}&country_code=${countryCode}&hijri_follow=$follow&" +
                            "hyear=${mRenderer?.solatcalc?.h_y}&hmonth=${mRenderer?.solatcalc?.h_m}"

                    Log.d(tag, "hijri_follow: url:${querystr}")

                    return svr
                }
                1000 -> {
                    // Registration request carrying the stored token, app version, OS release and
                    // an encoded device model.
                    val regId = mOpenHelper?.get_meta_data("token", "value", "")
                    val svr = nearbysvr + "actif_functions.php"
                    val versionName = getAppVersionName()
                    querystr = "id=$cmd&regId=$regId&deviceid=${deviceid}&app=2&userid=$userId&version=${getAppVersion()}&os=${android.os.Build.VERSION.RELEASE}&fcm=1&appid=actifsolat&version_name=$versionName"
                    val deviceModel = getDeviceName()!!
                    if (deviceModel.isNotEmpty()) {
                        val encodedDeviceModel = URLEncoder.encode(deviceModel, "UTF-8")
                        querystr += "&dev_model=$encodedDeviceModel"
                    }

                    // Screen width and height of display 0 are joined with a comma and
                    // URL-encoded, so 1080,2400 is sent as 1080%2C2400.
                    val display = (context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).getDisplay(0)
                    val screenDensity = "${display.width},${display.height}"
                    if (screenDensity.isNotEmpty()) {
                        val screenDensity1 = URLEncoder.encode(screenDensity, "UTF-8")
                        querystr += "&screen=$screenDensity1"
                    }

                    querystr += "&display_style=0"
                    Log.d(tag, "cmd:$cmd token:$regId querystr:$querystr")
                    return svr
                }

            }

            return null
        }


        override fun onPreAction(cmd: Int, obj: View?, jso: JSONArray?) {
            Log.d(tag, "onPreAction cmd:$cmd")
            when (cmd) {
                // Any non-empty reply to command 1000 marks the token as hosted, which getFCMToken
                // checks.
                1000 -> if (jso != null) {
                    if (jso.length() > 0) {
                        val obj = jso.getJSONObject(0)
                        Log.d(tag, "insertitem: 0 $obj")
                        if (mOpenHelper != null) {
                            mOpenHelper?.save_meta_data("token", "hosted", "1")
                        }
                    }
                }
                20 -> {
                    if (jso != null) {
                        for (i in 0 until jso.length()) {
                            val obj = jso.getJSONObject(i)
                            val ncmd = obj.getInt("cmd")

                            // Items with cmd 1150 and a notify_status set the renderer's
                            // next-notification colour. The status active and inactive each have
                            // their own colour, and any other value keeps the grey default just
                            // assigned.
                            if (ncmd == 1150 && obj.has("notify_status")) {
                                mRenderer?.next_notification_status = floatArrayOf(0.45f, 0.45f, 0.45f, 0.45f)

                                if (obj.optString("notify_status") == "active")
                                    mRenderer?.next_notification_status = floatArrayOf(0.45f, 0.45f, 0.85f, 0.65f)
                                else if (obj.optString("notify_status") == "inactive") mRenderer?.next_notification_status = floatArrayOf(0.35f, 0.65f, 0.85f, 0.85f)
                            }
                            Log.d(tag, "insertitem: $i $obj")
                        }
                    }
                }
            }
        }

        override fun onPostAction(cmd: Int, obj: View?, err: Boolean) {
            Log.d(tag, "onPostAction cmd:$cmd")
            when (cmd) {
                1000 -> {
                    // Registration is always followed by the data request, whatever its error
                    // state.
                    do_server_action(20, null, null)
                }

                20 -> {
                    // After the data request, ActifNotification is called with an AlarmReceiver
                    // intent, labelled mainActivity.
                    val service = Intent(this@SolatActivity.appContext, AlarmReceiver::class.java)
                    ActifNotification(
                        this@SolatActivity.appContext,
                        service,
                        false,
                        true,
                        "mainActivity"
                    )
                }
            }
        }
    }



    /**
     * GL solat view that turns a coordinate pair into a LocationReceiver intent, built with the
     * same flags as continueGetLocation.
     */
    inner class GLAppSolat(context: Context) : GLActifSolat(context, false) {
        val tag = "GLAppSolat"

        override fun getSolatLocation(lat: Double, lng: Double){

            val prefs = PreferenceManager.getDefaultSharedPreferences(mContext)
            // Reads the setup markers fresh from preferences, since they may have changed since
            // the activity stored its copies.
            databaseVERSION = prefs.getInt("DATABASE_VERSION",0)
            firstTime = prefs.getInt("FIRST_TIME",0)

            val location = Location("A")
            location.latitude = lat
            location.longitude = lng

            Log.d(tag, "location...9")
            Log.d(tag, "location...10")
            Log.e(tag, "position: " + location.latitude + ", " + location.longitude + " accuracy: " + location.accuracy)
            val updateServiceIntent = Intent(mContext.applicationContext, LocationReceiver::class.java)
            val lm = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val gpsStatus = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
            val netStatus = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

            // location_ok is false only when both providers are disabled.
            if(!gpsStatus && !netStatus){
                updateServiceIntent.putExtra("location_ok", false)
            }else{
                updateServiceIntent.putExtra("location_ok", true)
            }
            updateServiceIntent.putExtra("lat", location.latitude)
            updateServiceIntent.putExtra("lng", location.longitude)

            // A first run forces both update and config; later runs send force_update false.
            if(firstTime == 0)
            {
                updateServiceIntent.putExtra("force_update", true)
                updateServiceIntent.putExtra("force_config", true)
            }else{
                updateServiceIntent.putExtra("force_update", false)
            }

            // A stored database version other than 57 forces a config refresh
            if (databaseVERSION != 57) {
                Log.d(tag, "DB version not equal so force_config=true")
                updateServiceIntent.putExtra("force_config", true)
            }

            Log.d(tag, "1.SDK_INT=" + Build.VERSION.SDK_INT)
            ActifLocation(mContext, updateServiceIntent, false, "continue_getLocation")
        }//end-getSolatLocation
    }//end-inner-GLAppSolat

    /**
     * Builds the old-style prayer-time bitmap off the UI thread and posts it as message 305.
     */
    inner class GenOldSolatImageTask(handler: Handler) : IQRunnableBmp() {
        var mHandler: Handler? = handler

        override// This is off UI thread (background task)
        /**
         * Copies the renderer's 24-hour and anticlockwise preferences into the clock first, so the
         * bitmap matches current settings. A bitmap is made only in display mode 4; any other mode
         * returns null.
         */
        fun doInBackground(): Bitmap? {
            if(myCafeFront?.mWaktuSolatClock?.solatcalc != null)myCafeFront?.mWaktuSolatClock?.solatcalc?.Format24hr = myCafeFront?.mRenderer?.pref24hrFormat!!
            myCafeFront?.mWaktuSolatClock?.prefAntiClockWise = myCafeFront?.mRenderer?.prefAntiClockWise!!
            return if(myCafeFront?.mRenderer != null && myCafeFront?.mRenderer?.display_mode == 4){
                myCafeFront?.gen_old_bitmap()
            }else{
                null
            }
        }

        /**
         * Posts only a non-null bitmap, so other display modes end here without any message.
         */
        override fun onPostExecute(bmp: Bitmap?){
            super.onPostExecute(bmp)

            if(bmp != null){

                val msg =  Message()
                msg.what = 305
                msg.obj = bmp

                mHandler?.sendMessage(msg)
            }
        }
    }

}//end-class-SolatActivity
