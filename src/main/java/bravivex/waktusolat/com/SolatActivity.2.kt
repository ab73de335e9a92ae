package bravivex.waktusolat.com

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.navigation.NavigationView
import com.bravivex.lib.BitmapTexture
import com.bravivex.lib.DSolatCalc
import com.bravivex.lib.DatabaseHandler
import com.bravivex.lib.GLSurf
import com.bravivex.lib.BravivexApplication
import com.bravivex.lib.TextureObject
import java.io.File
import java.io.IOException
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

class SolatActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    private var mCurrentPhotoPath: String? = null
    private val solat_svr = "https://server.example/"
    internal val tag = "mainActivity2"
    private var mGLView: GLSurf? = null
    private var mRenderer: GLAppSolat? = null
    private val nearbysvr = "https://server.example/"
    private var deviceid = ""
    private var mOpenHelper: DatabaseHandler? = null
    private var firstTime: Int = 0
    private var databaseVERSION: Int = 0
    private var solatcalc: DSolatCalc? = null
    private var countryCode = ""
    private val APPID = "YOUR_APP_ID"
    internal var myCafeFront: MyCafeFront? = null
    private var userId: String? = ""
    private var loginOk: Boolean = false
    private var viewWidth: Int? = 0
    private var prefEnglish = true

    private var firstLaunch = true
    private val cloudSync = CloudSync(this)

    private var isNotActivate = true
    private var shareMode: Int? = 0

    private var backgnd_adjusting: Boolean? = false
    private var startPlay: Boolean = false
    private var auto_nearby_venue: Boolean? = true
    private var brated: Boolean? = false
    private var resumeSecond: Boolean? = false
    private val mSavingHandler = SavingHandler()




    private val locationPermissionRequest =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { results ->
            if (results["android.permission.ACCESS_FINE_LOCATION"] ?: false) {
                startLocationUpdates()
            }
        }

    /**
     * Bound to the main looper, so saveImage always runs on the UI thread no matter which thread
     * calls sleep.
     */
    inner class SavingHandler : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            saveImage()
        }

        fun sleep(delayMillis: Long) {
            // Removing any pending message first means repeated calls restart the delay rather
            // than stacking saves, so saveImage runs once, delayMillis after the last call.
            removeMessages(0)
            sendMessageDelayed(obtainMessage(0), delayMillis)
        }

    }

    private val startPickImage = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> // Lambda callback
        if (result.resultCode == Activity.RESULT_OK) {
            // Get the image URI from result data
            val selectedImage = result.data?.data
            selectedImage?.let { handleImage(it) }
        }
    }

    private val startPickCamera = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> // Lambda callback
        if (result.resultCode == Activity.RESULT_OK) {
            // Build the image URI from the saved photo path
            val selectedImage = Uri.fromFile(mCurrentPhotoPath?.let { File(it) })
            handleImage(selectedImage)
        }
    }



    private val dataUpdateReceiver = object : BroadcastReceiver() {
        // Called when the BroadcastReceiver gets an Intent it's registered to receive
        override fun onReceive(contxt: Context, intent: Intent) {
            Log.d(tag, "broad-cast:")
        }
    }

    private val dataUpdateReceiver2 = object : BroadcastReceiver() {
        // Called when the BroadcastReceiver gets an Intent it's registered to receive
        override fun onReceive(context: Context, intent: Intent) {

            Log.d(tag, "broad-cast:")

            when(intent?.action) {

                "UPLOAD_SERVICE" -> {
                    myCafeFront?.LoadTop()
                }

                "LOCATION_UPDATE" -> {
                    val preferences = PreferenceManager.getDefaultSharedPreferences(context)
                    firstTime = preferences.getInt("FIRST_TIME", 0)
                    databaseVERSION = preferences.getInt("DATABASE_VERSION", 0)
                    prefEnglish = intent.getBooleanExtra("prefEnglish", false)

                    val checked = intent.getBooleanExtra("checked", false)
                    // Message 306 goes to the renderer only when a GL view exists and the
                    // broadcast carries a locality.
                    if(mGLView != null && intent.getStringExtra("Locality") != null){
                        val msg = Message()
                        msg.what = 306
                        mRenderer?.mMsgHandler?.sendMessage(msg)
                    }

                    Log.d(tag, "Location-update checked:$checked")
                    // On "checked", first-run state is written and the default language is chosen
                    // from the device locale: Malay ("ms") or Indonesian ("in") turns English off,
                    // and every other locale keeps it on.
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
                        // commit writes synchronously, so the values are stored before the
                        // notification-policy check that follows.
                        edit.commit()
                        CheckNotificationPolicyAccess(false)
                    }
                    // The prayer-time list is always rebuilt and placed at index 1 of the button
                    // row, so it picks up the new location; an existing list is removed first so
                    // the row never holds two copies.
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

                    // Throws NullPointerException if myCafeFront or its opengl flag is null,
                    // because of the not-null assertion on the combined safe call.
                    if (!myCafeFront?.opengl!! && myCafeFront?.mWaktuSolatClock != null) {
                        myCafeFront?.mWaktuSolatClock?.jlang = mOpenHelper?.get_language(preferences.getString("language", "english"))
                        myCafeFront?.mWaktuSolatClock?.solatcalc?.reloadOffset()
                        myCafeFront?.set_display_stype()
                        // Setting LastMinute to -1 guarantees it no longer matches the current
                        // minute, so the clock redraws on its next tick.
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

                    try
                    {
                        if(mRenderer == null)
                            return


                        // Both not-null assertions throw NullPointerException when the scene or
                        // the "stop_azan" texture is missing; the catch below swallows it, so this
                        // branch quietly does nothing until the renderer has finished loading.
                        val stop_azan_object = mRenderer?.sceneSprite!!.texture_list["stop_azan"]
                        stop_azan_object!!.visible = false
                        mRenderer?.solatclock?.media_playing = false

                        if (mRenderer?.tm != null) {
                            // The unchecked cast also throws NullPointerException when
                            // "azan_stop_label" is absent, which the surrounding catch absorbs.
                            val tobject = mRenderer?.tm?.getObject("azan_stop_label") as TextureObject
                            tobject.visible = false
                            mRenderer?.solatclock?.media_playing = false
                        }
                    }
                    catch(exp: NullPointerException){
                        //do nothing
                    }

                }

                "MEDIA_PLAY" -> {
                    // This branch has no catch, so the early return is what keeps the not-null
                    // assertion on the next line from throwing while the scene is not built yet.
                    if(mRenderer?.sceneSprite == null)
                        return
                    val stop_azan_object = mRenderer?.sceneSprite!!.texture_list["stop_azan"]
                    if (!stop_azan_object!!.visible)
                        stop_azan_object.visible = true
                    mRenderer?.solatclock?.media_playing = true

                    if (mRenderer?.tm != null) {
                        val tobject = mRenderer?.tm?.getObject("azan_stop_label")
                        if (tobject != null)
                            tobject.visible = true
                        mRenderer?.solatclock?.media_playing = true
                    }


                    // On Android Q and above, playback is handed to AzanPlayService, and only once
                    // per activity instance: startPlay is set here and never cleared in this
                    // class, so later MEDIA_PLAY broadcasts do not start it again.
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
   

    private val startPickCropImage = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> // Lambda callback
        if (result.resultCode == Activity.RESULT_OK) {
            try {
                val    packagename = BravivexApplication.get_external_path()
                Log.d(tag, "packagename:" + packagename.absolutePath)
                val path = File(packagename, "backgnd_img_1.png")
                val    src = File(packagename, "event_backgnd_crop.png")

                // A failed copy is ignored, and the bitmap is still registered under
                // "backgnd_img_1.png", whatever that file currently holds.
                try {
                    copy(src, path)
                    val prefs = PreferenceManager.getDefaultSharedPreferences(this@SolatActivity)
                    val edit = prefs.edit()
                    edit.putString("backgnd_img_1", "backgnd_img_1.png")
                    edit.commit()

                } catch (e: IOException) {
                }


                // The background bitmap is added while the renderer's mutex is held, so
                // bitmap_list is not changed while the renderer may be reading it; an exception
                // between lock and unlock lands in the outer catch with the mutex still locked.
                myCafeFront?.mRenderer?._mutex?.lock()
                val bitmap = BitmapTexture(null, "")
                bitmap.y = 0f
                // Position (0,0) with a 1x1 size, so the image spans the whole normalised surface;
                // z_order -2 keeps it behind the other sprites.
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


    private val startSignup =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result -> // Lambda callback
            if (result.resultCode == Activity.RESULT_OK) {
                val preferences = PreferenceManager.getDefaultSharedPreferences(this)
                userId = mOpenHelper?.get_meta_data("profile", "user_id")
                loginOk = preferences.getBoolean("LOGIN_OK", false)
                Log.d(tag, "get result:$userId loginOk:$loginOk")
                // login_ok is set to true on any OK result, even when the stored LOGIN_OK flag
                // read above is false.
                myCafeFront?.login_ok = true

                myCafeFront?.userid = userId

                if (myCafeFront?.remove_ads != null)
                    (myCafeFront?.remove_ads?.findViewById(R.id.remove_ads) as Button?)?.text =
                        getString(
                            R.string.remove_ads2
                        )
                myCafeFront?.LoginMode()
                loadProfile()
            }
        }
    private val startNewEvent = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> // Lambda callback
        if (result.resultCode == Activity.RESULT_OK) {
            try {
                // A missing "json" extra ends the callback quietly, and malformed JSON is dropped
                // by the JSONException catch.
                val element = JSONObject(result.data?.getStringExtra("json") ?: return@registerForActivityResult)
                element.put("member_status", 2)
                element.put("user_id", userId)
                val    temp = myCafeFront?.add_nearby(element)
                if (temp != null) {
                    // Tiles are three times wider than high: for viewWidth 200 the new view is 600
                    // x 200, and it is inserted first in hrl2.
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
    private val startLocation = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> // Lambda callback
        if (result.resultCode == Activity.RESULT_OK) {
            getLocationUpdate()
        }
    }
    private val startRating = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> // Lambda callback
        if (result.resultCode == Activity.RESULT_OK) {
            // MODE 0 opens the store page, MODE 1 sends feedback by e-mail
            val mode = result.data?.getIntExtra("MODE", 0)
            // A result with no data makes mode null, so neither branch runs; data without "MODE"
            // defaults to 0, the store page.
            if (mode == 0) {
                brated = true
                val preferences = PreferenceManager.getDefaultSharedPreferences(this@SolatActivity)
                val editor = preferences.edit()
                editor.putBoolean("RATED", brated!!)
                // also stores the returned user id in userId as well as in preferences, and a
                // missing id is written as null.
                editor.putString("userid", result.data?.getStringExtra("userid").also { userId = it })
                editor.apply()
                val marketIntent = Intent(Intent.ACTION_VIEW)
                // A missing store app, or another failure to start the intent, is swallowed, and
                // the rating is already saved as done.
                try {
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
     * Every message is logged and handed to activityhandleMessage on the main thread.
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

}
