package bravivex.waktusolat.com

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.preference.PreferenceManager
import android.text.InputType
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.androidquery.AQuery
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.navigation.NavigationView
import com.bravivex.lib.DatabaseHandler
import com.bravivex.lib.MyScrollView
import com.bravivex.lib.BravivexApplication
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import kotlin.random.Random

class SolatActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    companion object

    private var userId: String? = null
    internal val tag: String = SolatActivity::class.java.simpleName
    private var mOpenHelper: DatabaseHandler? = null
    internal var myCafeFront: MyCafeFront? = null
    private var mRenderer: GLAppSolat? = null
    private var mInterstitialAd: InterstitialAd? = null
    private var adsLoaded: Boolean = false
    private var isNotActivate = true
    private var adsInit: Boolean = false
    private var resumeSecond: Boolean? = false
    private var timesrun = 0
    private var firstLaunch: Boolean = false

    /**
     * Redraws the prayer time display when a location update is broadcast.
     */
    private val dataUpdateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, arg1: Intent) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)

            if (arg1.action == "LOCATION_UPDATE") {
                // A stored code of "UNKNOWN" means no location has been resolved yet. A missing
                // "code" key falls back to "" and still triggers a redraw.
                if (prefs.getString("code", "") == "UNKNOWN") {
                    // no known location yet, nothing to redraw
                } else {
                    // The redraw task depends on the display mode. Mode 0 uses the renderer's own
                    // image task, mode 4 the old-style image task, and any other mode does
                    // nothing.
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

    private val mUpdateHandler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            // The handler reads the "msg" string from the message data. A message without that key
            // throws here because of the non-null assertion.
            if (msg.data.getString("msg")!!.startsWith("done_")) {

            } else {

            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Any pending "cleanup" work is cancelled before a new one-shot UpdateWorker is queued, so
        // at most one queued run carries the tag from this path.
        WorkManager.getInstance(this).cancelAllWorkByTag("cleanup")
        val callCleanup = OneTimeWorkRequestBuilder<UpdateWorker>()
            .addTag("cleanup")
            .build()
        WorkManager.getInstance(this).enqueue(callCleanup)


        if (myCafeFront != null)
            myCafeFront!!.onResume()

        Log.d(tag, "resume:start...2")
        try {
            if (userId != null) {
                if (userId!!.isNotEmpty()) {
                    loadProfile()
                }
            }

        } catch (e: NullPointerException) {

        }


        if (myCafeFront != null) {
            if (myCafeFront!!.mRenderer != null) {
                if (myCafeFront!!.mRenderer.display_mode == 4) {
                    Thread(GenOldSolatImageTask(mUpdateHandler)).start()
                }
            }
        }

        // resumeSecond is false only until the first onResume finishes, so this branch runs on the
        // second and later resumes.
        if (resumeSecond!!) {
            Log.d(tag, "resume:start...4.1")
        }
        resumeSecond = true


        val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)
        val badge = findViewById<TextView>(R.id.notify_display)
        // A "BADGE" count of 0 or less hides the badge view.
        if (prefs.getInt("BADGE", 0) > 0) {
            badge.text = prefs.getInt("BADGE", 0).toString()
            badge.visibility = View.VISIBLE
        } else {
            badge.visibility = View.GONE
        }

        Log.d(tag, "...here...")

        // onResume registers the same receiver for six actions on every resume. Each registration
        // should be matched by an unregister, or resumes will stack registrations.
        val filter = IntentFilter("LOCATION_UPDATE")

        // On API 33 and above a receiver flag is supplied. RECEIVER_NOT_EXPORTED keeps these
        // custom actions from being delivered by other apps.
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
            registerReceiver(dataUpdateReceiver, record, ContextCompat.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(dataUpdateReceiver, record)
        }

        val record_stop = IntentFilter("MEDIA_STOP")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(dataUpdateReceiver, record_stop, ContextCompat.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(dataUpdateReceiver, record_stop)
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
        // Draws 1..5; an ad is considered only on 2 or 4, so about two draws in five. When the
        // draw missed and the "MEDIA_STOP" preference is false, it redraws from 1..4, which gives
        // one more two-in-four chance.
        var myrand = Random.nextInt(5) + 1
        if(myrand != 2 && myrand != 4){
            if(!prefs.getBoolean("MEDIA_STOP",true))
                myrand = Random.nextInt(4) + 1
        }

        var granted = true
        if (!CheckNotificationPolicyAccess(true)) {
            granted = false
        }else{
            checkPermission()
        }
        Log.d(tag,"ads: granted:"+granted+" times_run:"+timesrun+" ads_loaded:"+adsLoaded+" myrand:"+myrand+" isNotActivate:"+isNotActivate)
        // The interstitial loads only when notification-policy access is granted, no ad has been
        // shown yet, the draw hit 2 or 4 and isNotActivate holds. timesrun must also exceed 3, so
        // the first four counted runs never load one.
        if (granted && !adsLoaded && (myrand == 2 || myrand == 4) && isNotActivate) {
            if(timesrun > 3) {
                adsInit = true

                // The mInterstitialAd null check keeps repeated resumes from starting a second
                // load while one ad is already held.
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
                                displayInterstitial()
                                Log.i(tag, "onAdLoaded")
                            }

                            override fun onAdFailedToLoad(adError: LoadAdError) {
                                // Handle the error
                                Log.d(tag, "failed to load ads:" + adError.code)
                                // When loading fails, the start layer is hidden and the main
                                // content and action bar are shown, so the screen is not left on
                                // the start layer.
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


    private fun displayInterstitial() {
        if (mInterstitialAd != null) {
            adsLoaded = true
            Log.d(tag, "displayIntersitial")
            // Showing is delayed by 2000 ms, ticking every 100 ms with nothing done per tick.
            // adsLoaded is set before the delay, so a resume in the meantime will not load again.
            object : CountDownTimer(2000, 100) {
                override fun onTick(millisUntilFinished: Long) {

                }

                override fun onFinish() {
                    // The null check is repeated because the reference may be cleared during the
                    // two-second wait.
                    if (mInterstitialAd != null) {
                        mInterstitialAd!!.show(this@SolatActivity)
                    }
                }
            }.start()

        }
    }

    @Throws(IOException::class)
    fun copy(src: File, dst: File) {
        // Both streams are closed by use, even when a read or write throws.
        FileInputStream(src).use { inputStream ->
            FileOutputStream(dst).use { outputStream ->
                val buf = ByteArray(1024)
                var len: Int
                // read returns -1 at end of stream. The loop also stops on a 0-byte read, which
                // blocking file streams do not return for a non-empty buffer.
                while (inputStream.read(buf).also { len = it } > 0) {
                    outputStream.write(buf, 0, len)
                }
            }
        }
    }


    @Throws(IOException::class)
    fun copy(input: InputStream, out: FileOutputStream) {
        // The caller's streams are closed here, so they cannot be reused after this call.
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

    private fun loadProfile() {
        var link:String?=null
        val prefs = PreferenceManager.getDefaultSharedPreferences(this /* Activity context */)
        link = prefs.getString("profile_url","")
        var imgPath: File? = null

        val appFolder = BravivexApplication.get_external_path()

        // The local file name is looked up under the key "<userId>_profile". The local copy is
        // used only when it exists under the external app folder; otherwise the stored
        // "profile_url" is used.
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

        // Nothing in the header is changed when neither a local image nor a profile URL is
        // available.
        if(link !=null) {
            if (link.isNotEmpty()) {
                val headerView = findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)

                val aq = AQuery(headerView)


                var email = prefs.getString("user_email", "")
                // A stored "0" means no value and is shown as empty text.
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
                // animation(-1) and ratio(1f) are passed to AQuery, which keeps the profile image
                // square.
                profileCallback.url(link).animation(-1).ratio(1f)
                aq.id(R.id.imageView).image(profileCallback)
            }
        }

    }

    /**
     * Returns the first launcher activity in this package, compared case-insensitively. Returns ""
     * when none is found.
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

    fun setBadge(context: Context, count: Int) {
        val launcherClassName = getLauncherClassName(context)
        // The badge count goes out as a broadcast that launchers supporting this action may read.
        // The count is also saved under "BADGE", which onResume reads to show the in-app badge.
        val intent = Intent("android.intent.action.BADGE_COUNT_UPDATE")
        intent.putExtra("badge_count", count)
        intent.putExtra("badge_count_package_name", context.packageName)
        intent.putExtra("badge_count_class_name", launcherClassName)
        intent.setPackage(packageName)
        context.sendBroadcast(intent)
        val prefs = PreferenceManager.getDefaultSharedPreferences(this /* Activity context */)
        val editPrefs = prefs.edit()
        editPrefs.putInt("BADGE", count)
        // commit writes synchronously on the calling thread, so the value is stored before this
        // method returns.
        editPrefs.commit()
    }


    public fun hideSoftKeyboard(input: EditText) {
        // Setting TYPE_NULL stops the field from bringing the keyboard back when it is tapped
        // again.
        input.inputType = InputType.TYPE_NULL
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(input.windowToken, 0)
    }


}
