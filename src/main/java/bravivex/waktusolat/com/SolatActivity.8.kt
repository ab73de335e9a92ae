package bravivex.waktusolat.com

import android.Manifest
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.display.DisplayManager
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.preference.PreferenceManager
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.navigation.NavigationView
import com.bravivex.lib.DSolatCalc
import com.bravivex.lib.DatabaseHandler
import com.bravivex.lib.coreAsync
import com.ixremex.lib.NearbyActivity
import java.net.URLEncoder
import kotlin.random.Random
import org.json.JSONArray

class SolatActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    private var prominentdisclosurerunning = false
    private var policyAccessingDisplay = false
    private var mRenderer: GLAppSolat? = null
    internal var myCafeFront: MyCafeFront? = null
    private var mOpenHelper: DatabaseHandler? = null
    private var prefEnglish = false
    private var prefAutoRingerSilent = false
    private lateinit var nearbysvr: String
    private lateinit var APPID: String
    private var solatcalc: DSolatCalc? = null
    private var userId: String? = null
    internal lateinit var tag: String

    private var brated: Boolean? = null

    private var countryCode: String? = null
    private var deviceid: String? = null
    var mUpdateHandler: Handler? = null
        private set
    private var loginOk = false
    private var mCurrentLocation: Location? = null

    /**
     * The result branches are empty, so granting or denying only changes what later permission
     * checks see.
     */
    private val locationPermissionRequest = registerForActivityResult<Array<String>, Map<String, Boolean>>(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->

        when {
            permissions.getOrDefault(Manifest.permission.ACCESS_FINE_LOCATION, false) -> {
                // Precise location access granted.
            }
            permissions.getOrDefault(Manifest.permission.ACCESS_COARSE_LOCATION, false) -> {
                // Only approximate location access granted.
            }

            else -> {
                // No location access granted.
            }
        }
    }

    /**
     * Results from the location settings screen and the rating screen are ignored; launching
     * through these only records a result.
     */
    private val startLocation =
        registerForActivityResult<Intent, ActivityResult>(StartActivityForResult()) { }

    private val startRating =
        registerForActivityResult<Intent, ActivityResult>(StartActivityForResult()) { }

    private fun getViewBitmap(v: View): Bitmap? {
        v.clearFocus()
        v.isPressed = false

        val willNotCache = v.willNotCacheDrawing()
        v.setWillNotCacheDrawing(false)

        // Reset the drawing cache background color to fully transparent
        // for the duration of this operation
        val color = v.drawingCacheBackgroundColor
        // The cache background colour is forced to 0 so the copied bitmap keeps transparent pixels
        // instead of a fill colour.
        v.drawingCacheBackgroundColor = 0

        // A cache built with a non-zero background colour is stale for the transparent build, so
        // it is dropped first.
        if (color != 0) {
            v.destroyDrawingCache()
        }
        v.buildDrawingCache()
        val cacheBitmap = v.drawingCache
        // The failure path returns before the restore steps, so the view keeps its caching flag
        // and a zero background colour after a null result.
        if (cacheBitmap == null) {
            Log.e(tag, "failed getViewBitmap($v)")
            return null
        }

        // The drawing cache is owned by the view and is destroyed below, so a separate copy is
        // returned to the caller.
        val bitmap = Bitmap.createBitmap(cacheBitmap)

        // Restore the view
        v.destroyDrawingCache()
        v.setWillNotCacheDrawing(willNotCache)
        v.drawingCacheBackgroundColor = color

        return bitmap
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    fun requestOverlayPermission(context: Context) {
        if (!Settings.canDrawOverlays(context)) {
            val myIntent =
                Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.packageName))
            context.startActivity(myIntent)
        }
    }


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
            // The "requested" flag only moves from "0" to "1" and is never reset here, so it
            // records that auto-silent was switched on at least once.
            if (mOpenHelper?.get_meta_data("appoverlay", "requested", "0") == "0") {
                mOpenHelper?.save_meta_data("appoverlay", "requested", "1")
            }
            // The policy-access check only runs once fine location is granted. Without that grant
            // the method falls through and reports true.
            if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                if (!notificationManager.isNotificationPolicyAccessGranted) {
                    // With status_only set, the state is reported but no settings prompt is
                    // scheduled.
                    if (!status_only) policyAccessSetting()
                    return false
                } else {
                    Log.d("autosilent", "isNotificationPolicyAccessGranted already granted")
                }
            }
        } else Log.d("autosilent", "false")
        // Reached when auto-silent is off, location is not granted, or policy access is already
        // granted. All three count as "nothing to ask for".
        return true
    }

    private fun prominentLocationDisclosure() {
        // This flag is set and never cleared here, so the disclosure dialog is shown at most once
        // per activity instance.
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

    private fun policyAccessSetting() {
        // Like the disclosure flag, this is never reset here, so the delayed policy dialog is
        // scheduled at most once per instance.
        if (!policyAccessingDisplay) {
            policyAccessingDisplay = true
            // The dialog appears after a 5000 ms delay. The ticks every 1000 ms do nothing.
            object : CountDownTimer(5000, 1000) {

                override fun onTick(millisUntilFinished: Long) {}

                override fun onFinish() {
                    Log.d(tag, "start display setup")
                    // The dialog needs the activity as its context; `this` here would be the
                    // timer.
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
     * This returns false as soon as either CAMERA or fine location is missing, so both must be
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
            // Without a login, the profile item sends message 111 through myCafeFront instead of
            // opening settings.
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
            // The stored "notify/solat" value is cleared before the location update, so the next
            // notification pass does not reuse it.
            mOpenHelper?.save_meta_data("notify", "solat", "");
            locationUpdate

        } else if (id == R.id.set_silent_mode) {
            myCafeFront?.manualSilentMode()

        }  else if (id == R.id.nav_report_error) {
            myCafeFront?.reportSolat_errors()

        }

        // brated is non-null asserted here, so it must be set before any drawer item is chosen or
        // this throws. Random.nextInt(5) + 1 yields 1..5, so the rating screen opens on roughly
        // one selection in five while unrated.
        if (!brated!! && Random.nextInt(5) + 1 == 3) {
            val intent = Intent(appContext, RegistrationRating::class.java)
            intent.putExtra("user_id", userId)
            intent.putExtra("deviceid", myCafeFront?.UniqueID)
            startRating.launch(intent)

        }

        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the first key-down of a held back key is handled, so a long press cannot stack
        // several dialogs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext)
            val israted = defaultSharedPreferences.getBoolean("RATED", false)
            // While "RATED" is false, back shows the rating prompt instead of leaving. Choosing
            // "No" keeps the activity open.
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
                        // The flag is committed synchronously before the store page opens, so the
                        // prompt does not return even if launching fails.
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
            // The back event is consumed in both branches, so the default back handling never runs
            // for it.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    inner class CloudSync(context: Context) : coreAsync(context, true , mUpdateHandler) {

        override fun getUrl(cmd: Int, obj: View?): String? {
            when (cmd) {
                20 -> {
                    val usetype = mOpenHelper?.get_meta_data("quranic", "lang_use")
                    var lang = 200
                    // lang defaults to 200 when the meta value is missing or empty. A non-numeric
                    // stored value would throw from toInt().
                    if (usetype != null && usetype.isNotEmpty()) lang = usetype.toInt()
                    val svr = nearbysvr + "actif_functions.php"
                    val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext)

                    // getString can return null; toString() turns that into the text "null" rather
                    // than keeping null.
                    countryCode = defaultSharedPreferences.getString("countrycode", "MY").toString()

                    val follow = if (defaultSharedPreferences.getBoolean("hijri_follow", true)) "1" else "0"

                    // Location, renderer and calc values are interpolated directly, so a missing
                    // location or renderer is sent as the literal "null".
                    querystr = "id=${cmd}&userid=${userId}&lat=${mCurrentLocation?.latitude}&lng=${mCurrentLocation?.longitude}&" +
                            "mode=0&appid=${APPID}&quran=1&" +
                            "lang=${mRenderer?.prefEnglish}&lang_use=$lang&" +
                            "deviceid=${deviceid}&gmt=${mRenderer?.solatcalc?.GMT}&" +
                            "package=${appPackage}&country_code=${countryCode}&hijri_follow=$follow&" +
                            "hyear=${mRenderer?.solatcalc?.h_y}&hmonth=${mRenderer?.solatcalc?.h_m}"

                    Log.d(tag, "hijri_follow: url:${querystr}")

                    return svr
                }
                1000 -> {
                    val regId = mOpenHelper?.get_meta_data("token", "value", "")
                    val svr = nearbysvr + "actif_functions.php"
                    val versionName = appVersionName
                    // Only the device model and screen values are URL-encoded; the other
                    // parameters go in as they are.
                    querystr = "id=$cmd&regId=$regId&deviceid=${deviceid}&app=2&userid=$userId&version=$appVersion&os=${android.os.Build.VERSION.RELEASE}&fcm=1&appid=actifsolat&version_name=$versionName"
                    val deviceModel = deviceName
                    if (deviceModel.isNotEmpty()) {
                        val encodedDeviceModel = URLEncoder.encode(deviceModel, "UTF-8")
                        querystr += "&dev_model=$encodedDeviceModel"
                    }

                    // Display 0 is the default display. Its width and height are sent as "w,h",
                    // for example "1080,2340".
                    val display = (context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).getDisplay(0)
                    val screenDensity = "${display.width},${display.height}"
                    // The string always contains at least the comma, so this check never skips the
                    // parameter.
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
                // Only the first element of the reply is inspected. Any non-empty reply marks the
                // token as hosted.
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
                        // Every element must carry an integer "cmd", or getInt throws.
                        for (i in 0 until jso.length()) {
                            val obj = jso.getJSONObject(i)
                            val ncmd = obj.getInt("cmd")

                            if (ncmd == 1150 && obj.has("notify_status")) {
                                // Any 1150 status first resets the colour to neutral grey. Values
                                // other than "active" or "inactive" keep that grey.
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
                    // A finished token registration (1000) always chains into the data request
                    // (20), whatever err says.
                    do_server_action(20, null, null)
                }

                20 -> {
                    val service = Intent(this@SolatActivity.appContext, AlarmReceiver::class.java)
                    // After the data request completes, notifications are rescheduled through
                    // AlarmReceiver whether or not it failed.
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

    companion object {

        private val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
    }

}
