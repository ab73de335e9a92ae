package bravivex.waktusolat.com

import android.Manifest
import android.content.ContentResolver
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.preference.PreferenceManager
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.material.navigation.NavigationView
import com.bravivex.lib.GLSurf
import java.io.File
import java.io.IOException
import jp.co.cyberagent.android.gpuimage.GPUImageView
import org.json.JSONArray
import org.json.JSONException

class SolatActivity : AppCompatActivity() ,NavigationView.OnNavigationItemSelectedListener{
    private lateinit var locationCallback: LocationCallback
    private var fusedClient: FusedLocationProviderClient?   = null
    private var countryCode: String? = null
    var myCafeFront: MyCafeFront? = null
    private var mCurrentLocation: Location?             = null

    internal lateinit var tag: String
    private var firstTime: Int = 0
    private var databaseVERSION: Int = 0


    private var mGPUImageView: GPUImageView? = null
    private var mRenderer: GLAppSolat? = null
    private var mGLView: GLSurf? = null
    private var mCurrentPhotoPath: String? = null
    private lateinit var mUpdateHandler: Handler
    private lateinit var mSavingHandler: SavingHandler
    private var auto_nearby_venue: Boolean? = false

    // Click handler of the auto nearby venue switch set up in onCreate
    private fun onAutoNearbyVenueClick(settings: SharedPreferences?, switchCompat: SwitchCompat) {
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

    public override fun onPrepareOptionsMenu(menu: Menu): Boolean {

        language = menu.findItem(R.id.language)
        quranitem = menu.findItem(R.id.auto_play_quran)
        val settings = PreferenceManager.getDefaultSharedPreferences(getAppContext())
        if (language != null) {
            language!!.title = "Language - " + settings.getString("langdesc", "English")
        }
        return super.onPrepareOptionsMenu(menu)
    }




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

    private fun continueGetLocation() {
        val settings = PreferenceManager.getDefaultSharedPreferences(getAppContext())
        val current = System.currentTimeMillis()
        val wait2 = (settings.getString("WaitNotification2", "" + current))!!.toLong()
        // WaitNotification2 holds the earliest time, in epoch milliseconds, at which another
        // location request may start; when it is missing it defaults to now, so the difference is
        // 0 and the request goes ahead.
        var diff = (wait2 - current) / 1000
        // Location requests are allowed at most once per 30 seconds
        if (diff > 0) {
            // A stored deadline more than 30 seconds ahead is reset to now plus 30 seconds, so the
            // wait shown to the user never exceeds 30 seconds.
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
        // The deadline is written before tracking starts, so a second tap within 30 seconds is
        // refused even while the first request is still waiting for a fix.
        val editor = settings.edit()
        editor.putString("WaitNotification2", "" + (current + 30000))
        editor.commit()

        Log.d(tag, "startTracking");

        fusedClient = LocationServices.getFusedLocationProviderClient(this)
        // An interval of 0 asks for fixes as fast as the provider can give them; the callback
        // stops updates after the first non-null fix.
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

                    // Updates are removed at the first usable fix, so this callback handles a
                    // single location per call of continueGetLocation.
                    fusedClient!!.removeLocationUpdates(locationCallback)



                    val settings = PreferenceManager.getDefaultSharedPreferences(getAppContext())
                    // With no stored point the reference is (0,0), so the first fix is far more
                    // than 150 km away and always gets stored.
                    val last_lat = settings.getFloat("LAST_LAT2", 0f).toDouble()
                    val last_lng = settings.getFloat("LAST_LNG2", 0f).toDouble()
                    val loc = Location("A")
                    loc.latitude = last_lat
                    loc.longitude = last_lng
                    val km = mCurrentLocation!!.distanceTo(loc) / 1000.0
                    // LAST_LAT2 and LAST_LNG2 move only after a move of more than 150 km, while
                    // lat and lng below are rewritten on every fix.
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
                        getAppContext(),
                        LocationReceiver::class.java
                    )
                    val locationManager =
                        getAppContext().getSystemService(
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
                    // location_ok is false only when both the GPS and the network providers are
                    // off.
                    if ((!gps_enabled) and (!network_enabled)) {
                        intent.putExtra("location_ok", false)
                    } else {
                        intent.putExtra("location_ok", true)
                    }
                    intent.putExtra("lat", latitude)
                    intent.putExtra("lng", longitude)
                    // FIRST_TIME of 0 forces both an update and a config refresh; otherwise
                    // force_config stays unset unless the database version check below sets it.
                    if (firstTime == 0) {
                        intent.putExtra("force_update", true)
                        intent.putExtra("force_config", true)
                    } else {
                        intent.putExtra("force_update", false)
                    }
                    Log.d(tag, "Location3:Lat: $latitude, Lon: $longitude")
                    // Any stored DATABASE_VERSION other than 57, including the default 0, forces a
                    // config refresh.
                    if (databaseVERSION != 57) {
                        Log.d(tag, "DB version not equal so force_config=true")
                        intent.putExtra("force_config", true)
                    }
                    Log.d(tag, "1.SDK_INT:" + Build.VERSION.SDK_INT)
                    ActifLocation(getAppContext(), intent, false, tag)

                }
            }
        }
        // Updates are requested only while fine location is granted; without it the callback never
        // runs, but the wait message and the nearby refresh below still happen.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedClient!!.requestLocationUpdates(
                LocationRequest,
                locationCallback,
                null)
        }

        // myCafeFront is dereferenced here without a null check, although later lines check it.
        myCafeFront!!.showMsg("Please wait ...")
        //Refresh Nearby solat
        if (!myCafeFront!!.nearby_load) {
            if (myCafeFront != null)
                myCafeFront!!.first_time = settings.getInt("FIRST_TIME", 0)
            if (myCafeFront != null && myCafeFront!!.first_time == 0) {
                if (myCafeFront != null) myCafeFront!!.nearby_load = true
                var ret = false
                // Action 31 is passed through unchanged; a false return is reported to the user as
                // busy.
                if (myCafeFront != null) ret =
                    myCafeFront!!.do_svr_action(
                        31,
                        null,
                        null,
                        true
                    )

                if (!ret) {
                    if (myCafeFront != null) {
                        // nearby_load stays true even when the call returns false.
                        myCafeFront!!.showMsg("process busy!")
                    }
                }
            }
        }
    }


    @Throws(IOException::class)
    fun createImageFile(fileName: String): File {
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // createTempFile adds a unique suffix to fileName, so repeated calls with the same name
        // never overwrite each other.
        val image = File.createTempFile(fileName, ".png", storageDir)

        return image
    }

    @Throws(IOException::class)
    fun createImageFile(): File {
        // Create an image file name
        val imageFileName = "tempFileName"

        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(imageFileName, ".jpg", storageDir)

        // The path is kept in mCurrentPhotoPath so the caller can find the file after it is
        // written elsewhere.
        mCurrentPhotoPath = image.absolutePath
        return image
    }

    private fun handleImage(selectedImage: Uri) {
        // When the GL view is present, decoding runs on a separate thread at the renderer's screen
        // size; otherwise the image goes into the GPUImageView inside ClockView.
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

            var mClock_backgnd = if (l != null)  l.findViewById<View>(R.id.clock_backgnd) as ImageView else null

            // The static clock background is hidden so that the GPUImageView shown next takes its
            // place.
            if (mClock_backgnd != null) mClock_backgnd.visibility = View.GONE
            if (mGPUImageView != null) {
                mGPUImageView.visibility = View.VISIBLE
                // File URIs are passed as a File; any other scheme, such as content, is passed as
                // the Uri itself.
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
                // The delay passed to mSavingHandler.sleep is 2000 milliseconds.
                mSavingHandler.sleep(2000)
            }
        }
    }


    fun saveImage() {
        // A millisecond timestamp is used as the file name, so saves made at different times get
        // different names.
        val fileName = System.currentTimeMillis().toString() + ".png"
        // This uses the field mGPUImageView, which handleImage never sets, since handleImage only
        // fills a local of the same name.
        if (mGPUImageView != null) mGPUImageView!!.saveToPictures(
            fileName,
            null,
            null,
            mUpdateHandler,
            null
        )
    }

    private fun showLangOptions(jarray: JSONArray) {
        val viewmnu = findViewById<View>(R.id.toolbar)
        val popup = PopupMenu(this, viewmnu)
        val length = jarray.length()
        // The menu item id is the array index, so the click handler can read the chosen entry back
        // with getJSONObject(itemId).
        for (i in 0 until length) {
            try {
                val name = jarray.getJSONObject(i).getString("desc")
                popup.menu.add(Menu.NONE, i, Menu.NONE, name)
            } catch (e: JSONException) {
                // Entries without a desc are left out of the menu, but the item ids still match
                // the array indexes.
                continue
            }
        }
        popup.setOnMenuItemClickListener { item ->
            val settings = PreferenceManager.getDefaultSharedPreferences(getAppContext())
            val editor = settings.edit()
            editor.putString("language", jarray.getJSONObject(item.itemId).getString("lang"))
            editor.putString("langdesc", jarray.getJSONObject(item.itemId).getString("desc"))
            editor.commit()
            if (language != null) language!!.title =
                "Language - " + jarray.getJSONObject(item.itemId).getString("desc")
            // The renderer mutex is held while gen_Location and setup_solat_type run, so the
            // renderer does not draw from half-rebuilt data.
            if (myCafeFront?.mRenderer!= null){
                myCafeFront?.mRenderer?._mutex?.lock()

                myCafeFront?.mRenderer?.gen_Location()

                myCafeFront?.mRenderer?.setup_solat_type()


                myCafeFront?.mRenderer?._mutex?.unlock()
            }
            // onResume is called again after the language change.
            myCafeFront?.onResume()
            // GenOldSolatImageTask runs on its own thread and reports through mUpdateHandler.
            val oldsolatthread = Thread(
                GenOldSolatImageTask(
                    mUpdateHandler
                )
            )
            oldsolatthread.start()
            true
        }
        popup.show()
    }


}
