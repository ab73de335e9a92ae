/*
 * Shows the rear camera preview with a QiblaOverlay drawn on top of it. onCreate checks the camera
 * and fine-location permissions. If both are granted, it starts the camera and hands the overlay
 * the last GPS fix. Otherwise it requests them with code 10, and onRequestPermissionsResult
 * repeats the same two steps once both are granted. Sensor listening is owned by the overlay: it
 * is registered in onResume and released in onPause. The activity's own SensorEventListener
 * methods are empty.
 */
package bravivex.waktusolat.com

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.LocationManager
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class QiblaDirectionAR : AppCompatActivity(), SensorEventListener {

    private lateinit var previewView: PreviewView
    private lateinit var qiblaOverlay: QiblaOverlay
    private lateinit var sensorManager: SensorManager
    private var rotationMatrix = FloatArray(16)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.camera_layout)

        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.subtitle = "Augmented Reality"

        // Both views must exist in camera_layout; the non-null assertions throw at startup if
        // either id is missing.
        previewView = findViewById<PreviewView>(R.id.previewView)!!
        qiblaOverlay = findViewById<QiblaOverlay>(R.id.glView)!!

        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager

        // Camera and location are started together, and only when every entry in
        // REQUIRED_PERMISSIONS is granted.
        if (allPermissionsGranted()) {
            startCamera()
            setLastLocation();
        } else {
            // The request code 10 here must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, 10)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // All permissions are checked again rather than grantResults, so granting only one of the
        // two starts neither the camera nor the bearing.
        if (requestCode == 10 && allPermissionsGranted()) {
            startCamera()
            setLastLocation()
        }
    }

    /**
     * Only called after the permission check passes. It uses the last cached GPS fix and asks for
     * no new one. With no fix, the overlay keeps its default bearing of 0.
     */
    @SuppressLint("MissingPermission")
    private fun setLastLocation() {
        // Get the location manager
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        location?.let {
            qiblaOverlay.setLocation(it)
        }
    }

    /**
     * The listener runs on the main thread after the provider future completes, so get() returns
     * without blocking. unbindAll before binding keeps repeated calls from binding twice. Binding
     * to this activity's lifecycle starts and stops the camera with it.
     */
    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        cameraProviderFuture.addListener({
            val cameraProvider = cameraProviderFuture.get()

            val preview = Preview.Builder().build().also {
                it.setSurfaceProvider(previewView.surfaceProvider)
            }

            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

            cameraProvider.unbindAll()
            cameraProvider.bindToLifecycle(this, cameraSelector, preview)

        }, ContextCompat.getMainExecutor(this))
    }

    override fun onSensorChanged(event: SensorEvent?) {
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    /**
     * The action bar's up arrow closes this screen instead of navigating to a parent.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {  // app icon in action bar clicked
                finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Pairs with onPause: the overlay gets sensor updates only while this activity is in the
     * foreground.
     */
    override fun onResume() {
        super.onResume()
        qiblaOverlay.registerSensors()
    }

    override fun onPause() {
        super.onPause()
        qiblaOverlay.unregisterSensors()
    }

    private fun allPermissionsGranted(): Boolean {
        for (permission in REQUIRED_PERMISSIONS){
            if (ContextCompat.checkSelfPermission(
                    baseContext, permission
                ) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    companion object {
        /**
         * Both entries must be granted for allPermissionsGranted to return true.
         */
        private val REQUIRED_PERMISSIONS = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    }
}
