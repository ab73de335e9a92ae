package bravivex.waktusolat.com

import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.preference.PreferenceManager
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.bravivex.lib.DatabaseHandler
import com.bravivex.lib.MyScrollView
import com.ixremex.lib.BookmarkActivity
import com.ixremex.lib.FindActivity
import com.ixremex.lib.NotificationActivity
import com.ixremex.lib.QuranicSuraListActivity
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.random.Random

class SolatActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    val tag = ""
    lateinit var appContext: Context
    private var mCurrentLocation: Location? = null
    private var fusedClient: FusedLocationProviderClient? = null
    private lateinit var locationCallback: LocationCallback
    private val locationPermissionRequest =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions ->
            when {
                // Only precise location starts updates. A coarse-only grant is accepted without
                // requesting any location, and a full denial shows the disclosure again.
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
    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        fusedClient = LocationServices.getFusedLocationProviderClient(this)
        // An interval of 0 asks for fixes as fast as the provider can deliver them; the callback
        // removes itself after the first one.
        val locationRequest = LocationRequest.Builder(0) // 0 means immediate without interval
            .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
            .build()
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
                    val lat = sp_share.getFloat("LAST_LAT2", 0.toFloat()).toDouble()
                    val lon = sp_share.getFloat("LAST_LNG2", 0.toFloat()).toDouble()
                    var prev_location = Location("A")
                    prev_location.latitude = lat
                    prev_location.longitude = lon
                    // distanceTo returns metres; for example 180,000 m becomes 180 km and passes
                    // the threshold below.
                    var distanceMeters = mCurrentLocation?.distanceTo(prev_location)
                    if (distanceMeters != null) {
                        val distanceKm = distanceMeters.toDouble() / 1000
                        // The saved LAST_LAT2/LAST_LNG2 point is replaced only after a move of
                        // more than 150 km. With nothing saved yet it defaults to 0,0, so the
                        // first real fix is almost always far enough away to be stored.
                        if (distanceKm > 150) {
                            sp_share.edit().putFloat("LAST_LAT2", mCurrentLocation!!.latitude.toFloat()).apply()
                            sp_share.edit().putFloat("LAST_LNG2", mCurrentLocation!!.longitude.toFloat()).apply()
                        }
                    }
                    val countrycode =
                        sp_share.getString("countrycode", "MY")
                    Log.d(tag, "CountryCode=$countrycode")
                    // lat/lng are overwritten on every fix, unlike LAST_LAT2/LAST_LNG2, which
                    // change only after a large move. They are stored as floats, so precision is
                    // lost.
                    sp_share.edit().putFloat("lat", mCurrentLocation!!.latitude.toFloat())
                        .apply()
                    sp_share.edit().putFloat("lng", mCurrentLocation!!.longitude.toFloat())
                        .apply()
                    Log.d("resume","location...11")
                    myCafeFront?.LocationChanged(mCurrentLocation)
                }
            }
        }
        // The permission is checked again because this function can be reached from the permission
        // result callback, and requestLocationUpdates needs fine location granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
        ) {
            fusedClient!!.requestLocationUpdates(locationRequest, locationCallback, null)
        }
    }

    private fun checkGooglePlayServices(context: Context): Boolean {
        val instance = GoogleApiAvailability.getInstance()
        // 0 is ConnectionResult.SUCCESS; any other status, such as missing or outdated services,
        // skips location entirely.
        return instance.isGooglePlayServicesAvailable(context) == 0
    }

    var myCafeFront: MyCafeFront? = null
    private var mRenderer: GLAppSolat? = null

    private var mOpenHelper: DatabaseHandler? = null

    private var brated: Boolean? = null
    private val nearbysvr = ""

    private var timesrun = 0

    private var auto_nearby_venue: Boolean? = null

    private var loginOk = false
    private var isNotActivate = false

    private val mUpdateHandler: Handler =
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                Log.d("handleMessage", "handleMessage:$msg")
                when (msg.what) {



                }
            }
        }
    private fun onAutoNearbyClick(
        sp: SharedPreferences,
        context: SolatActivity,
        compat: SwitchCompat,
        view: View
    ) {
        // Flips the cached flag, which onCreate loads from prefs before this listener is attached,
        // so the !! holds. The new value is saved before the UI and search react to it.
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
        // The safe cast yields null when context is not an ActActif, and the following !! then
        // throws.
        myCafeFront!!.nearby_load =
            auto_nearby_venue // true- prevent "auto search onChanged" auto search when value changed
        (context as? ActActif)?.mRenderer!!.need_load_nearby = auto_nearby_venue
    }

    fun setBadge(context: Context, count: Int) {
        val intent = Intent("android.intent.action.BADGE_COUNT_UPDATE")
        intent.putExtra("badge_count", count)
        intent.putExtra("badge_count_package_name", context.packageName)
        intent.putExtra("badge_count_class_name", SolatActivity::class.java.name)
        context.sendBroadcast(intent)
    }
    private var prefAutoRingerSilent = false

    private var userId: String? = ""

    private var curll: LinearLayout? = null
    private var llmyvenue: LinearLayout? = null
    private var llnearby: LinearLayout? = null
    private var llnews: LinearLayout? = null

    fun CheckNotificationPolicyAccess(status_only: Boolean): Boolean {
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Before API 23 there is no notification policy access, so this always reports false
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        ) {
            if (!notificationManager.isNotificationPolicyAccessGranted) {
                // With status_only the settings screen is never opened; otherwise the user is sent
                // to grant access and the result is still false for this call.
                if (status_only) return false
                val intent =
                    Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                startActivity(intent)
                return false
            } else return true
        }
        return false
    }
    private fun scheduleExactTime() {
        val scheduleTaskExecutor = Executors.newScheduledThreadPool(4)


        // This schedule a task that wake up every 1 second.
        val timeBefore = getTimeTillNextFullSecondMillis()
        // The task runs on a pool thread, not the main thread; it dereferences myCafeFront and its
        // renderer with !!, so both must exist before this is scheduled, which onCreate guarantees
        // by creating myCafeFront first. An exception thrown here cancels all later runs of this
        // fixed-delay task.
        val everySecFuture = scheduleTaskExecutor.scheduleWithFixedDelay({
            val mt = myCafeFront!!.mRenderer!!.getTimeLeftToPray(true) as myTime?
            if (myCafeFront!!.mRenderer!!.mLemme!=null){
                myCafeFront!!.mRenderer!!.mLemme?.soundIcon?.visibility = View.GONE
            }
            // Fires on every tick while fewer than 5 seconds remain before the next prayer time,
            // so the block can run several times for one prayer.
            if (mt != null && myCafeFront!!.mRenderer!!.nPrayLeftInSeconds < 5) {
                if (myCafeFront!!.mRenderer!!.mLemme != null) myCafeFront!!.mRenderer!!.mLemme?.wait_a_while(
                    10
                ) else myCafeFront!!.mRenderer!!.show_lemme(null)
                myCafeFront!!.mRenderer!!.mInDrag = false
                if (prefAutoRingerSilent) CheckNotificationPolicyAccess(false)
            }
            if (myCafeFront!!.lblCurrentTasbih != null) {
                val mtt = myCafeFront!!.getCurrentCalendar();
                myCafeFront!!.lblCurrentTasbih!!.setText(
                    AppTranslation.myTimeFormater(mtt.time, true)
                )
            }
        }, timeBefore, 1000, TimeUnit.MILLISECONDS)
    }
    private fun getTimeTillNextFullSecondMillis(): Long {
        val ts = System.currentTimeMillis()
        // Worked example: at 12,345,678 ms the remainder is 678, so the first tick waits 322 ms
        // and lands on 12,346,000; each later tick runs 1000 ms after the previous one finishes,
        // so ticks can slowly drift off the full second.
        val curTimeSec = ts % 1000
        // With an exact full second the remainder is 0, giving no initial delay.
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
        // The run counter is capped at 100 so it cannot overflow. The defaults below are written
        // only on the first run (count 1), so later runs keep the user's edits.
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

        // commit is synchronous, so the first-run defaults are on disk before anything below reads
        // them.
        editor.commit()

        findViewById<MyScrollView>(com.ixremex.lib.R.id.fragment_scroll_id).visibility =
            View.GONE
        findViewById<RelativeLayout>(com.ixremex.lib.R.id.event_list_buttons33).visibility =
            View.GONE

        findViewById<RelativeLayout>(R.id.more_layer).visibility = View.GONE
        findViewById<FloatingActionButton>(R.id.fab).visibility = View.GONE
        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        val header_view = navigationView.getHeaderView(0)
        val compat = header_view.findViewById<SwitchCompat>(R.id.enable_auto_nearby)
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
            val intent = Intent(appContext, BookmarkActivity::class.java)
            intent.putExtra("userid", userId)
            intent.putExtra("profile_id", userId)
            intent.putExtra("mode", 1)
            startActivity(intent)
        }

        (findViewById<View>(R.id.home_id) as LinearLayout).setOnClickListener {
            val intent = Intent(appContext, NotificationActivity::class.java)
            intent.putExtra("userid", userId)
            startActivity(intent)
            findViewById<TextView>(R.id.notify_display).visibility =
                View.GONE
            setBadge(appContext, 0)
        }
        llnews = findViewById(R.id.news_id)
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
        // This replaces the llnews value set above, so llnearby starts as the current tab.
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

        mOpenHelper = SolatApplication.getHelper(this)
        val contentView = findViewById<View>(android.R.id.content)
        val width =
            this.resources.displayMetrics.widthPixels
        loginOk = sp_share.getBoolean("LOGIN_OK", false)
        val point_val = sp_share.getFloat("point_val", 0f)
        if (!loginOk) {
            userId = ""
        } else {
            // A LOGIN_OK flag in prefs is trusted only when the profile metadata also says logged
            // = 1.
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
            // When the user id is missing from the database, it is read from the pref key named by
            // user_id_section and written back, so later runs find it in the database.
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

        // A fixed seed of 1 makes this the same number on every run.
        val ranNum = Random(1)
        val ranResult = ranNum.nextInt(14)
        // Logged-out users are always marked not active, even when they have 500 or more points.
        if (isNotActivate && point_val >= 500) isNotActivate = false
        if (!loginOk) isNotActivate = true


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
        myCafeFront!!.mRenderer?.userId = userId
        myCafeFront?.mRenderer?.myCafeFront = myCafeFront
        myCafeFront?.mRenderer?.mUpdateHandler = mUpdateHandler
        if (checkGooglePlayServices(this)) {
            // Without fine location the disclosure is shown first; the system request is launched
            // only when the permission is already held, which then starts updates through the
            // result callback.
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
        // An automatic nearby search runs only when FIRST_TIME is 0 and nearby loading has not
        // started yet; setting nearby_load first keeps the auto search from starting again.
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
        CheckNotificationPolicyAccess(false)
    }




    class GLAppSolat : GLActifSolat()
}
