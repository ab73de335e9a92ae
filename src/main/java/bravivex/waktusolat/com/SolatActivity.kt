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

class SolatActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Bound to the main looper, so anything posted through it may touch views but must not block.
     */
    private val mUpdateHandler: Handler = Handler(Looper.getMainLooper())
    private var startPlay = false
    private var tempFile: File? = null
    private var viewWidth: Int? = null
    private var shareMode: Int? = null
    private var brated: Boolean? = null
    private var backgnd_adjusting: Boolean? = null
    private var auto_nearby_venue: Boolean? = null
    private var resumeSecond: Boolean? = null

    /**
     * Each lateinit field throws UninitializedPropertyAccessException if it is read before being
     * assigned, so any callback that uses one must not run before that assignment.
     */
    private lateinit var mRenderer: GLAppSolat
    private lateinit var mOpenHelper: DatabaseHandler
    private lateinit var fusedClient: FusedLocationProviderClient
    private lateinit var locationCallback: LocationCallback
    private lateinit var mMediaPlayer: MediaPlayer
    private var firstTime: Int = 0
    private var policyAccessingDisplay = false
    internal lateinit var tag: String


    private var adsLoaded = false
    private var adsInit = false
    private var databaseVERSION : Int= 0
    private var prominentdisclosurerunning = false
    private var firstLaunch = false
    private var prefAutoRingerSilent = false
    private var isNotActivate = false
    private var prefEnglish = false
    internal lateinit var myCafeFront: MyCafeFront
    private lateinit var curll: LinearLayout
    private lateinit var llnews: LinearLayout
    private lateinit var llmyvenue: LinearLayout
    private lateinit var quranitem: MenuItem
    private lateinit var llnearby: LinearLayout
    private lateinit var language: MenuItem
    private lateinit var mCurrentPhotoPath: String
    private lateinit var mInterstitialAd: InterstitialAd
    private lateinit var cloudSync: CloudSync
    private lateinit var solatcalc: DSolatCalc
    private var loginOk = false
    private var timesrun = 0
    private lateinit var userId: String
    private lateinit var nearbysvr: String
    private lateinit var countryCode: String
    private lateinit var deviceid: String
    private lateinit var APPID: String
    private lateinit var solat_svr : String
    private lateinit var mGLView: GLSurf
    private lateinit var mGPUImageView: GPUImageView;
    private lateinit var mSavingHandler: SavingHandler
    private lateinit var mCurrentLocation: Location
    lateinit var appContext: Context
    private lateinit var locationPermissionRequest: ActivityResultLauncher<Array<String>>
    private lateinit var startPickImage: ActivityResultLauncher<Intent>
    private lateinit var startPickCamera: ActivityResultLauncher<Intent>
    private lateinit var dataUpdateReceiver: BroadcastReceiver
    private lateinit var dataUpdateReceiver2: BroadcastReceiver
    private lateinit var startPickCropImage: ActivityResultLauncher<Intent>
    private lateinit var startManageOverlayPermission: ActivityResultLauncher<Intent>
    private lateinit var startSignup: ActivityResultLauncher<Intent>
    private lateinit var startNewEvent: ActivityResultLauncher<Intent>
    private lateinit var startLocation: ActivityResultLauncher<Intent>
    private lateinit var startRating: ActivityResultLauncher<Intent>

    companion object {
        // Camera and fine location are requested together as one array, which suits the
        // multiple-permissions contract that locationPermissionRequest is typed for.
        private val REQUIRED_PERMISSIONS = arrayOf(
            "android.permission.CAMERA",
            "android.permission.ACCESS_FINE_LOCATION"
        )
    }

    /**
     * Bound to the main looper, so saveImage runs on the UI thread and must finish quickly or it
     * will stall drawing and input.
     */
    inner class SavingHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Every message delivered here triggers a save, whatever its what value, so only post
            // to this handler when a save is wanted.
            this@SolatActivity.saveImage()
        }

        // Restarts the delay before the image is saved
        fun sleep(delay: Long) {
            // Drops any save still pending, so a burst of sleep calls leaves a single saveImage
            // run, fired delay milliseconds after the last call.
            removeMessages(0)
            // Message code 0 matches the removeMessages(0) call above, which is what lets a new
            // call cancel the earlier one; handleMessage ignores the code and always saves.
            sendMessageDelayed(obtainMessage(0), delay)
        }
    }
}
