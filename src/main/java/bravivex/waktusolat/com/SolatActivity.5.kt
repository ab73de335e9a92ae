package bravivex.waktusolat.com

import android.Manifest
import android.app.ActivityManager
import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.os.PowerManager
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.FileProvider
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.FirebaseMessaging
import com.bravivex.lib.BitmapTexture
import com.bravivex.lib.DatabaseHandler
import com.bravivex.lib.GLSurf
import com.ixremex.lib.PlayQuranActivity
import java.io.File
import java.io.IOException
import org.json.JSONArray

class SolatActivity
    : AppCompatActivity()
    , NavigationView.OnNavigationItemSelectedListener
   
{

    // Both launchers are registered at construction, as the Activity Result API requires
    // registration before the activity is started.
    private val startPickImage: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }
    private val startPickCamera: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    var myCafeFront: MyCafeFront? = null


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.getItemId()
        if(id==R.id.menu_update_location){
            // Clearing the notify/solat meta value before requesting a new location makes the next
            // fix be treated as fresh.
            this.mOpenHelper?.save_meta_data("notify","solat","")
            getLocationUpdate()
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
            startPickImage.launch(intent)
        }
        else if(id==R.id.clear_backgnd_img){
            // restore the default background texture while the renderer is locked
            this.myCafeFront?.mGLView?.mRenderer?._mutex?.lock()
            // An empty backgnd_img_1 preference is what marks the custom background as cleared, so
            // the restored default is used on the next start as well.
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(getAppContext())
            with(sharedPref.edit()) {
                putString("backgnd_img_1", "")
                apply()
            }

            val bx = BitmapTexture(null, "")
            bx.s_x = 0.0f
            bx.s_y = 0.0f
            bx.s_w = 600.0f
            bx.s_h = 600.0f
            // Alpha of the restored background depends on display_mode: 2 gives 0.65, 1 gives
            // 0.45, 3 gives fully opaque, and any other value, including a null renderer, falls
            // back to 0.25.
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
            // The negative z_order places this texture behind the other bitmaps in the list.
            bx.mode = 5
            bx.texture_index = 2
            bx.z_order = -2
            bx.visible = true
            bx.filename = "dubai_mosque"
            bx.ServiceID = "backgnd_img_1"
            bx.touch_filtered = false

            // The texture is added to bitmap_list while _mutex is held, so the render thread never
            // iterates the list mid-insert; the unlock below has to run after this add.
            this.myCafeFront?.mGLView?.mRenderer?.bitmap_list?.add(bx)

            this.myCafeFront?.mGLView?.mRenderer?._mutex?.unlock()
        }
        else if(id==R.id.backgnd_img_camera){
            var photoFile: File? = null
            // An IOException leaves photoFile null, so the camera is simply not launched and no
            // error is shown.
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
            }
            if (photoFile != null) {
                val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // The camera app writes into this FileProvider URI, so it needs the grant flag;
                // the authority comes from the file_provider string resource and must match the
                // provider declared for the app.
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
            var jarray: JSONArray? = null
            jarray = this.mOpenHelper?.get_language_support()
            if(jarray!=null){
                showLangOptions(jarray)
            }
        }
        else if(id==R.id.action_share) {
            shareInterface()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun shareInterface() {
        val v: View = findViewById(R.id.toolbar) // This view is the View in ActionBar
        val popup = PopupMenu(this, v)
        popup.menu.add(0, 1, 0, "to App")
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                1 -> {
                    this.myCafeFront?.showMsg("here...")
                    this.shareMode=0
                    // Setting doSnapshot only asks the renderer to capture on its next frame; the
                    // countdown timer started below gives that frame time to finish before the
                    // snapshot is used.
                    this.myCafeFront?.mRenderer?.doSnapshot=true
                    SolatActivityShareInterfaceCountDownTimerClosure1x1(this).start()
                }

            }
            // Returning false leaves the click unconsumed by this listener.
            false
        }
        popup.show()
    }
    
    private fun ignoreBatteryOptimization() {

        val packageName = getPackageName()
        val pm = getAppContext().getSystemService(POWER_SERVICE) as PowerManager
    }
    private fun scheduleExactTime() {
        var sdk_version = android.os.Build.VERSION.SDK_INT
        // Exact-alarm permission exists from API 31 on, so older versions skip the check entirely.
        if(sdk_version >= 31) {
            var exactChecked = this.mOpenHelper?.get_meta_data("set","exact_alarm","0")
            if(exactChecked.equals("0")){
                // The flag is saved before the permission check, so the settings screen is offered
                // at most once, even if the user declines.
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
        var packageInfo: PackageInfo = this.getAppContext().getPackageManager()
            .getPackageInfo(this.getAppContext().getPackageName(), 0)
        return packageInfo.versionName
    }

    @Throws(PackageManager.NameNotFoundException::class)
    private fun getAppVersion(): Int {
        var packageInfo: PackageInfo = this.getAppContext().getPackageManager()
            .getPackageInfo(this.getAppContext().getPackageName(), 0)
        return packageInfo.versionCode
    }


    // Returns "" for an empty string; otherwise it only upper-cases the first character, e.g.
    // "samsung" becomes "Samsung".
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

    private fun getDeviceName(): String? {
        val manufacturer = android.os.Build.MANUFACTURER
        val model = android.os.Build.MODEL
        // When the model already begins with the manufacturer name, it is not repeated, so a model
        // "Pixel 7" from "Google" gives "Google Pixel 7".
        return if (model.startsWith(manufacturer)) {
            capitalize(model)
        } else {
            capitalize(manufacturer) + " " + model
        }
    }

    @Throws(PackageManager.NameNotFoundException::class)
    private fun getAppPackage(): String {
        var packageInfo: PackageInfo = this.getAppContext().getPackageManager()
            .getPackageInfo(this.getAppContext().getPackageName(), 0)
        return packageInfo.packageName
    }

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

            // A "hosted" value of "0", or an unchanged token, ends the callback without further
            // work.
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


        // Location updates are removed and the receiver is unregistered on every pause, so they
        // must be registered again on each resume; unregistering a receiver that was never
        // registered throws.
        this?.myCafeFront?.onPause()

        fusedClient?.removeLocationUpdates(locationCallback);
        unregisterReceiver(dataUpdateReceiver)
    }


    private fun checkPermission() {
        var has_location: Boolean = (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)

        
        // The overlay request is only made once fine location is granted, and it is deferred 2.5 s
        // by the timer below; either way the request state is recorded as "2".
        if (!Settings.canDrawOverlays(getAppContext()) && has_location==true) {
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


    val tag =  ""

    private var mRenderer: GLAppSolat? = null

    private var mGLView: GLSurf? = null
    private var mOpenHelper: DatabaseHandler? = null
   
    val dataUpdateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
        }
    }

    val dataUpdateReceiver2: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
        }
    }


fun checkOpenGLES20Support(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val configurationInfo = activityManager.deviceConfigurationInfo
        // 0x20000 encodes OpenGL ES 2.0 as major in the high 16 bits and minor in the low 16 bits.
        return configurationInfo.reqGlEsVersion >= 0x20000
    }

    private var fusedClient: FusedLocationProviderClient? =null
    private lateinit var locationCallback: LocationCallback

    private var shareMode: Int? = null

}
