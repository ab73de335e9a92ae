package bravivex.waktusolat.com

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.preference.PreferenceManager
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.navigation.NavigationView
import com.bravivex.lib.DSolatCalc
import com.bravivex.lib.IQRunnableBmp

class SolatActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    private var databaseVERSION = 0
    private var firstTime = 0
    var myCafeFront : MyCafeFront? = null
    private var mRenderer: GLAppSolat? = null
    private var solatcalc:DSolatCalc? = null


    inner class GLAppSolat(context: Context) : GLActifSolat(context, false) {
        val tag = "GLAppSolat"

        /**
         * The coordinates are passed to LocationReceiver as extras, together with flags taken from
         * stored preferences.
         */
        override fun getSolatLocation(lat: Double, lng: Double){

            val prefs = PreferenceManager.getDefaultSharedPreferences(mContext)
            databaseVERSION = prefs.getInt("DATABASE_VERSION",0)
            firstTime = prefs.getInt("FIRST_TIME",0)

            // The provider name "A" is only a label, and the coordinates come from the caller.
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

            // location_ok is false only when both the GPS and network providers are off; one
            // enabled provider is enough.
            if(!gpsStatus && !netStatus){
                updateServiceIntent.putExtra("location_ok", false)
            }else{
                updateServiceIntent.putExtra("location_ok", true)
            }
            updateServiceIntent.putExtra("lat", location.latitude)
            updateServiceIntent.putExtra("lng", location.longitude)

            // On a first run (FIRST_TIME is 0) both an update and a config refresh are forced;
            // later runs force neither here.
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

    inner class GenOldSolatImageTask(handler: Handler) : IQRunnableBmp() {
        var mHandler: Handler? = handler

        override// This is off UI thread (background task)
        fun doInBackground(): Bitmap? {
            // Skips the 24-hour setting when the clock has no solatcalc; the next line uses !!, so
            // a null renderer throws here before display_mode is checked.
            if(myCafeFront?.mWaktuSolatClock?.solatcalc != null)myCafeFront?.mWaktuSolatClock?.solatcalc?.Format24hr = myCafeFront?.mRenderer?.pref24hrFormat!!
            myCafeFront?.mWaktuSolatClock?.prefAntiClockWise = myCafeFront?.mRenderer?.prefAntiClockWise!!
            // A bitmap is produced only in display mode 4; any other mode returns null, and
            // onPostExecute then sends nothing.
            return if(myCafeFront?.mRenderer != null && myCafeFront?.mRenderer?.display_mode == 4){
                myCafeFront?.gen_old_bitmap()
            }else{
                null
            }
        }

        /**
         * Runs after doInBackground; a null bitmap posts no message, so the handler only ever
         * receives real images.
         */
        override fun onPostExecute(bmp: Bitmap?){
            super.onPostExecute(bmp)

            if(bmp != null){

                val msg =  Message()
                // The handler tells this message apart from others by what = 305.
                msg.what = 305
                msg.obj = bmp

                mHandler?.sendMessage(msg)
            }
        }
    }



    inner class SavingHandler : Handler(Looper.getMainLooper()) {
        /**
         * Every message saves the image whatever its what value, because the handler does not
         * check it.
         */
        override fun handleMessage(msg:Message) { // Handle UI here of the msg.what thread

            saveImage()
        }

        fun sleep(delayMillis:Long) {
            // Drops any save still pending, so calling sleep repeatedly keeps a single save that
            // runs delayMillis after the last call.
            removeMessages(0)
            sendMessageDelayed(obtainMessage(0), delayMillis)
        }
    }

}//end-class-SolatActivity
